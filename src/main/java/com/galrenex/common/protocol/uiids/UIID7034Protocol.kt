package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [7034] 窗帘
 */
class UIID7034Protocol : BaseProtocol(), CurtainFunction, SceneRangeValueFunction {

    companion object {
        /**
         * Both the percent command and the percent state use this property key, and range keys are
         * built by adding a suffix to it.
         */
        private const val SETCLOSE_KEY = "setclose"
    }

//region CurtainFunction

    override fun getOpenParams(): Map<String, Any> =
         mapOf("switch" to "on")

    override fun getPauseParams(): Map<String, Any> =
         mapOf("switch" to "pause")

    override fun getCloseParams(): Map<String, Any> =
         mapOf("switch" to "off")

    override fun getPercentParams(percent: Int): Map<String, Any> = mapOf(SETCLOSE_KEY to percent)

    /**
     * 窗帘开合百分比
     */
    override fun getPercentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<Int>? {
        // A missing or non-numeric property value is emitted as 0 rather than skipped.
        return getPropertyFlow(onlineStatus, thingID, SETCLOSE_KEY)?.map { (it as? Number)?.toInt() ?: 0 }
    }

    /**
     * Always reports the curtain as calibrated, whatever the device or its status.
     */
    override fun getCalibState(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Boolean = true
//endregion

//region SceneRangeValueFunction

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        if (!key.startsWith(SETCLOSE_KEY)) {
            return false
        }
        // The old status only needs to contain the key, and its value is never compared.
        oldDeviceStatus?.get(SETCLOSE_KEY) ?: return false
        val newDeviceStatusValue = newDeviceStatus[SETCLOSE_KEY] as? Number ?: return false
        // A value whose text is not a number makes toFloat throw.
        val targetValue = value.toString().toFloat()
        return when {
            // For example, key "setcloseMin" with value 30 and a new setclose of 45 gives 45 >=
            // 30, so true.
            key.endsWith("Min") -> newDeviceStatusValue.toFloat() >= targetValue
            key.endsWith("Max") -> newDeviceStatusValue.toFloat() <= targetValue
            else -> false
        }
    }

    override fun paramsKeyTransform(key: String): String {
        return when {
            // Suffixed range keys such as "setcloseMax" map back to the plain property key.
            key.startsWith(SETCLOSE_KEY) -> SETCLOSE_KEY
            else -> key
        }
    }

    /**
     * Returns the range result unchanged and ignores relatedId.
     */
    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean = inRange
//endregion
}
