/*
 * Describes a dimmable light with a "switch" and a "brightness" property. Flows come from the
 * inherited getPropertyFlow. Command maps are built from values read out of DeviceStatusManager.
 * getSwitchValue works out the device's current online state itself and reads the switch from the
 * matching LAN or cloud cache. Brightness commands resend that switch value, or "on" when it is
 * unknown, together with the new level. safeToInt accepts only numbers in 0..255 and is shared
 * with subclasses for their own properties.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow

open class UIID20006Protocol : BaseProtocol(), BrightFunction, SwitchFunction {

    /**
     * Non-numbers give null; numbers are truncated by toInt before the range check, so 12.9
     * becomes 12 while 256 or -1 give null.
     */
    protected fun safeToInt(value: Any?): Int? {
        return when (value) {
            is Number -> {
                val intValue = value.toInt()
                if (intValue in 0..255) intValue else null
            }
            else -> null
        }
    }

    companion object {
        /**
         * Protected companion constants let subclass code reuse the same keys.
         */
        protected const val BRIGHTNESS_KEY = "brightness"
        protected const val SWITCH_KEY = "switch"
    }

    /**
     * 根据设备ID获取设备在线状态
     * @param thingID 设备ID
     * @return 设备在线状态
     */
    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        val cardStatus = DeviceStatusManager.getDeviceStatus(thingID)
        return DeviceStatusManager.getOnlineStatus(cardStatus)
    }

    /**
     * 获取亮度变化
     * @param thingID 设备ID
     * @return 亮度变化
     */
    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, BRIGHTNESS_KEY)
    }

    /**
     * 获取改变亮度参数
     * @param thingID 设备ID
     * @param bright 亮度值
     * @param extra 额外参数
     * @return 改变亮度参数
     */
    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {
        // With no cached switch value the command also turns the light on, e.g. bright=128 and no
        // status gives {switch: "on", brightness: 128}.
        val switchValue = getSwitchValue(thingID) ?: "on"
        val brightnessValue = safeToInt(bright)
        // A non-numeric or out-of-range bright yields an empty map rather than a partial command;
        // extra is ignored.
        return if (brightnessValue != null) {
            mapOf(
                SWITCH_KEY to switchValue,
                BRIGHTNESS_KEY to brightnessValue
            )
        } else {
            return mapOf<String, Any>()
        }
    }

    /**
     * 获取开关状态变化
     * @param thingID 设备ID
     * @return 开关状态变化
     */
    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)
    }

    /**
     * 获取开关状态参数
     * @param thingID 设备ID
     * @return 开关状态参数
     */
    protected fun getSwitchValue(thingID: String): String? {
        // Unlike the flow methods, this ignores any caller-supplied online state and derives it
        // from the current cached status.
        val value = when (getDeviceOnlineStatusByThingId(thingID)) {
            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.getLanStatusProperty(
                thingID,
                SWITCH_KEY
            )

            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.getStatusProperty(
                thingID,
                SWITCH_KEY
            )

            else -> null
        }
        // A non-string value is treated as unknown so callers fall back to their default.
        return if (value is String) value else null
    }

    /**
     * 获取切换开关状态参数
     * @param thingID 设备ID
     * @return 切换开关状态参数
     */
    override fun getToggleParams(thingID: String): Map<String, Any> {
        // Reads through getOnlineStatusByDeviceId and getDeviceStatusProperty rather than
        // getSwitchValue; any value but "on", including null, toggles to "on".
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        val switch = getDeviceStatusProperty(onlineStatus, thingID, SWITCH_KEY)
        val targetValue = if (switch == "on") "off" else "on"
        return mapOf(SWITCH_KEY to targetValue)
    }
}
