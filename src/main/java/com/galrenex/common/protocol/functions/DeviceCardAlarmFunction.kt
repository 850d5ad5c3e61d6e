/*
 * Builds cancel-alarm params and derives a nullable alarm state from trigger params.
 */
package com.galrenex.common.protocol.functions

interface DeviceCardAlarmFunction {

    fun getCancelAlarmParams(): Map<String, Any>

    fun getCardAlarmState(triggerParams: Map<String, Any>): Boolean?
}
