/*
 * Keeps the devices whose deviceId is in visibleUiIds, in their original order; an empty
 * visibleUiIds yields nothing.
 */
package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity

internal fun filterScreenListDevices(deviceList: List<DeviceEntity>, visibleUiIds: List<String>): List<DeviceEntity> {
    return deviceList.filter { device ->
        visibleUiIds.contains(device.deviceId)
    }
}
