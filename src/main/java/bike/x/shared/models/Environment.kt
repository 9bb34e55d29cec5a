package bike.x.shared.models

/**
 * Extension property to get the payment suffix string.
 */
val Environment.paymentSuffix: String
    get() = when (this) {
        // DEV uses "dev3", so its functionsURL contains "rental-app-dev3" and paymentURL appends
        // "/payment" to that.
        Environment.DEV -> "dev3"
        Environment.STAGING -> "staging"
        Environment.PRODUCTION -> "production"
    }

/**
 * Extension property to get the API environment name.
 */
val Environment.apiUrl: String
    get() = when (this) {
        Environment.DEV -> "dev3"
        Environment.STAGING -> "staging"
        Environment.PRODUCTION -> "production"
    }

/**
 * Extension property to get the functions URL string.
 */
val Environment.functionsURL: String
    get() = "https://us-central1-rental-app-${paymentSuffix}.functions.example"

/**
 * Extension property to get the payment URL string.
 */
val Environment.paymentURL: String
    get() = "${functionsURL}/payment"

/**
 * The backend deployment the app talks to.
 */
enum class Environment {
    DEV,
    STAGING,
    PRODUCTION,
}
