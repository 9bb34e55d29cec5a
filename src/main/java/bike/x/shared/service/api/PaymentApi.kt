/*
 * Talks to the payment backend over HTTP to set up a Stripe payment sheet and to report changes in
 * a payment's state. PaymentApi builds its client from an ApiConfig that points at the injected
 * AppConfig's payment URL, uses an API key and no bearer token. Each method posts a typed Ktor
 * resource with a JSON body and wraps the decoded reply in ApiResponse.Success. Any exception is
 * logged with the resource's path and turned into an error response. Both state-update methods
 * build the same metadata and differ only in the last call applied to it.
 */
package bike.x.shared.service.api

import bike.x.shared.models.AppConfig
import bike.x.shared.models.api.ApiResponse
import bike.x.shared.models.api.StripePaymentResponse
import bike.x.shared.service.api.requests.StripePaymentSheet
import bike.x.shared.service.api.requests.StripePaymentSheetBody
import bike.x.shared.service.api.requests.StripeStateUpdate
import bike.x.shared.service.api.requests.StripeStateUpdateMetadata
import bike.x.shared.service.api.requests.attempted
import bike.x.shared.service.api.requests.cancel
import bike.x.shared.service.api.requests.forPaymentEvent

import com.dranoren.kaluga.logging.debug

import io.ktor.client.call.body
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.fullPath
import io.ktor.resources.href

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PaymentApi : KoinComponent {
    private val logTag = "PaymentApi"

    private val configuration: AppConfig by inject()
    /**
     * Reading the lazily injected configuration here resolves AppConfig from Koin when PaymentApi
     * is constructed, so Koin must provide AppConfig before this class is created.
     */
    private val paymentApiUrl = configuration.paymentURL
    private val apiConfig = ApiConfig(
        endpointUrl = paymentApiUrl,
        suffix = "payment",
        useApiKey = true,
        useBearerToken = false
    )

    private val client = apiConfig.client

    suspend fun getStripeConfiguration(merchantId: String, userId: String?, subscriptionPlanId: String?, resetPayment : Boolean = false) : ApiResponse<StripePaymentResponse> {
        // A missing userId returns an error at once, with no network call.
        if (userId == null) {
            return Exception("UserId not set").toApiResponseError()
        }
        val resource = StripePaymentSheet(merchantId)
        // Sends the client value from AppConfig along with the user and plan; resetPayment
        // defaults to false.
        val body = StripePaymentSheetBody(userId, subscriptionPlanId, configuration.client, resetPayment)
        return try {
            val response = client.post(resource) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // The body is decoded inside the try, so a reply that fails to deserialize also
            // becomes an error response instead of escaping.
            ApiResponse.Success(response.body<StripePaymentResponse>())
        } catch (e: Exception) {
            // Rebuild the resource path only for the log line.
            val url = URLBuilder()
            // Uses the client's own Resources format, so the logged path is built the same way as
            // the one that was posted.
            href(client.plugin(Resources).resourcesFormat, resource, url)
            debug("[POST] API error response from ${url.build().fullPath}${e.message}")
            e.toApiResponseError()
        }
    }

    /**
     * Unlike getStripeConfiguration, userId is not checked here and is passed into the metadata as
     * given, even when null.
     */
    suspend fun cancelPaymentAttempt(paymentInfo: StripePaymentResponse, merchantId: String, userId: String?, subscriptionPlanId: String?=null, subscriptionId: String?=null) : ApiResponse<Any?> {
        val stateUpdateBody = StripeStateUpdateMetadata(
                    "true",
                    paymentInfo.paymentId,
                    userId,
                    subscriptionId,
                    subscriptionPlanId,
                    merchantId
                ).forPaymentEvent(
                paymentInfo.paymentRemoteId,
                paymentInfo.paymentSheet.customer
            ).cancel()
        val resource = StripeStateUpdate(merchantId)
        return try {
            val response = client.post(resource) {
                contentType(ContentType.Application.Json)
                setBody(stateUpdateBody)
            }
            // The reply is decoded as Any, so callers get an untyped result.
            ApiResponse.Success(response.body<Any>())
        } catch (e: Exception) {
            val url = URLBuilder()
            href(client.plugin(Resources).resourcesFormat, resource, url)
            debug("[POST] API error response from ${url.build().fullPath}${e.message}")
            e.toApiResponseError()
        }
    }


    /**
     * Builds the same metadata as cancelPaymentAttempt, but finishes with attempted() instead of
     * cancel().
     */
    suspend fun notifyPaymentAttempt(paymentInfo: StripePaymentResponse, merchantId: String, userId: String?, subscriptionPlanId: String?=null, subscriptionId: String?=null) : ApiResponse<Any?> {

        // Update payment.
        val stateUpdateBody = StripeStateUpdateMetadata(
                "true",
                paymentInfo.paymentId,
                userId,
                subscriptionId,
                subscriptionPlanId,
                merchantId
            ).forPaymentEvent(
            paymentInfo.paymentRemoteId,
            paymentInfo.paymentSheet.customer
        ).attempted()
        val resource = StripeStateUpdate(merchantId)
        return try {
            val response = client.post(resource) {
                contentType(ContentType.Application.Json)
                setBody(stateUpdateBody)
            }
            ApiResponse.Success(response.body<Any>())
        } catch (e: Exception) {
            val url = URLBuilder()
            href(client.plugin(Resources).resourcesFormat, resource, url)
            debug("[POST] API error response from ${url.build().fullPath}${e.message}")
            e.toApiResponseError()
        }
    }

    companion object {
        /**
         * 30000 ms, that is 30 seconds, visible within the module.
         */
        internal const val timeoutMillis: Long = 30000
    }
}
