package bike.x.shared.models.locker

import bike.x.shared.models.view.ButtonView

import com.dranoren.kaluga.resources.KalugaImage

/**
 * One step of the locker pick-up or drop-off, as the screen shows it.
 */
sealed class LockerStepView(val title: String, val text: String, val image: KalugaImage?) {
    /**
     * A step the app completes by itself; the screen shows progress.
     */
    class AutomaticStepView(title: String, text: String, image: KalugaImage?) : LockerStepView(title, text, image)

    /**
     * A step the user completes, confirmed with [button].
     */
    class ManualStepView(title: String, text: String, image: KalugaImage?, val button: ButtonView) :
        LockerStepView(title, text, image)
}
