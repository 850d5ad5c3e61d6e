/*
 * Removes BLE remote devices from the app's local state, with an optional gateway delete API call.
 * handleBleRemoteDeleteEffect clears each known device's LocalFunction data and notifies the
 * Matter bridge service, then calls deleteBleRemoteDevices. deleteBleRemoteDevices runs
 * deleteSingle for each address and publishes a device-list-changed event when any deletion
 * succeeds. deleteSingle looks the device up by address, so the BleRemoteDeviceRepository entry
 * must still exist when it runs. The LocalFunction cache is shared object state keyed by deviceid.
 */
package com.galrenex.common.repository.ble_remote

import android.content.Context
import com.galrenex.common.eventbus.RemoteWsEventBus
import com.galrenex.common.gateway.GatewayApiHelper
import com.galrenex.common.gateway.model.DeleteSubDevicesResponse
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * BLE 遥控器设备删除辅助类
 */
object BleRemoteDeviceDeleteHelper {

    private const val TAG = "BleRemoteDeviceDeleteHelper"

    /** 缓存 localFunction 实例，按 deviceid 复用 */
    private val localFuncCache = mutableMapOf<String, LocalFunction>()

    /**
     * Creates the protocol from the uiid only on the first request for a deviceid; the cast throws
     * if that uiid's protocol is not a LocalFunction.
     */
    private fun getLocalFunc(deviceid: String, uiid: Int): LocalFunction {
        return localFuncCache.getOrPut(deviceid) {
            UIIDCommonConfig.createProtocol(uiid) as LocalFunction
        }
    }

    /**
     * 处理设备离网清理副作用：清理 Matter Bridge 子设备 + 清除 LocalFunction 内存数据，最后删除设备
     */
    suspend fun handleBleRemoteDeleteEffect(context: Context, addrs: List<String>) {
        // Addresses without repository info are skipped for cleanup but still passed to
        // deleteBleRemoteDevices below, where deleteSingle reports them as failed.
        val devices = addrs.mapNotNull { addr ->
            BleRemoteDeviceRepository.getBleRemoteDeviceInfo(addr)
        }
        devices.forEach { device ->
            val localFunction = getLocalFunc(device.deviceid, device.uiid)
            localFunction.clearLocalData(device.deviceid)
            // Removed right after clearing so the cache does not keep an instance for a device
            // being deleted.
            localFuncCache.remove(device.deviceid)
            // 清理 Matter Bridge 子设备
            withContext(Dispatchers.IO) {
                // Looked up on the IO dispatcher; when the service is absent, only an error is
                // logged and deletion still continues.
                val service = ServiceHub.getInstance(context).getMatterBridgeService()
                if (service != null) {
                    CoroutineScopeUtils.launchWithAwaitResult(this) { promise ->
                        service.handleDeviceDeletedEffect(device.deviceid, promise)
                    }
                } else {
                    Logger.e(TAG, "设备离网时清理 Matter Bridge 副作用，matterBridgeService 为 null")
                }
            }
        }
        // Receives the full input list, and its failed-address result is discarded here.
        deleteBleRemoteDevices(addrs, context)
    }

    /**
     * 删除 BLE 遥控器（本地删除模式，逐个执行 deleteSingle）
     *
     * 返回删除失败的地址列表，有任一删除成功时发布设备列表变更事件
     */
    suspend fun deleteBleRemoteDevices(addrs: List<String>, context: Context): List<String> {
        val failedAddrs = mutableListOf<String>()
        for (addr in addrs) {
            if (!deleteSingle(addr, context)) {
                failedAddrs.add(addr)
            }
        }
        // For example, addrs [a, b, c] with b failing gives successes [a, c] and one event. A
        // duplicated address fails on its second pass because its info is already removed, so all
        // of its copies are filtered out.
        val successAddrs = addrs.filter { it !in failedAddrs }
        if (successAddrs.isNotEmpty()) {
            RemoteWsEventBus.publish(RemoteWsEventBus.RemoteEvent.DeviceListChanged("device_deleted"))
        }
        return failedAddrs
    }

