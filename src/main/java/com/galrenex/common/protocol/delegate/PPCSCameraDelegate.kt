/*
 * Reads a device's "partnerDevice" status property and converts it to a PartnerDevice with the
 * inherited moshi adapter.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.PPCSCameraFunction
import com.galrenex.common.protocol.functions.PartnerDevice

class PPCSCameraDelegate : BaseDelegate(), PPCSCameraFunction {
    companion object {
        const val KEY_PARTNER_DEVICE = "partnerDevice"
    }

    override fun getPartnerDevice(thingId: String): PartnerDevice? {
        // The source follows the device's current online state, LAN or cloud; any other state
        // returns null without reading. fromJsonValue turns the raw property value into the
        // object.
        return when (DeviceStatusManager.getOnlineStatusByDeviceId(thingId)) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.getLanStatusProperty(thingId, KEY_PARTNER_DEVICE)
                    .let { moshi.adapter(PartnerDevice::class.java).fromJsonValue(it) }
            }
            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.getStatusProperty(thingId, KEY_PARTNER_DEVICE)
                    .let { moshi.adapter(PartnerDevice::class.java).fromJsonValue(it) }
            }
            else -> null
        }
    }
}
