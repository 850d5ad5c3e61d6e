/*
 * Resolves a device string to its sub-device id from the Zigbee service's device map, else returns
 * the input.
 */
package com.galrenex.common.utils

import com.galrenex.common.service_manager.ServiceManager

object ZigbeeUtils {
    fun isDeviceMac(deviceMac: String) = deviceMac.startsWith("0x")
    fun getSubDeviceIdByMac(deviceMac: String): String {
        return ServiceManager.zigbeeService?.getZigbeeDeviceMap()?.get(deviceMac)?.deviceid ?: deviceMac
    }
}
