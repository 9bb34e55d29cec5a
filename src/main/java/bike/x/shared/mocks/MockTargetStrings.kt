package bike.x.shared.mocks

import bike.x.shared.util.TargetStrings

/**
 * Answers each key with the key itself, so a test sees which text was asked for.
 */
class MockTargetStrings : TargetStrings() {
    override fun targetString(key: String): String = key
}
