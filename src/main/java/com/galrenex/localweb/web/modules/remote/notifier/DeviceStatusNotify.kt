/*
 * Looks up one device by its MAC address in the repository, turns the record into a device object
 * and sends that object's JSON as a device status notification with needAuth set. An unknown MAC
 * only logs a warning and sends nothing.
 */
package com.galrenex.localweb.web.modules.remote.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.remote.RemoteActions
import com.galrenex.localweb.web.modules.remote.protocol.buildRemoteDeviceObject

/**
 * 推送设备状态变更通知（remote.deviceStatusNotify）。
 * 通过 WebSocket broadcast 推送到所有在线会话。
 *
 * @param deviceMac 设备 MAC 地址
 */
suspend fun deviceStatusNotify(deviceMac: String) {
    // A null lookup returns from the function, so no session gets a notification for that MAC.
    val info = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(deviceMac) ?: run {
        Logger.w("RemoteModule", "device not found: $deviceMac")
        return
    }
    val device = buildRemoteDeviceObject(info)
    WsSessionManager.notify(
        action = RemoteActions.DEVICE_STATUS_NOTIFY,
        data = device.toJson(),
        needAuth = true
    )
}
