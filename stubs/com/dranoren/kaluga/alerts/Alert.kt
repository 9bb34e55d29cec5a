// Stand-in for the kaluga library (com.dranoren.kaluga): an alert (title, message, buttons) and the
// builder block that describes one.
package com.dranoren.kaluga.alerts

class Alert(val title: String?, val message: String?, val actions: List<Action>) {

    /**
     * A button of an alert; [style] picks which of the dialog's buttons it becomes.
     */
    class Action(val title: String, val style: Style) {
        enum class Style { POSITIVE, NEGATIVE }
    }

    /**
     * The receiver of the block given to [buildAlert].
     */
    class Builder {
        private var title: String? = null
        private var message: String? = null
        private val actions = mutableListOf<Action>()

        fun setTitle(title: String?) {
            this.title = title
        }

        fun setMessage(message: String?) {
            this.message = message
        }

        fun addActions(vararg actions: Action) {
            this.actions += actions
        }

        internal fun build() = Alert(title, message, actions.toList())
    }
}
