/*
 * Maps KalugaDate values to and from one string holding date, time with milliseconds and a zone
 * offset, so serializable models can carry them as plain string fields; both directions share one
 * pattern formatter.
 */
package bike.x.shared.service.api

import com.dranoren.kaluga.base.text.KalugaDateFormatter
import com.dranoren.kaluga.base.utils.KalugaDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DateSerializer: KSerializer<KalugaDate> {

    private val format = KalugaDateFormatter.patternFormat(
        pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
    )

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DateString", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: KalugaDate) {
        encoder.encodeString(format.format(value))
    }

    override fun deserialize(decoder: Decoder): KalugaDate {
        // If parse yields null for text outside the pattern, the !! assertion throws and decoding
        // fails.
        return format.parse(decoder.decodeString())!!
        }
}
