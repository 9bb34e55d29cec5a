// Stand-in for the dev.gitlive.firebase functions SDK, written from the app's call sites. The server functions
// it reaches (sending password-reset and verification emails) can't run here: a call is recorded with its
// data, and tests read the record through `Firebase.functions.calls`.
package dev.gitlive.firebase.functions

import dev.gitlive.firebase.Firebase

val Firebase.functions: FirebaseFunctions get() = FirebaseFunctions.instance

class FirebaseFunctions internal constructor() {
    internal val recorded = mutableListOf<Pair<String, Any?>>()

    /**
     * Every call so far, oldest first: the callable's name and the data it was called with.
     */
    val calls: List<Pair<String, Any?>> get() = recorded.toList()

    fun httpsCallable(name: String) = HttpsCallableReference(name)

    internal companion object {
        val instance = FirebaseFunctions()
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    suspend operator fun invoke(data: Any?): HttpsCallableResult {
        FirebaseFunctions.instance.recorded += name to data
        return HttpsCallableResult(name)
    }
}

class HttpsCallableResult internal constructor(private val name: String) {
    override fun toString() = "HttpsCallableResult($name)"
}
