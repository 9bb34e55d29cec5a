package bike.x.shared.models.view

import com.dranoren.kaluga.resources.KalugaImage

/**
 * The action button of a parking spot's sheet. A button that is not [clickable] shows why no bike
 * can be taken.
 */
sealed class ParkingSpotButton(
    val titleText: String,
    val clickable: Boolean,
    val onClick: () -> Unit,
) {
    class ReserveBikeButton(titleText: String, val subtitleText: String?, onClick: () -> Unit) :
        ParkingSpotButton(titleText, true, onClick)

    class SelectBikeButton(
        titleText: String,
        val titleColor: Int,
        val icon: KalugaImage,
        val backgroundColor: Int,
        onClick: () -> Unit,
    ) : ParkingSpotButton(titleText, true, onClick)

    /**
     * The booking allows no further bike at once.
     */
    class MaxBookingsReachedButton(titleText: String, onClick: () -> Unit) : ParkingSpotButton(titleText, false, onClick)

    /**
     * The booking has not started yet.
     */
    class PleaseWaitButton(titleText: String, onClick: () -> Unit) : ParkingSpotButton(titleText, false, onClick)

    class ExpiredBookingButton(titleText: String, onClick: () -> Unit) : ParkingSpotButton(titleText, false, onClick)

    /**
     * Opens the way to the parking spot.
     */
    class ShowDirectionsButton(titleText: String, onClick: () -> Unit) : ParkingSpotButton(titleText, true, onClick)
}
