/*
 * Exposes a multi-channel switch whose every MultiSwitchFunction call is forwarded unchanged to
 * one MultiSwitchDelegate. The delegate is built from the size given at construction, and the
 * class keeps no other state, so channel counts and all parameter maps come from the delegate.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import kotlinx.coroutines.flow.Flow

/**
 * UIID 20002 协议
 * 多路开关控制的协议实现
 * 委托给MultiSwitchDelegate实现
 * @param size 开关路数
 */
open class UIID20002Protocol(val size: Int) : BaseProtocol(), MultiSwitchFunction {
    
    /**
     * Private and built once per instance, so subclasses cannot replace it and channel behaviour
     * changes belong in the delegate.
     */
    private val switchDelegate = MultiSwitchDelegate(size)

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<List<MultiSwitchFunction.SwitchChannel>>? {
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        return switchDelegate.getToggleParams(thingID)
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any> {
        return switchDelegate.getTurnOnOffParams(thingID, turnOn)
    }

    /**
     * A null thingID is passed straight through; this class does not supply its own count.
     */
    override fun getSwitchCount(thingID: String?): Int {
        return switchDelegate.getSwitchCount(thingID)
    }

    /**
     * outlet is not checked against size here before being handed on.
     */
    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        return switchDelegate.getChannelToggleParams(thingID, outlet)
    }

    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any> {
        return switchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)
    }
}
