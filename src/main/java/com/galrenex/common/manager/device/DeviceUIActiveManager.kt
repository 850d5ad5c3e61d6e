/*
 * Tracks which devices are in UI Active mode by keeping one timer job per device ID in a
 * concurrent map. A device counts as active while its entry is present. A new start cancels and
 * replaces the earlier timer, and the entry removes itself when the duration ends.
 * handleUIActiveParams starts the timer, reports the state over the web socket service, then hands
 * the device to its protocol.
 */
package com.galrenex.common.manager.device

import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

object DeviceUIActiveManager {
    private const val TAG = "DeviceUIActiveManager"
    internal val activeDeviceIdMap: ConcurrentHashMap<String, Job> = ConcurrentHashMap()
    /**
     * SupervisorJob keeps a failed or cancelled timer from cancelling the other timers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun isDeviceUIActive(deviceId: String): Boolean{
        return activeDeviceIdMap.containsKey(deviceId)
    }

    /**
     * 处理iotUI指令
     * */
    fun startDeviceUIActive(deviceId: String, duration: Number) {
        Logger.d(TAG, "设备 $deviceId 进入 UI Active，持续时间：$duration 秒")
        // Cancels any running timer, so the new duration counts from now.
        activeDeviceIdMap[deviceId]?.cancel()
        activeDeviceIdMap[deviceId] = scope.launch {
            // Duration is in seconds and truncated to an int, e.g. 2.7 becomes 2000 ms.
            delay(duration.toInt() * 1000L)
            activeDeviceIdMap.remove(deviceId)
            Logger.d(TAG, "设备 $deviceId UI Active 状态结束")
        }
    }

    /**
     * 上报设备 UI Active 状态
     * */
    suspend fun reportActiveStatus(device: DeviceEntity) {
        val protocol = UIIDCommonConfig.createProtocol(device.uiId)
        // Only protocols that implement ActiveFunction report, and empty params send nothing.
        if (protocol is ActiveFunction) {
            val params = protocol.getActiveReportParams(device.deviceId)
            if (params.isNotEmpty()) {
                ServiceManager.webSocketService?.reportDeviceMessage(device.deviceId, IWebSocketService.ReportType.Update, params)
            }
        }
    }

    /**
     * 处理 uiActive 参数
     * */
    suspend fun handleUIActiveParams(context: Context, device: DeviceEntity, params: JSONObject) {
        // getInt throws if uiActive is missing or cannot be read as an int.
        val duration = params.getInt("uiActive")
        startDeviceUIActive(device.deviceId, duration)
        
        // 先上报状态
        reportActiveStatus(device)
        
        // 交由设备协议处理 UI Active
        (UIIDCommonConfig.createProtocol(device.uiId) as ActiveFunction).handleDeviceUIActive(context, device.deviceId)
    }

    fun cancelDeviceUIActive(deviceId: String) {
        activeDeviceIdMap[deviceId]?.cancel()
        // Removes the entry at once, because a cancelled job never reaches its own remove call.
        activeDeviceIdMap.remove(deviceId)
    }
}
