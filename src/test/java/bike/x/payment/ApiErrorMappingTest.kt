/*
 * Calls PaymentApi against the payment backend used in tests, and maps exceptions directly. Each
 * case checks which ApiResponse error results and the title and message pair its alert shows.
 */
package bike.x.payment

import bike.x.AppHost
import bike.x.shared.models.api.ApiResponse
import bike.x.shared.service.api.PaymentApi
import bike.x.shared.service.api.apiResponseErrorToDialogText
import bike.x.shared.service.api.toApiResponseError
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import standin.PaymentBackend

/**
 * How answers and failures of the payment backend become API errors and the texts of their alert.
 */
@RunWith(RobolectricTestRunner::class)
class ApiErrorMappingTest {

    private val api get() = KoinPlatform.getKoin().get<PaymentApi>()

    @Before
    fun setUp() = AppHost.prepare()

    /**
     * Casts to an error first, so calling it on a success throws. The pair is the alert's title
     * and message.
     */
    private fun ApiResponse<*>.dialog() = (this as ApiResponse.Error).apiResponseErrorToDialogText()

    @Test
    fun errorStatusesMapToTheirErrorsWithTheBodysTexts() = runBlocking {
        val badRequest = api.getStripeConfiguration("merchant-1", "", "plan-1")
        assertTrue(badRequest is ApiResponse.Error.HttpError.ApiError)
        // An empty userId is refused: the title is the status text and the message comes from the
        // response body.
        assertEquals("Bad Request" to "userId and client are required", badRequest.dialog())

        val sheet = (api.getStripeConfiguration("merchant-1", "user-1", "plan-1") as ApiResponse.Success).body
        // The configuration is fetched first, so the cancel has a real sheet; a different merchant
        // then gives NotFound.
        val notFound = api.cancelPaymentAttempt(sheet, "merchant-2", "user-1", "plan-1")
        assertTrue(notFound is ApiResponse.Error.HttpError.NotFound)
        assertEquals("404" to "Not found", notFound.dialog())

        PaymentBackend.outage = "Down for maintenance"
        val down = api.getStripeConfiguration("merchant-1", "user-1", "plan-1")
        assertTrue(down is ApiResponse.Error.HttpError.ServerError)
        assertEquals("Service Unavailable" to "Down for maintenance", down.dialog())
    }

    @Test
    fun failuresWithoutAnAnswer() = runBlocking {
        // A null userId maps to the same network-failure texts as an IOException.
        val network = "Network error" to "Enable your network and try again"
        assertEquals(network, api.getStripeConfiguration("merchant-1", null, "plan-1").dialog())
        assertEquals(network, IOException("offline").toApiResponseError().dialog())
        assertEquals("Serialization error" to "bad json", SerializationException("bad json").toApiResponseError().dialog())
        // None of these calls records a payment.
        assertTrue(PaymentBackend.payments.isEmpty())
    }
}
