// Stand-in for the payment backend (a billing server) that bike.x.shared.service.api.PaymentApi
// calls: it runs in process behind Ktor's client engine (ktor-client-mock's MockEngine), takes no
// money and talks to no payment provider. `HttpClient {}` finds it through
// META-INF/services/io.ktor.client.HttpClientEngineContainer. See README.
package standin

import io.ktor.client.HttpClientEngineContainer
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockEngineConfig
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.decodeURLPart
import io.ktor.http.headersOf
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Answers `POST /payment/payment-sheet/{merchantId}` with a new payment and the sheet to pay it,
 * and takes `POST /payment/native/app/webhook/{merchantId}` state updates of those payments.
 * Bad requests are answered with a 4xx status and an error body (statusCode, message, error).
 */
object PaymentBackend {

    /**
     * A payment handed out with a sheet; [status] is set by the webhook ("canceled", "processing").
     */
    data class Payment(
        val merchantId: String,
        val userId: String,
        val subscriptionPlanId: String?,
        val paymentId: String,
        val paymentRemoteId: String,
        val customer: String,
        val status: String,
    )

    private val sheetPath = Regex("/payment/payment-sheet/([^/]+)")
    private val webhookPath = Regex("/payment/native/app/webhook/([^/]+)")
    private val eventType = Regex("payment_intent\\.(canceled|processing)_by_app")

    private val paymentList = mutableListOf<Payment>()

    val payments: List<Payment> get() = synchronized(this) { paymentList.toList() }

    /**
     * While set, the backend is down: every request is answered 503 with this message.
     */
    @Volatile
    var outage: String? = null

    fun reset() = synchronized(this) {
        paymentList.clear()
        outage = null
    }

    internal suspend fun answer(scope: MockRequestHandleScope, request: HttpRequestData): HttpResponseData {
        outage?.let { return scope.error(HttpStatusCode.ServiceUnavailable, it) }
        val path = request.url.encodedPath
        val sheetMatch = sheetPath.matchEntire(path)
        val webhookMatch = webhookPath.matchEntire(path)
        if (request.method != HttpMethod.Post || (sheetMatch == null && webhookMatch == null)) {
            return scope.error(HttpStatusCode.NotFound, "No route ${request.method.value} $path")
        }
        val body = try {
            Json.parseToJsonElement(request.body.toByteArray().decodeToString()).jsonObject
        } catch (e: IllegalArgumentException) {
            return scope.error(HttpStatusCode.BadRequest, "The body is not a JSON object")
        }
        return synchronized(this) {
            if (sheetMatch != null) paymentSheet(scope, sheetMatch.groupValues[1].decodeURLPart(), body)
            else stateUpdate(scope, webhookMatch!!.groupValues[1].decodeURLPart(), body)
        }
    }

    /**
     * A user whose earlier payment at this merchant is still processing gets no new one unless the
     * request resets the payment. The customer is kept per user and merchant.
     */
    private fun paymentSheet(scope: MockRequestHandleScope, merchantId: String, body: JsonObject): HttpResponseData {
        val userId = body.string("userId")
        val client = body.string("client")
        if (userId.isNullOrBlank() || client.isNullOrBlank()) {
            return scope.error(HttpStatusCode.BadRequest, "userId and client are required")
        }
        val resetPayment = (body["resetPayment"] as? JsonPrimitive)?.booleanOrNull ?: false
        val earlier = paymentList.filter { it.merchantId == merchantId && it.userId == userId }
        if (!resetPayment && earlier.any { it.status == "processing" }) {
            return scope.error(HttpStatusCode.PreconditionFailed, "A payment of this user is already processing")
        }
        val count = paymentList.size + 1
        val payment = Payment(
            merchantId = merchantId,
            userId = userId,
            subscriptionPlanId = body.string("subscriptionPlanId"),
            paymentId = "payment-$count",
            paymentRemoteId = "pi_$count",
            customer = earlier.firstOrNull()?.customer ?: "cus_$count",
            status = "requires_payment_method",
        )
        paymentList += payment
        val secret = UUID.randomUUID().toString().replace("-", "")
        return scope.json(
            HttpStatusCode.OK,
            buildJsonObject {
                put("paymentId", payment.paymentId)
                put("paymentRemoteId", payment.paymentRemoteId)
                put("paymentSheet", buildJsonObject {
                    put("customer", payment.customer)
                    put("ephemeralKey", "ek_test_$secret")
                    put("publishableKey", "pk_test_$merchantId")
                    put("paymentIntent", "${payment.paymentRemoteId}_secret_$secret")
                })
            },
        )
    }

    /**
     * Sets the payment's status from the event type; the metadata must name the payment and the
     * merchant it was handed out for.
     */
    private fun stateUpdate(scope: MockRequestHandleScope, merchantId: String, body: JsonObject): HttpResponseData {
        val type = body.string("type")
        val obj = (body["data"] as? JsonObject)?.get("object") as? JsonObject
        val metadata = obj?.get("metadata") as? JsonObject
        val paymentRemoteId = obj?.string("id")
        val status = type?.let { eventType.matchEntire(it) }?.groupValues?.get(1)
        if (type == null || obj == null || metadata == null || paymentRemoteId == null || status == null) {
            return scope.error(HttpStatusCode.BadRequest, "Expected a payment_intent event with data.object.id and metadata")
        }
        val index = paymentList.indexOfFirst { it.paymentRemoteId == paymentRemoteId && it.merchantId == merchantId }
        if (index < 0 || metadata.string("id") != paymentList[index].paymentId || metadata.string("merchantId") != merchantId) {
            return scope.error(HttpStatusCode.NotFound, "Unknown payment $paymentRemoteId for merchant $merchantId")
        }
        paymentList[index] = paymentList[index].copy(status = status)
        return scope.respond("", HttpStatusCode.OK)
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun MockRequestHandleScope.json(status: HttpStatusCode, body: JsonObject) =
        respond(body.toString(), status, headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString()))

    private fun MockRequestHandleScope.error(status: HttpStatusCode, message: String) = json(
        status,
        buildJsonObject {
            put("statusCode", status.value)
            put("message", message)
            put("error", status.description)
        },
    )
}

/**
 * Makes [PaymentBackend] the engine of every `HttpClient {}` that names none.
 */
class PaymentBackendEngineContainer : HttpClientEngineContainer {
    override val factory: HttpClientEngineFactory<*> = object : HttpClientEngineFactory<MockEngineConfig> {
        override fun create(block: MockEngineConfig.() -> Unit): HttpClientEngine = MockEngine.create {
            // Answered in the caller's thread, as an in-process server is, so work on the main
            // looper stays in step.
            dispatcher = Dispatchers.Unconfined
            block()
            addHandler { request -> PaymentBackend.answer(this, request) }
        }
    }
}
