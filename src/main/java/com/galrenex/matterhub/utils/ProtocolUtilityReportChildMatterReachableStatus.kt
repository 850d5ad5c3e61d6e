/*
 * Looks up a device by id and, if it is found, reports its reachability as a single sub-device
 * status entry through reportMatterSubDeviceOnlineStatus.
 */
package com.galrenex.matterhub.utils

import com.galrenex.common.repository.DeviceRepository
import com.galrenex.matterhub.MatterHubService

suspend fun ProtocolUtility.Companion.reportChildMatterReachableStatus(deviceId: String, reachable: Boolean) {
    val deviceDetail = DeviceRepository.getInstance(MatterHubService.applicationContext).getDeviceById(deviceId)
    // An unknown device id reports nothing.
    if (deviceDetail != null) {
        val uiId: Int = deviceDetail.uiId
        // 2 = reachable, 3 = unreachable
        val op = if (reachable) 2 else 3
        // The same device id fills both deviceid and subDevId.
        val subDevices = listOf(
            mapOf(
                "type" to op,
                "uiid" to uiId,
                "deviceid" to deviceId,
                "subDevId" to deviceId
            )
        )
        reportMatterSubDeviceOnlineStatus(subDevices)
    }
}
