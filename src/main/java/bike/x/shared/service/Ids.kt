package bike.x.shared.service

/**
 * The document id of a merchant.
 */
typealias MerchantId = String

/**
 * The document id of a parking spot.
 */
typealias ParkingSpotId = String
