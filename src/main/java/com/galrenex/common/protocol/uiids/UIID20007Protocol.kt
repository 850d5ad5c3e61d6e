/*
 * Adds a "colorTemp" property to the dimmable light. Its flow comes from getPropertyFlow.
 * getChangeCCTParams builds a command the same way brightness changes do, pairing the current
 * switch value (default "on") with the temperature.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import kotlinx.coroutines.flow.Flow

open class UIID20007Protocol : UIID20006Protocol(), ColorTemperatureFunction {

    companion object {
        protected const val COLOR_TEMP_KEY = "colorTemp"

        private const val TAG = "UIID20007Protocol"
    }

    override fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, COLOR_TEMP_KEY)
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        val switchValue = getSwitchValue(thingID) ?: "on"
        // Temperature goes through the same 0..255 check as brightness, so e.g. 300 or a string
        // yields an empty map.
        val colorTempValue = safeToInt(temperature)
        
        return if (colorTempValue != null) {
            mapOf(
                SWITCH_KEY to switchValue,
                COLOR_TEMP_KEY to colorTempValue
            )
        } else {
            return mapOf<String, Any>()
        }
    }
}
