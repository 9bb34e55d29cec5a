// Stand-in for the entry object and the list/map serializers of the dev.gitlive.firebase SDK, written from
// the app's call sites (no Firebase server can run here). The services hang off `Firebase` as extensions
// (`Firebase.firestore`, `Firebase.auth`, `Firebase.functions`), each an in-memory stand-in.
package dev.gitlive.firebase

import dev.gitlive.firebase.firestore.fromStoredValue
import dev.gitlive.firebase.firestore.toStoredValue
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject

/**
 * The default Firebase app; its services are the extension properties of the service packages.
 */
object Firebase

/**
 * Writes a map of plain Firestore values (strings, numbers, booleans, null, references, timestamps, geo
 * points, nested lists and maps) into a stored document, and reads one back.
 */
class FirebaseMapSerializer : KSerializer<Map<String, Any?>> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Map<String, Any?>) =
        (encoder as JsonEncoder).encodeJsonElement(toStoredValue(value))

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Map<String, Any?> =
        fromStoredValue((decoder as JsonDecoder).decodeJsonElement() as JsonObject) as Map<String, Any?>
}

/**
 * The list counterpart of [FirebaseMapSerializer].
 */
class FirebaseListSerializer : KSerializer<Iterable<Any?>> {
    override val descriptor: SerialDescriptor = JsonArray.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Iterable<Any?>) =
        (encoder as JsonEncoder).encodeJsonElement(toStoredValue(value))

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Iterable<Any?> =
        fromStoredValue((decoder as JsonDecoder).decodeJsonElement() as JsonArray) as List<Any?>
}
