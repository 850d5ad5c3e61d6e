/*
 * Protocol for a multi-channel switch that also has an atmosphere light. Every switch-channel call
 * is forwarded unchanged to a MultiSwitchDelegate built with the same size. The light methods read
 * "lightSwitch" and "lightMode" in two ways: as live flows picked by online status, or from the
 * stored snapshot returned by getDeviceStatus. They then return command maps such as
 * {"lightSwitch": "off"} or {"lightMode": mode}.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.AtmosphereLightFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class UIID209Protocol(val size: Int) : BaseProtocol(), MultiSwitchFunction, AtmosphereLightFunction {
    /**
     * One delegate is created per instance from the constructor size, so channel counts and toggle
     * params depend on that value.
     */
    private val delegate = MultiSwitchDelegate(size)
    private val TAG = "UIID209Protocol"

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<List<MultiSwitchFunction.SwitchChannel>>? {
        return delegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        return delegate.getToggleParams(thingID)
    }

    override fun getSwitchCount(thingID: String?): Int {
        return delegate.getSwitchCount(thingID)
    }

    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        return delegate.getChannelToggleParams(thingID, outlet)
    }

    override fun getChannelTurnOnOffParams(
        thingID: String, outlet: Int, turnOn: Boolean
    ): Map<String, Any> {
        return delegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)
    }

    override fun getLightSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<String>? {
        // The cast is unchecked: emitted values are not verified to be Strings, and the result is
        // null when the device is neither online nor LAN-online.
        return getDevicePropertyFlow(
            onlineStatus, thingID, "lightSwitch"
        ) as Flow<String>?
    }

    override fun getLightModeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<Int?>? {
        // Non-numeric emissions become null rather than being dropped, and numbers are truncated,
        // so 2.0 becomes 2.
        return getDevicePropertyFlow(onlineStatus, thingID, "lightMode")?.map { status ->
            if (status is Number) {
                status.toInt()
            } else null
        }
    }

    override fun getLightToggleParams(
        thingID: String
    ): Map<String, Any> {
        val status = getDeviceStatus(thingID)
        if (status != null) {
            val lightValue = getLightSwitchValueFromCardStatus(status)
            // The command is the opposite of the stored state: "on" gives "off", and anything else
            // gives "on", including a missing or non-String value.
            val value = if (lightValue) {
                "off"
            } else {
                "on"
            }
            Log.d(TAG, "lightSwitch: $value")
            return mapOf("lightSwitch" to value)
        } else return emptyMap()
    }

    override fun changeLightMode(mode: Int): Map<String, Any> {
        Log.d(TAG, "lightMode: $mode")
        // The mode is passed through as given, with no range check.
        return mapOf("lightMode" to mode)
    }


    //根据在线状态获取不同类型设备属性的 Flow
    private fun getDevicePropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, property: String
    ): Flow<Any?>? {
        // Only LanOnline and Online give a flow, read from the LAN or the regular status source;
        // every other status yields null.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.observeLanStatusProperty(thingID, property)
            }

            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.observeStatusProperty(thingID, property)
            }
            else -> null
        }
    }

    private fun getLightSwitchValueFromCardStatus(status: Map<String, Any>): Boolean {
        val value = status["lightSwitch"]
        return if (value is String) {
            // Only the exact String "on" counts as on, so "ON" or a Boolean true reads as off.
            value == "on"
        } else false
    }

    fun getDeviceLightMode(thingID: String): Int? {
        val status = getDeviceStatus(thingID)
        if (status != null) {
            // Reads the mode from the snapshot, not the live flow; it returns null when there is
            // no status or the value is not a Number.
            val lightModeValue = status["lightMode"]
            return if (lightModeValue is Number) {
                lightModeValue.toInt()
            } else null
        } else {
            return null
        }
    }

}
