/*
 * Implements the camera and switch protocol interfaces by forwarding each call to a
 * PPCSCameraDelegate and a SwitchDelegate that every instance creates at construction and keeps
 * for its lifetime. The partner device lookup goes to the camera delegate. The switch state flow,
 * the toggle, on/off and turn-all-off parameter maps, and the thermostat support check go to the
 * switch delegate. Arguments and results pass through unchanged.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.PPCSCameraDelegate
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.PPCSCameraFunction
import com.galrenex.common.protocol.functions.PartnerDevice
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogHandler
import kotlinx.coroutines.flow.Flow

class UIID87Protocol : BaseProtocol(), PPCSCameraFunction, SwitchFunction {
    private val ppcsCameraDelegate = PPCSCameraDelegate()
    private val switchDelegate = SwitchDelegate()

    /**
     * This is read from the switch delegate on every access and is never stored here.
     */
    override val confirmationHandler: SwitchToggleConfirmDialogHandler?
        get() = switchDelegate.confirmationHandler

    override fun getPartnerDevice(thingId: String): PartnerDevice? {
        return ppcsCameraDelegate.getPartnerDevice(thingId)
    }

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        return switchDelegate.getToggleParams(thingID)
    }

    override fun getTurnAllOffParams(thingID: String): Map<String, Any?> {
        return switchDelegate.getTurnAllOffParams(thingID)
    }

    override fun getTurnOnOffParams(
        thingID: String,
        turnOn: Boolean
    ): Map<String, Any?> {
        return switchDelegate.getTurnOnOffParams(thingID, turnOn)
    }

    override fun getTurnOnParams(thingID: String, outlet: Int): Map<String, Any?> {
        return switchDelegate.getTurnOnParams(thingID, outlet)
    }

    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean {
        return switchDelegate.isSupportThermostatSystemExecDevice(thingID)
    }
}
