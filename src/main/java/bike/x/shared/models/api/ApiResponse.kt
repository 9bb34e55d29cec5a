/*
 * Models an API call's outcome as a Success with a decoded body or as an Error; Error extends
 * ApiResponse<Nothing>, so it fits any ApiResponse<T>, and the sealed tree lets a when expression
 * cover every case.
 */
package bike.x.shared.models.api

sealed class ApiResponse<out T> {
    data class Success<T>(val body: T) : ApiResponse<T>()

    sealed class Error : ApiResponse<Nothing>() {
        abstract val errorBody: ErrorBody?

        sealed class HttpError(override val errorBody: ErrorBody?) : Error() {
            class ApiError(errorBody: ErrorBody?) : HttpError(errorBody)
            class Unauthorized(errorBody: ErrorBody?) : HttpError(errorBody)
            class ServerError(errorBody: ErrorBody?) : HttpError(errorBody)
            class NotFound(errorBody: ErrorBody?) : HttpError(errorBody)
            class Uknown(errorBody: ErrorBody?) : HttpError(errorBody)
        }

        object NetworkError : Error() {
            override val errorBody: ErrorBody? = null
        }

        data class SerializationError(private val error: String?) : Error() {
            /**
             * Puts the failure text in an ErrorBody message, so callers read it the same way as
             * HTTP error bodies.
             */
            override val errorBody: ErrorBody = ErrorBody(message = error)

        }
    }

}
