/*
 * Builds status params from the count and para strings and drops the report if the count is
 * unchanged. Otherwise it stores the status as online, stamps lastReportedAt, publishes
 * DeviceInfoUpdated for the address and sends an Update report over the WebSocket service.
 */
package com.galrenex.nspanelpro.ui.manager

import android.util.Log
import com.galrenex.common.eventbus.RemoteWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID174Protocol
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager

/**
 * 设备状态发生变化
 */
suspend fun reportDeviceStatusUpdate(addr:String, count:String, para:String, bleRemoteDeviceInfo:ItemBleRemoteDeviceInfo) {
    val params = BleRemoteDeviceUtils.handleDeviceStatusUpdate(count, para, bleRemoteDeviceInfo)
    val deviceStatus = DeviceStatusManager.getDeviceStatus(bleRemoteDeviceInfo.deviceid)
    // Only the COUNT_KEY value is compared. If no status is stored and params lack the key, both
    // sides are null and the update is skipped.
    if (params[UIID174Protocol.COUNT_KEY] == deviceStatus?.status?.get(UIID174Protocol.COUNT_KEY)){
        Logger.d("BleRemoteDeviceManager", "onDeviceStatusUpdated: 状态未变化，oldCount: ${deviceStatus?.status?.get("count")} , newCount: ${ params["count"]} 忽略上报 ${params} ")
        return
    }
    Log.d("BleRemoteDeviceManager", "onDeviceStatusUpdated:params $params ")
    DeviceStatusManager.updateDeviceStatus(
        deviceId = bleRemoteDeviceInfo.deviceid,
        isOnline = true,
        status = params
    )
    Log.d("BleRemoteDeviceManager", "onDeviceStatusUpdated:上报 $params ")
    DeviceStatusManager.updateStatusProperty(bleRemoteDeviceInfo.deviceid, "lastReportedAt", System.currentTimeMillis())
    RemoteWsEventBus.publish(RemoteWsEventBus.RemoteEvent.DeviceInfoUpdated(addr))
    // With no WebSocket service present, only this send is skipped; the local status and the event
    // above still apply.
    ServiceManager.webSocketService?.reportDeviceMessage(
        deviceid = bleRemoteDeviceInfo.deviceid,
        actionType = IWebSocketService.ReportType.Update,
        params = params
    )
}
