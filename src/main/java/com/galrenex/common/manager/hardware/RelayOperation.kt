/*
 * Sealed set of relay requests, so a when over them can cover every case.
 */
package com.galrenex.common.manager.hardware

sealed class RelayOperation {
    data class SwitchChange(val outlet: Int, val switch: String) : RelayOperation()
    data class AllSwitchChange(val switch: String) : RelayOperation()
    data class LocalKeyClick(val outlet: Int, val key: Int) : RelayOperation()
}
