package bike.x.payment

import bike.x.AppHost
import standin.SeedData

/**
 * The rider and merchant states that the payment and parking-spot tests start from.
 */
internal object PaymentSeed {

    /**
     * Runs the main looper until [done]. The app's HTTP log (the DEV setting) copies each body on
     * Dispatchers.Default, so an answer of the payment backend reaches the main looper a moment later.
     */
    fun idleUntil(done: () -> Boolean) = repeat(500) {
        if (done()) return
        Thread.sleep(10)
        AppHost.idle(100)
    }

    /** Sets the payment provider of the seeded merchant. */
    fun merchant(provider: String, isNative: Boolean) = SeedData.load(
        """{"documents":{"merchants/merchant-1/merchantConfigs":{"payment":{"documentID":"payment","provider":"$provider","isNative":$isNative,"active":true}}}}""",
    )
}
