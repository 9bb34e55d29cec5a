/*
 * Defines a sealed base view model for one tab in a row of journey tabs. It turns the flows for
 * separator visibility, selection and background corners into observables that hold a start value
 * and are collected in the view model's coroutine scope. The fixed corners, index and selection
 * callback are passed through unchanged. Subclasses supply icon, icon color, text and uid, and
 * Journey is a sealed subgroup that only forwards its arguments.
 */
package bike.x.shared.viewModels.journey.tabs

import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.RectCorner
import bike.x.shared.resources.Colors

import com.dranoren.kaluga.architecture.observable.FlowInitializedObservable
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.resources.KalugaImage

import kotlinx.coroutines.flow.Flow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * onSelected takes an Int and a uid string. The constructor stores it as given and does not wrap
 * it.
 */
sealed class JourneyTabViewModel(
    val index: Int,
    isHorizontalSeparatorVisible: Flow<Boolean>,
    isVerticalSeparatorVisible: Flow<Boolean>,
    isTabSelected: Flow<Boolean>,
    backgroundRoundedCorners: Flow<List<RectCorner>>,
    roundedCorners: List<RectCorner>,
    val onSelected: (Int, uid: String) -> Unit
) : BaseLifecycleViewModel(), KoinComponent {

    abstract val icon: FlowInitializedObservable<KalugaImage?>
    abstract val iconColor: FlowInitializedObservable<Int>
    abstract val text: String
    abstract val uid: String
    protected val colors: Colors by inject()

    /**
     * Subclasses may override this to give the tab a width other than flexible.
     */
    open val buttonWidth: ButtonWidth = ButtonWidth.FLEXIBLE

    /**
     * Until the flow first emits, observers read false, so the separator starts hidden.
     */
    val isHorizontalSeparatorVisible = isHorizontalSeparatorVisible.toInitializedObservable(
        initialValue = false,
        coroutineScope = coroutineScope
    )

    val isVerticalSeparatorVisible = isVerticalSeparatorVisible.toInitializedObservable(
        initialValue = false,
        coroutineScope = coroutineScope
    )

    /**
     * Reads false until the selection flow first emits, so no tab shows as selected at first.
     */
    val isTabSelected = isTabSelected.toInitializedObservable(
        initialValue = false,
        coroutineScope = coroutineScope
    )

    /**
     * This is a plain list, not an observable, so these corners stay fixed for the tab's lifetime.
     */
    val roundedCorners = roundedCorners

    /**
     * Starts as an empty list, meaning no rounded background corners until the flow emits.
     */
    val backgroundRoundedCorners = backgroundRoundedCorners.toInitializedObservable(
        initialValue = listOf(),
        coroutineScope = coroutineScope
    )

    sealed class Journey(
        index: Int,
        isHorizontalSeparatorVisible: Flow<Boolean>,
        isVerticalSeparatorVisible: Flow<Boolean>,
        isTabSelected: Flow<Boolean>,
        backgroundRoundedCorners: Flow<List<RectCorner>>,
        roundedCorners: List<RectCorner>,
        onSelected: (Int, uid: String) -> Unit
    ) : JourneyTabViewModel(
        index = index,
        isHorizontalSeparatorVisible = isHorizontalSeparatorVisible,
        isVerticalSeparatorVisible = isVerticalSeparatorVisible,
        isTabSelected = isTabSelected,
        backgroundRoundedCorners = backgroundRoundedCorners,
        roundedCorners = roundedCorners,
        onSelected = onSelected
    )

    companion object {
        // A compile-time constant held in the companion object, so it can be read without a tab
        // instance.
        const val ADD_TAB_ID = "ADD_BIKE"
    }
}
