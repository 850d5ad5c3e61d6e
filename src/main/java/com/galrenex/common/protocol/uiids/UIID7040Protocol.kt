/*
 * Exposes a multi-channel switch device by forwarding each switch call to a MultiSwitchDelegate
 * built with the channel count given at construction, two by default.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.MultiSwitchFunction

class UIID7040Protocol(size: Int = 2) : BaseProtocol(), MultiSwitchFunction {

    /**
     * Holds all the switch logic; this class adds no state of its own.
     */
    private val delegate = MultiSwitchDelegate(size)

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String) =
        delegate.getSwitchFlow(onlineStatus, thingID)

    override fun getToggleParams(thingID: String) =
        delegate.getToggleParams(thingID)

    override fun getChannelToggleParams(thingID: String, outlet: Int) =
        delegate.getChannelToggleParams(thingID, outlet)

    override fun getSwitchCount(thingID: String?) =
        delegate.getSwitchCount(thingID)
}
