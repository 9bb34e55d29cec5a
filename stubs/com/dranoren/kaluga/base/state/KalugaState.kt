// Stand-in for the kaluga library (com.dranoren.kaluga): the marker type of states held by a
// HotStateFlowRepo.
package com.dranoren.kaluga.base.state

/**
 * A state of a state machine; each state offers its own transitions as `suspend () -> NextState`.
 */
interface KalugaState
