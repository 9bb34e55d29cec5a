package bike.x.shared.models.journey

/**
 * The journey being ended, handed to the charging and damage-report screens.
 */
data class JourneyInfo(
    val journeyId: String,
    val bikeId: String,
)
