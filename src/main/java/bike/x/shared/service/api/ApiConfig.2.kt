package bike.x.shared.service.api

import bike.x.shared.models.api.ApiResponse
import bike.x.shared.models.api.ErrorBody
import com.dranoren.kaluga.logging.debug
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.patch
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.fullPath
import io.ktor.resources.href
import io.ktor.serialization.JsonConvertException
import java.io.IOException
import kotlinx.serialization.SerializationException

suspend inline fun <reified Result, reified Request : Any> HttpClient.safeGet(
    resource: Request
): ApiResponse<Result> {
    return try {
        ApiResponse.Success(
            response = get(resource).body()
        )
    } catch (e: Exception) {
        e.toApiResponseError()
    }
}

suspend inline fun <reified Result, reified Request : Any, reified Body> HttpClient.safePut(
    resource: Request,
    body: Body
): ApiResponse<Result> {
    return try {
        // Despite the name, this sends an HTTP PATCH.
        ApiResponse.Success(
                response = patch(resource) {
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
            response = post(resource) {
                contentType(ContentType.Application.Json)
                // The body is null when the caller omits it.
                setBody(body)
            }.body()
        )
    } catch (e: Exception) {
        // The URL is rebuilt from the resource only for the log line, using the same Resources
        // format as the request.
        val url = URLBuilder()
        href(plugin(Resources).resourcesFormat, resource, url)
        debug("[POST] API error response from ${url.build().fullPath}${e.message}")
        e.toApiResponseError()
    }
}

/**
 * 4xx responses arrive as ClientRequestException and 5xx as ServerResponseException. IOException
 * and any other unmatched exception both map to NetworkError.
 */
suspend fun Exception.toApiResponseError(): ApiResponse.Error = when (this) {
    is ClientRequestException -> {
        when (response.status) {
            HttpStatusCode.NotFound -> ApiResponse.Error.HttpError.NotFound(errorBody = errorBody())
            HttpStatusCode.Unauthorized -> ApiResponse.Error.HttpError.Unauthorized(errorBody = errorBody())

            // Both statuses are treated as API errors carrying an error body.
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
    // The body is read as nullable ErrorBody, so a missing body can give null. Only a
    // SerializationException is turned into null; other failures propagate out of
    // toApiResponseError.
    response.body<ErrorBody?>()
} catch (ex: SerializationException) {
    null
}

/**
 * Returns a title to message pair. NotFound gets fixed text and ignores its body.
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
