package bike.x.shared.service.api

import bike.x.shared.models.AppConfig
import bike.x.shared.models.Environment
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.api.ApiKeyStorage
import com.dranoren.kaluga.logging.debug
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.addDefaultResponseValidation
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.URLProtocol
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApiConfig(
    private val endpointUrl: String,
    private val suffix: String? = null,
    private val useApiKey: Boolean = true,
    private val useBearerToken: Boolean = true,
    private val timeoutMillis: Long = 30000,
) : KoinComponent {

    private val logTag = "ApiConfig"

    private val configuration: AppConfig by inject()
    private val apiKeyStorage: ApiKeyStorage by inject()
    internal val authService: UserAuthService by inject()
    private val json = Json {
        isLenient = false
        ignoreUnknownKeys = true
        allowSpecialFloatingPointValues = false
        useArrayPolymorphism = false
    }

    /**
     * Production logs nothing, so headers and bodies never reach the log there.
     */
    private val loggingLevel = when (configuration.env) {
        Environment.DEV -> LogLevel.ALL
        Environment.STAGING -> LogLevel.ALL
        Environment.PRODUCTION -> LogLevel.NONE
    }

    /**
     * json and loggingLevel must be declared above this, because property initializers run in
     * order.
     */
    val client = HttpClient {
        // Any non-2xx response throws instead of returning.
        expectSuccess = true

        install(Resources)

        install(ContentNegotiation) {
            json(json)
        }

        // One value covers all three timeouts; the default 30000 is 30 s.
        install(HttpTimeout) {
            connectTimeoutMillis = timeoutMillis
            requestTimeoutMillis = timeoutMillis
            socketTimeoutMillis = timeoutMillis
        }

        install(Logging) {
            level = loggingLevel
            logger = object : Logger {
                override fun log(message: String) {
                    debug(logTag, message)
                }
            }
        }

        addDefaultResponseValidation()

        defaultRequest {
            url {
                protocol = URLProtocol.HTTPS
                host = getHost(endpointUrl)
            }

            if (useApiKey) {
                // If apiKey is null, Ktor adds no header.
                header(HEADER_API_KEY, apiKey)
            }
        }

        if (useBearerToken) {
            install(Auth) {
                bearer {
                    loadTokens {
                        createBearerTokens()
                    }

                    refreshTokens {
                        // Runs after a 401, then the header is rebuilt from the newly stored
                        // access token.
                        authService.refreshAccessToken()
                        createBearerTokens()
                    }
                }
            }
        }
    }

    internal val apiKey: String? get() = if (useApiKey) apiKeyStorage.apiKeyForEnv(configuration.env) else null

    internal fun getHost(url: String): String {
        return url.removePrefix("https://").removeSuffix("/${suffix ?: ""}")
    }

    internal fun createBearerTokens(): BearerTokens? {
        val accessToken = authService.accessToken
        // The access token also fills the refresh slot because refreshing goes through
        // authService, not this value. Null means no Authorization header is sent.
        return if (accessToken != null) BearerTokens(accessToken = accessToken, refreshToken = accessToken) else null
    }

    companion object {
        private const val HEADER_API_KEY = "X-Api-Key"
    }
}
