package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Specific Protocol for UIID 1258 COLOR TEMPERATURE.
 */
open class UIID1258Protocol : UIID1257Protocol(), ColorTemperatureFunction {

    companion object {
        private const val TAG = "UIID1258Protocol"
        const val COLOR_KEY = "colorTemp"
    }

    // For CCT
    override fun getCCTFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        // Values that are not numbers or fall outside 0..100 are emitted as null, so the flow
        // never carries a raw or out-of-range reading.
        return getPropertyFlow(onlineStatus, thingID, COLOR_KEY)?.map { value ->
            (value as? Number)?.toInt()?.takeIf { it in 0..100 }
        }
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any?> {
        // A non-numeric or out-of-range temperature yields an empty map, so no command is built;
        // 42.7 is truncated to 42.
        val validValue: Int? = (temperature as? Number)?.toInt()?.takeIf { it in 0..100 }
        if (validValue == null) return emptyMap()
        return mapOf("${COLOR_KEY}" to validValue)
    }

    // Converts a number to an Int within 0..255, or null when it is not a number or out of range.
    fun Any?.safeToInt(): Int? = (this as? Number)?.toInt()?.takeIf { it in 0..255 }
}
