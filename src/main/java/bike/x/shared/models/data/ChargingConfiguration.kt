package bike.x.shared.models.data

/**
 * A merchant's charging configuration.
 */
class ChargingConfiguration(data: ChargingConfigurationData) {
    val title: String = data.title
    val instructions: String = data.instructions
}
