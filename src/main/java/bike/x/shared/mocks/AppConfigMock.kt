package bike.x.shared.mocks

import bike.x.shared.models.AppConfig
import bike.x.shared.models.Environment
import bike.x.shared.models.functionsURL
import bike.x.shared.models.paymentURL

/**
 * The configuration of a development build.
 */
class AppConfigMock : AppConfig {
    override val version = "mock"
    override val env = Environment.DEV
    override val host = env.functionsURL
    override val client = "mock-client"
    override val paymentURL = env.paymentURL
}
