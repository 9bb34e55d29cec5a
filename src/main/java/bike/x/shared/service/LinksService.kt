package bike.x.shared.service

import android.net.Uri
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads the payload of a deep link from its query parameters.
 */
class LinksService {

    private val json = Json {
        isLenient = true
        ignoreUnknownKeys = true
    }

    /**
     * Decodes the query parameters of [url] as one object of [T]: each parameter is a property,
     * and a value that reads as JSON (a number, a list, an object) is taken as such. Null when the
     * url has no query parameters; throws when they don't make a [T].
     */
    fun <T> handleDeepLinkResult(url: String, serializer: KSerializer<T>): T? {
        val uri = Uri.parse(url)
        val names = uri.queryParameterNames
        if (names.isEmpty()) return null
        val payload = JsonObject(names.associateWith { name -> parameterValue(uri.getQueryParameter(name).orEmpty()) })
        return json.decodeFromJsonElement(serializer, payload)
    }

    private fun parameterValue(value: String): JsonElement = try {
        json.parseToJsonElement(value)
    } catch (e: Exception) {
        JsonPrimitive(value)
    }
}
