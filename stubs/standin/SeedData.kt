// Stand-in seed loader for the in-memory Firebase stand-ins (stubs/dev/gitlive): fills the document store and
// the sign-in accounts from a JSON seed, by default `stubs/seed-data.json` (classpath `/seed-data.json`), and
// empties them again for tests. The lock devices of the seeded locks are put in Bluetooth range too.
//
// Seed format (every part optional):
// {
//   "documents": {                                  // by collection path, subcollections included
//     "parkingSpots": { "spot-1": { "name": "Central", "active": true } },
//     "parkingSpots/spot-1/lockers": { "locker-1": { "bike": { "__ref": "bikes/bike-1" } } }
//   },
//   "accounts": [                                   // sign-in accounts
//     { "uid": "user-1", "email": "a@example.com", "password": "secret", "emailVerified": true, "displayName": "A" }
//   ],
//   "customTokens": { "token-1": "user-1" }         // custom sign-in token -> uid
// }
// Field values are plain JSON, stored as written. A document reference is {"__ref": "<document path>"}, a
// timestamp {"seconds": <s>, "nanoseconds": <n>}, a geo point {"latitude": <x>, "longitude": <y>}.
// Loading replaces the documents and accounts it names and keeps the others.
package standin

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.functions.functions
import kotlinx.coroutines.flow.update
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

object SeedData {
    private const val RESOURCE = "/seed-data.json"

    @Serializable
    private class Seed(
        val documents: Map<String, Map<String, JsonObject>> = emptyMap(),
        val accounts: List<Account> = emptyList(),
        val customTokens: Map<String, String> = emptyMap(),
    )

    @Serializable
    private class Account(val uid: String, val email: String, val password: String, val emailVerified: Boolean = false, val displayName: String? = null)

    /**
     * Loads [json] (the default seed when not given) into the store and the accounts.
     */
    fun load(json: String = defaultSeed()) {
        val seed = Json.decodeFromString(Seed.serializer(), json)
        val documents = seed.documents.flatMap { (collection, byId) ->
            byId.map { (id, data) -> Firebase.firestore.collection(collection).document(id).path to data }
        }
        Firebase.firestore.documents.update { it + documents }
        seed.accounts.forEach {
            Firebase.auth.accounts[it.uid] = FirebaseAuth.Account(it.uid, it.email, it.password, it.emailVerified, it.displayName)
        }
        Firebase.auth.customTokens += seed.customTokens
        placeLocks(seed)
    }

    /**
     * Puts the lock device of each seeded lock (a lock document with a macAddress) in Bluetooth range,
     * taking the key material of its first key document.
     */
    private fun placeLocks(seed: Seed) = seed.documents["locks"].orEmpty().forEach { (lockId, lock) ->
        val macAddress = lock["macAddress"]?.jsonPrimitive?.content ?: return@forEach
        val key = seed.documents["locks/$lockId/keys"]?.values?.firstOrNull() ?: return@forEach
        fun list(field: String) = key[field]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        AxaLockDevice.register(macAddress, list("eKeyChunkList"), list("passKeyList"))
    }

    /**
     * Empties the store, signs out, and forgets every account, custom token and recorded function call.
     */
    fun reset() {
        Firebase.firestore.documents.value = emptyMap()
        Firebase.auth.accounts.clear()
        Firebase.auth.customTokens.clear()
        Firebase.functions.recorded.clear()
        Firebase.auth.signedIn.value = null
        AxaLockDevice.clear()
    }

    private fun defaultSeed(): String =
        SeedData::class.java.getResource(RESOURCE)?.readText() ?: throw IllegalStateException("$RESOURCE is not on the classpath")
}
