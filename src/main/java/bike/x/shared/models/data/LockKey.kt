package bike.x.shared.models.data

/**
 * A key of a lock, as [bike.x.shared.models.lock.AxaLockKeyState] hands it to the lock.
 */
class LockKey(data: LockKeyData) {
    val eKeyChunkList: List<String> = data.eKeyChunkList
    val passKeyList: List<String> = data.passKeyList
}
