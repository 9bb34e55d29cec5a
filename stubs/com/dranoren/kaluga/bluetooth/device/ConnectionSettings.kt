// Stand-in for the kaluga library (com.dranoren.kaluga): how a connection to a Bluetooth device
// behaves.
package com.dranoren.kaluga.bluetooth.device

class ConnectionSettings(reconnectionSettings: ReconnectionSettings) {

    /**
     * What happens after a connection drops without being asked to.
     */
    sealed class ReconnectionSettings {
        /**
         * The device stays disconnected until connected again.
         */
        object Never : ReconnectionSettings()
    }
}
