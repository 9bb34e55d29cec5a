package bike.x.shared.util.api

import bike.x.shared.models.Environment

/**
 * The X-Api-Key of each environment's API, from the system property `bike.x.apiKey.<env>`
 * (e.g. `bike.x.apiKey.dev`); keys are never kept in the code.
 */
class ApiKeyStorage {

    /**
     * Null when no key is set for [env], and then no key is sent.
     */
    fun apiKeyForEnv(env: Environment): String? = System.getProperty("bike.x.apiKey.${env.name.lowercase()}")
}
