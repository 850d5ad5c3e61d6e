/*
 * When a name is given and the device is found, saves a copy of it that carries the new name.
 */
package com.galrenex.common.repository

internal suspend fun DeviceRepository.handleDeviceNameChangeInIo(
    devicename: String?,
    deviceid: String
) {
    devicename?.let {
        val deviceEntity = getDeviceById(deviceid)
        deviceEntity?.let {
            val update = it.copy(name = devicename)
            updateDevice(update)
        }
    }
}
