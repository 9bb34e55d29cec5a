/*
 * Typed Ktor resource for the merchant's app webhook route, plus helpers that wrap metadata into a
 * data object and then into a body tagged with an app event type.
 */
package bike.x.shared.service.api.requests

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/payment/native/app/webhook/{merchantId}")
class StripeStateUpdate(
    val merchantId: String
)

/**
 * Appended to every event type built here, so a cancel yields payment_intent.canceled_by_app.
 */
const val appEventSuffix: String = "_by_app"

fun StripeStateUpdateMetadata.forPaymentEvent(paymentIntentId: String, stripeCustomerId: String?): StripeStateUpdateDataObject {
    return StripeStateUpdateDataObject(paymentIntentId, stripeCustomerId, this)
}

fun StripeStateUpdateDataObject.cancel(): StripeStateUpdateBody {
    return StripeStateUpdateBody("payment_intent.canceled${appEventSuffix}", StripeStateUpdateData(this))
}

fun StripeStateUpdateDataObject.attempted(): StripeStateUpdateBody {
    return StripeStateUpdateBody("payment_intent.processing${appEventSuffix}", StripeStateUpdateData(this)) }

const val defaultStripeApiVersion: String = "2023-10-16"
