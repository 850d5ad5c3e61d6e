/*
 * Drives a multi-channel switch device that supports channel interlocking. Switch state and the
 * basic command parameters come from a MultiSwitchDelegate built with size, and the lock state
 * comes from a LocksDelegate. getChannelToggleParams uses both delegates: it reads the switch
 * delegate's cached channel states and flips the requested outlet. When locking is on, it also
 * forces that outlet's enabled lock partners off and sends every channel.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.LocksDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.LockFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction

import kotlinx.coroutines.flow.Flow

class UIID140Protocol(val size: Int) : BaseProtocol(),MultiSwitchFunction,LockFunction {
    /**
     * size goes only to the delegate, which answers getSwitchCount and builds the switch flow.
     */
    private val switchDelegate = MultiSwitchDelegate(size)
    private val locksDelegate = LocksDelegate()



    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<List<MultiSwitchFunction.SwitchChannel>>? {
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        return switchDelegate.getToggleParams(thingID)
    }

    override fun getSwitchCount(thingID: String?): Int {
        return switchDelegate.getSwitchCount(thingID)
    }

    override fun getChannelTurnOnOffParams(
        thingID: String,
        outlet: Int,
        turnOn: Boolean
    ): Map<String, Any?> {
        return switchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)
    }

    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any?> {
        // This cached list may be null, and the outlet may be absent from it; both cases leave
        // currentSwitchValue null.
        val currentSwitches = switchDelegate.currentSwitchStates
        // 当前通道的switch状态
        val currentSwitchValue = currentSwitches?.firstOrNull {
            it.outlet == outlet
        }?.switch
        // 当前通道的新状态
        val newSwitchValue = if (currentSwitchValue == "on") "off" else "on"
        //是否锁定
        val isLock = getIsLock(thingID)
        if (!isLock) {
            // When unlocked, only the target outlet is sent, for example
            // {"switches":[{"outlet":2,"switch":"on"}]}.
            return mapOf(
                "switches" to listOf(
                    mapOf(
                        "outlet" to outlet,
                        "switch" to newSwitchValue
                    )
                )
            )
        }else{
            // 获取互锁通道
            val lockOutlets = locksDelegate.getEnabledLockOutletsByOutlet(thingID, outlet)
            // 计算新的switches数组
            currentSwitches?.let { array ->
                val newSwitches = array.map { switchItem ->
                    when {
                        // 当前操作的通道
                        switchItem.outlet == outlet -> MultiSwitchFunction.SwitchChannel.toMap(
                            switchItem.outlet,
                            newSwitchValue
                        )
                        // 需要锁定的通道（强制关闭）
                        lockOutlets.contains(switchItem.outlet) -> MultiSwitchFunction.SwitchChannel.toMap(
                            switchItem.outlet,
                            "off"
                        )
                        // 其他通道保持原状态
                       else -> MultiSwitchFunction.SwitchChannel.toMap(switchItem.outlet, switchItem.switch)
                    }
                }
                Log.d("UIID140Protocol", "isLock newSwitches: $newSwitches")
                return mapOf(
                    "switches" to newSwitches
                )
            }
            // Under a lock with no cached states, an empty map is returned and no channel is
            // addressed.
            return emptyMap()
        }
    }

    override fun getIsLock(thingId: String): Boolean {
        return locksDelegate.getIsLock(thingId)
    }

    override fun getIsLockFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Boolean?> {
        return locksDelegate.getIsLockFlow(onlineStatus, thingId)
    }
}
