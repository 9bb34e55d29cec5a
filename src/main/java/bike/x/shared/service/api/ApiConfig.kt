/*
 * Builds a configured Ktor HTTP client and wraps its calls in ApiResponse results. ApiConfig gets
 * the app config, API key storage and auth service from Koin, then installs resource routing, JSON
 * negotiation, timeouts, logging that depends on the environment, a default HTTPS host with an
 * optional API key header, and optional bearer auth. safeGet, safePut and safePost run a request
 * and return Success with the decoded body, or pass any exception to toApiResponseError, which
 * maps status codes and exception types to Error variants. apiResponseErrorToDialogText then turns
 * such an error into a title and message pair.
 */
package bike.x.shared.service.api

import bike.x.shared.models.AppConfig
import bike.x.shared.models.Environment
import bike.x.shared.models.api.ApiResponse
import bike.x.shared.models.api.ErrorBody
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.api.ApiKeyStorage
import com.dranoren.kaluga.logging.debug
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.addDefaultResponseValidation
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.patch
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.fullPath
import io.ktor.resources.href
import io.ktor.serialization.JsonConvertException
import io.ktor.serialization.kotlinx.json.json
import java.io.IOException
import kotlinx.serialization.SerializationException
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
    /**
     * Unknown response fields are ignored so extra server fields don't break decoding, while
     * lenient parsing and special floats stay off, so malformed JSON throws and becomes a
     * SerializationError downstream.
     */
    private val json = Json {
        isLenient = false
        ignoreUnknownKeys = true
        allowSpecialFloatingPointValues = false
        useArrayPolymorphism = false
    }

    /**
     * DEV and STAGING log every request and response through debug under logTag, and PRODUCTION
     * logs nothing.
     */
    private val loggingLevel = when (configuration.env) {
        Environment.DEV -> LogLevel.ALL
        Environment.STAGING -> LogLevel.ALL
        Environment.PRODUCTION -> LogLevel.NONE
    }

    val client = HttpClient {
        // With expectSuccess and the default validation below, a 4xx response throws
        // ClientRequestException and a 5xx throws ServerResponseException. The safe* wrappers
        // depend on these exceptions to build their typed errors.
        expectSuccess = true

        install(Resources)

        install(ContentNegotiation) {
            json(json)
        }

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
                // Only scheme and host come from endpointUrl, and resource classes supply the
                // path.
                host = getHost(endpointUrl)
            }

            if (useApiKey) {
                // The defaultRequest block runs for each request, so apiKey is read again every
                // time rather than fixed when the client is built.
                header(HEADER_API_KEY, apiKey)
            }
        }

        if (useBearerToken) {
            install(Auth) {
                bearer {
                    // loadTokens supplies the initial tokens. When no access token is stored it
                    // yields null, and the request goes out without an Authorization header.
                    loadTokens {
                        createBearerTokens()
                    }

                    // refreshTokens runs after a 401. It lets authService refresh first and then
                    // rebuilds the tokens, so the retry uses the new access token.
                    refreshTokens {
                        authService.refreshAccessToken()
                        createBearerTokens()
                    }
                }
            }
        }
    }

    /**
     * When useApiKey is false this is null and storage is not read.
     */
    internal val apiKey: String? get() = if (useApiKey) apiKeyStorage.apiKeyForEnv(configuration.env) else null

    internal fun getHost(url: String): String {
        return url.removePrefix("https://").removeSuffix("/${suffix ?: ""}")
    }

    internal fun createBearerTokens(): BearerTokens? {
        val accessToken = authService.accessToken
        // Only an access token is read here, so it fills both fields, and real refreshing is left
        // to authService.refreshAccessToken.
        return if (accessToken != null) BearerTokens(accessToken = accessToken, refreshToken = accessToken) else null
    }

    companion object {
        private const val HEADER_API_KEY = "X-Api-Key"
    }
}

/**
 * Any failure, including a body that doesn't decode as Result, is returned as an Error instead of
 * being thrown.
 */
suspend inline fun <reified Result, reified Request : Any> HttpClient.safeGet(
    resource: Request
): ApiResponse<Result> {
    return try {
        ApiResponse.Success(
            body = get(resource).body()
        )
    } catch (e: Exception) {
        e.toApiResponseError()
    }
}

/**
 * Despite the name, this sends a PATCH with a JSON body.
 */
suspend inline fun <reified Result, reified Request : Any, reified Body> HttpClient.safePut(
    resource: Request,
    body: Body
): ApiResponse<Result> {
    return try {
        ApiResponse.Success(
                body = patch(resource) {
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }.body()
            )
    } catch (e: Exception) {
        e.toApiResponseError()
    }
}

suspend inline fun <reified Result, reified Request : Any, reified Body> HttpClient.safePost(
    resource: Request, body: Body? = null,
): ApiResponse<Result> {
    return try {
        ApiResponse.Success(
            body = post(resource) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.body()
        )
    } catch (e: Exception) {
        // Rebuilds the resource's path through the installed Resources format, only so the failing
        // POST can be logged before mapping.
        val url = URLBuilder()
        href(plugin(Resources).resourcesFormat, resource, url)
        debug("[POST] API error response from ${url.build().fullPath}${e.message}")
        e.toApiResponseError()
    }
}

/**
 * Client and server response exceptions are checked before the general cases. 4xx responses split
 * into NotFound (404), Unauthorized (401), ApiError (400 and 412) and Uknown for the rest. Any
 * exception not matched falls back to NetworkError. It is suspend because errorBody reads the
 * response body.
 */
suspend fun Exception.toApiResponseError(): ApiResponse.Error = when (this) {
    is ClientRequestException -> {
        when (response.status) {
            HttpStatusCode.NotFound -> ApiResponse.Error.HttpError.NotFound(errorBody = errorBody())
            HttpStatusCode.Unauthorized -> ApiResponse.Error.HttpError.Unauthorized(errorBody = errorBody())

            HttpStatusCode.BadRequest,
            HttpStatusCode.PreconditionFailed,
            -> ApiResponse.Error.HttpError.ApiError(errorBody = errorBody())

            else -> ApiResponse.Error.HttpError.Uknown(errorBody = errorBody())
        }
    }

    is ServerResponseException -> ApiResponse.Error.HttpError.ServerError(errorBody = errorBody())
    is IOException -> ApiResponse.Error.NetworkError
    is SerializationException, is JsonConvertException ->  ApiResponse.Error.SerializationError(message)
    else -> ApiResponse.Error.NetworkError
}

/**
 * Reads the error body of the response; returns null when it fails with a SerializationException.
 */
suspend fun ResponseException.errorBody(): ErrorBody? = try {
    response.body<ErrorBody?>()
} catch (ex: SerializationException) {
    null
}

/**
 * Returns a title and message pair. NotFound is matched before the general HttpError branch, so a
 * 404 always shows fixed text and never its error body. The other HTTP errors fall back to
 * defaults when the body or its fields are null.
 */
fun ApiResponse.Error.apiResponseErrorToDialogText(): Pair<String, String> = when (this) {
    ApiResponse.Error.NetworkError -> "Network error" to "Enable your network and try again"
    is ApiResponse.Error.HttpError.NotFound -> "404" to "Not found"
    is ApiResponse.Error.HttpError -> (
            (errorBody?.error ?: "Http error") to (errorBody?.message ?: "Unknown")
            )

    is ApiResponse.Error.SerializationError -> (
            (errorBody.error ?: "Serialization error") to (errorBody.message ?: "Unknown")
            )

    else -> "Error" to "Unknown"
}
