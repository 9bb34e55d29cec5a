/*
 * Three network monitor states, unknown, online and offline, as Kaluga states.
 */
package bike.x.shared.service.monitoring

import com.dranoren.kaluga.base.state.KalugaState

sealed class NetworkMonitorState : KalugaState {
    object Unknown : NetworkMonitorState()
    object Online : NetworkMonitorState()
    object Offline : NetworkMonitorState()
}
