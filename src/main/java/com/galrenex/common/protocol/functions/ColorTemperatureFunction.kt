/*
 * Defines how a device protocol builds colour-temperature change params and streams a device's CCT
 * value. The range defaults to 0–100 unless overridden.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface ColorTemperatureFunction {
    fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any?>
    fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?
    fun getCctMinValue(): Int = 0
    fun getCctMaxValue(): Int = 100
}