    /**
     * 删除 BLE 遥控器（直接 API 调用模式，DELETE /v2/d/gateway/sub-device）
     *
     * 流程：handleBleRemoteDeleteEffect → API 调用，API 返回失败时本地执行 deleteSingle
     */
    suspend fun deleteBleRemoteDevicesViaApi(addrs: List<String>, context: Context): List<String> {
        val failedAddrs = mutableListOf<String>()
        for (addr in addrs) {
            val device = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(addr)
            if (device == null) {
                Logger.w(TAG, "deleteBleRemoteDevicesViaApi: device not found: $addr")
                failedAddrs.add(addr)
                continue
            }
            // 清理本地缓存和 Matter 附属
            handleBleRemoteDeleteEffect(context, listOf(addr))
            // 调用删除 API
            try {
                // The deviceid is inserted into the query string as is.
                val url = "/v2/d/gateway/sub-device?deviceid=${device.deviceid}"
                val response = GatewayApiHelper.callReportApi(url, null, "DELETE")
                // A non-String response throws here and is handled by the catch below.
                val result = Gson().fromJson(response as String, DeleteSubDevicesResponse::class.java)
                // An error of 0 means the gateway accepted the delete, so the address stays out of
                // the failed list.
                if (result != null && result.error == 0) {
                    continue
                }
                // API 失败时本地直接清理
                if (!deleteSingle(addr, context)) {
                    failedAddrs.add(addr)
                }
                Logger.w(TAG, "deleteBleRemoteDevicesViaApi: API 失败 deviceid=${device.deviceid} error=${result?.error}")
            } catch (e: Exception) {
                // Only logged; the address is not added to the failed list.
                Logger.e(TAG, "deleteBleRemoteDevicesViaApi: API 异常 deviceid=${device.deviceid},message=${e.message}")
            }
        }
        val successAddrs = addrs.filter { it !in failedAddrs }
        if (successAddrs.isNotEmpty()) {
            RemoteWsEventBus.publish(RemoteWsEventBus.RemoteEvent.DeviceListChanged("device_deleted"))
        }
        return failedAddrs
    }

    /**
     * 单个删除：删除设备 → 移除状态 → 清 BleRemoteDeviceRepository → 从 screen list 移除
     */
    private suspend fun deleteSingle(addr: String, context: Context): Boolean {
        // The device is resolved from the address before every removal, because the steps below
        // need its deviceid.
        val device = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(addr)
        if (device == null) {
            Logger.w(TAG, "device not found: $addr")
            return false
        }
        // 1. 从设备列表删除
        DeviceRepository.getInstance(context).deleteDeviceById(device.deviceid)
        // 2. 从 DeviceStatusManager 移除状态
        DeviceStatusManager.removeDevice(device.deviceid)
        // 3. 清除 BleRemoteDeviceRepository 数据
        BleRemoteDeviceRepository.removeBleRemoteDeviceInfo(device.addr)
        // 3.5 从所有 screen list 中移除该设备
        removeDeviceFormScreenList(device.deviceid)
        Logger.d(TAG, "deleted BLE device: addr=$addr, deviceid=${device.deviceid}")
        return true
    }

    /**
     * 从所有 screen list 中移除设备，并上报 WebSocket
     */
    private suspend fun removeDeviceFormScreenList(deviceId: String) {
        // A null result skips the WebSocket report entirely.
        val updatedScreenPages = PannelsRepository.removeItemFormAllScreenList(deviceId) ?: return
        try {
            // If no WebSocket service is available, the screen-list change is applied locally but
            // never reported.
            val wsService = ServiceManager.webSocketService ?: return
            wsService.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                updatedScreenPages.mapValues { it.value }
            )
        } catch (e: Exception) {
            // A report failure is only logged, so deleteSingle still returns true.
            Logger.e(TAG, "reportDeviceMessage failed for deviceId=$deviceId")
        }
    }

}
