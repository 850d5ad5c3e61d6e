/*
 * Builds request parameters and state flows for a multi-channel switch that can be locked. Most
 * calls go straight to a MultiSwitchDelegate sized by the constructor or to a LockDelegate.
 * Per-channel toggling is built here: it combines the switch delegate's current channel list with
 * the lock state for the thing ID.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.LockDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.LockFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction

import kotlinx.coroutines.flow.Flow

/**
 * description : 多路开关 UIID4 协议
 */
open class UIID4Protocol(val size: Int) : BaseProtocol(), MultiSwitchFunction, LockFunction {
    private val lockDelegate = LockDelegate()
    private val switchDelegate = MultiSwitchDelegate(size)

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<List<MultiSwitchFunction.SwitchChannel>>? = switchDelegate.getSwitchFlow(onlineStatus, thingID)

    override fun getToggleParams(thingID: String): Map<String, Any> = switchDelegate.getToggleParams(thingID)

    override fun getTurnOnOffParams(
        thingID: String,
        turnOn: Boolean
    ): Map<String, Any> = switchDelegate.getTurnOnOffParams(thingID, turnOn)

    override fun getSwitchCount(thingID: String?): Int = switchDelegate.getSwitchCount(thingID)

    /**
     * 获取多通道开关的切换参数
     * @param thingID 设备ID
     * @param outlet 通道号
     */
    override fun getChannelToggleParams(
        thingID: String,
        outlet: Int
    ): Map<String, Any> {
        val currentSwitchStatus = switchDelegate.getCurrentSwitchStatus()
        val target = currentSwitchStatus?.find { it.outlet == outlet }
        // A missing channel or a null status list counts as off, so the toggle then asks for on.
        val oppositeStatus = if (target?.switch == "on") "off" else "on"
        return if (getIsLock(thingID)) {
            if (currentSwitchStatus != null) {
                val newSwitches = currentSwitchStatus.map {
                    if (it.outlet == outlet) {
                        MultiSwitchFunction.SwitchChannel.toMap(it.outlet, oppositeStatus)
                    } else {
                        MultiSwitchFunction.SwitchChannel.toMap(
                            it.outlet,
                            if (oppositeStatus == "on") "off" else it.switch
                        )
                    }
                }
                Log.d("UIID4Protocol", "isLock newSwitches: $newSwitches")
                mapOf("switches" to newSwitches)
            }else {
                // When locked but no channel status is known, no parameters are produced.
                emptyMap()
            }
        } else {
            // When unlocked, only the toggled channel is sent. For example, outlet 2 that is
            // currently on gives switches [{outlet 2, switch off}].
            mapOf("switches" to listOf(mapOf("outlet" to outlet, "switch" to oppositeStatus)))
        }
    }

    override fun getChannelTurnOnOffParams(
        thingID: String,
        outlet: Int,
        turnOn: Boolean
    ): Map<String, Any> = switchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)

    override fun getIsLock(thingId: String): Boolean = lockDelegate.getIsLock(thingId)

    override fun getIsLockFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Boolean> {
        return lockDelegate.getIsLockFlow(onlineStatus, thingId)
    }
}
