package bike.x.shared.models

/**
 * A container interface for key application configuration values.
 */
interface AppConfig {
    /**
     * The application's current version string.
     */
    val version: String

    /**
     * The application's base URL or host domain.
     */
    val host: String

    /**
     * The client identifier associated with this application instance.
     */
    val client: String

    /**
     * The specific deployment environment (e.g., STAGING, PRODUCTION).
     */
    val env: Environment

    /**
     * The URL endpoint for payment processing.
     */
    val paymentURL: String
}
