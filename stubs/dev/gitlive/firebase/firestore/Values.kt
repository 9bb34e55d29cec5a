// Stand-in for the value types of the dev.gitlive.firebase Firestore SDK (timestamps, geo points, the
// reference and timestamp serializers), written from the app's call sites. Stored documents are JSON
// trees: a reference is stored as {"__ref": "<document path>"}, a timestamp as
// {"seconds": s, "nanoseconds": n}, a geo point as {"latitude": x, "longitude": y}.
package dev.gitlive.firebase.firestore

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * A point in time with nanosecond precision.
 */
@Serializable(with = TimestampSerializer::class)
class Timestamp(val seconds: Long, val nanoseconds: Int) {
    companion object {
        fun now(): Timestamp = System.currentTimeMillis().let { Timestamp(it / 1000, (it % 1000).toInt() * 1_000_000) }
    }

    /**
     * Put in place of a value in a batch's field pairs: becomes the commit time when the batch commits.
     */
    object ServerTimestamp

    override fun equals(other: Any?) = other is Timestamp && other.seconds == seconds && other.nanoseconds == nanoseconds
    override fun hashCode() = seconds.hashCode() * 31 + nanoseconds
    override fun toString() = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"
}

object TimestampSerializer : KSerializer<Timestamp> {
    @Serializable
    private class Stored(val seconds: Long, val nanoseconds: Int)

    override val descriptor = Stored.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Timestamp) =
        encoder.encodeSerializableValue(Stored.serializer(), Stored(value.seconds, value.nanoseconds))

    override fun deserialize(decoder: Decoder) =
        decoder.decodeSerializableValue(Stored.serializer()).let { Timestamp(it.seconds, it.nanoseconds) }
}

object DocumentReferenceSerializer : KSerializer<DocumentReference> {
    @Serializable
    private class Stored(@SerialName(REFERENCE_KEY) val path: String)

    override val descriptor = Stored.serializer().descriptor

    override fun serialize(encoder: Encoder, value: DocumentReference) =
        encoder.encodeSerializableValue(Stored.serializer(), Stored(value.path))

    override fun deserialize(decoder: Decoder) = DocumentReference(decoder.decodeSerializableValue(Stored.serializer()).path)
}

@Serializable
class GeoPoint(val latitude: Double, val longitude: Double) {
    override fun equals(other: Any?) = other is GeoPoint && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()
    override fun toString() = "GeoPoint($latitude, $longitude)"
}

internal const val REFERENCE_KEY = "__ref"

/**
 * How documents are written into and read from the store; unknown stored fields are skipped on reading.
 */
internal val storeJson = Json { ignoreUnknownKeys = true }
internal val storeJsonWithDefaults = Json(storeJson) { encodeDefaults = true }

/**
 * Turns a plain value (as passed to `where` and in field pairs) into its stored form; [Timestamp.ServerTimestamp]
 * becomes [serverTime], which only a committing batch has.
 */
internal fun toStoredValue(value: Any?, serverTime: Timestamp? = null): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    Timestamp.ServerTimestamp -> storeJson.encodeToJsonElement(TimestampSerializer,
        serverTime ?: throw IllegalArgumentException("A server timestamp is only allowed in a batch write"))
    is Timestamp -> storeJson.encodeToJsonElement(TimestampSerializer, value)
    is DocumentReference -> storeJson.encodeToJsonElement(DocumentReferenceSerializer, value)
    is GeoPoint -> storeJson.encodeToJsonElement(GeoPoint.serializer(), value)
    is Map<*, *> -> JsonObject(value.entries.associate { (key, item) -> key.toString() to toStoredValue(item, serverTime) })
    is Iterable<*> -> JsonArray(value.map { toStoredValue(it, serverTime) })
    else -> throw IllegalArgumentException("Unsupported Firestore value: $value (${value::class})")
}

/**
 * The inverse of [toStoredValue] for plain values: references come back as [DocumentReference]s, other objects
 * (timestamps and geo points included) as maps.
 */
internal fun fromStoredValue(value: JsonElement): Any? = when (value) {
    JsonNull -> null
    is JsonPrimitive -> if (value.isString) value.content else value.booleanOrNull ?: value.longOrNull ?: value.doubleOrNull
    is JsonArray -> value.map { fromStoredValue(it) }
    is JsonObject -> if (value.keys == setOf(REFERENCE_KEY)) storeJson.decodeFromJsonElement(DocumentReferenceSerializer, value)
        else value.mapValues { fromStoredValue(it.value) }
}
