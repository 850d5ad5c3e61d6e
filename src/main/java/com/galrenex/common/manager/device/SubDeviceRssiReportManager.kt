/*
 * Reports a sub-device's RSSI status value to the server over the WebSocket service, repeating for
 * a limited time, with one coroutine per device. startReportDuration cancels any earlier job for
 * the device. It then launches a loop on an IO supervisor scope that calls reportRssi at each
 * interval, and records the job in deviceReportJobs. reportRssi reads the value from
 * DeviceStatusManager and sends it only when it differs from the copy cached in lastReportedRssi.
 * The clear methods cancel jobs and drop the caches. destroy also cancels the scope, after which
 * newly launched jobs start cancelled.
 */
package com.galrenex.common.manager.device

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * 子设备RSSI上报管理器
 * 负责管理子设备RSSI信号强度的上报逻辑
 */
object SubDeviceRssiReportManager {
    
    private const val TAG = "SubDeviceRssiReportManager"

    private const val MS = 1000L
    
    // 管理器内部协程作用域
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    // 设备ID -> 上报任务Job映射
    private val deviceReportJobs = ConcurrentHashMap<String, Job>()
    
    // 缓存上次上报的RSSI值，避免重复上报
    private val lastReportedRssi = ConcurrentHashMap<String, Any?>()
    
    /**
     * 开始RSSI上报
     * @param deviceId 设备ID
     * @param active 上报总时长 (秒)
     * @param duration 上报间隔 (秒)
     */
    fun startReportDuration(deviceId: String, active: Int, duration: Int) {
        Logger.d(TAG, "开始RSSI上报 - deviceId: $deviceId, active: $active, duration: $duration")
        
        // 清除之前的任务
        clearReportDuration(deviceId)
        
        // 启动新的上报任务
        val job = managerScope.launch {
            try {
                // The Int seconds are multiplied by a Long, giving Long milliseconds. For example,
                // active=30 and duration=5 give 30000 and 5000.
                val totalDuration = active * MS // 转换为毫秒
                val interval = duration * MS // 转换为毫秒
                
                Logger.d(TAG, "开始RSSI定时上报 - deviceId: $deviceId, 总时长: ${totalDuration}ms, 间隔: ${interval}ms")
                
                var elapsed = 0L
                // The first report runs at once, before any delay. With 30000/5000, reports run at
                // 0, 5, 10, 15, 20 and 25 s, which is six in total.
                while (elapsed < totalDuration && isActive) {
                    // 上报RSSI - 每次都检查值是否有变化
                    reportRssi(deviceId)
                    
                    // 等待到下一次上报
                    delay(interval)
                    // Only the delays are counted, not the time spent inside reportRssi, so the
                    // real run can last longer than totalDuration.
                    elapsed += interval
                }
                
                Logger.d(TAG, "RSSI上报任务完成 - deviceId: $deviceId")
                
            } catch (e: CancellationException) {
                Logger.d(TAG, "RSSI上报任务被取消 - deviceId: $deviceId")
                // Cancellation that surfaces from delay arrives here; rethrowing it lets the job
                // finish as cancelled.
                throw e // 重新抛出以正确处理协程取消
            } catch (e: Exception) {
                Logger.e(TAG, "RSSI上报任务异常 - deviceId: $deviceId, error: ${e.message}")
            } finally {
                // 清理资源
                if (deviceReportJobs.remove(deviceId, coroutineContext.job)) {
                    // The cache is dropped only if the map still points this device at this same
                    // job, so a newer job started for the device keeps its entry and cache.
                    lastReportedRssi.remove(deviceId)
                }
            }
        }
        
        // Any previous entry for the device was already cancelled and removed by
        // clearReportDuration above.
        deviceReportJobs[deviceId] = job
    }
    
    /**
     * 执行RSSI上报
     */
    private suspend fun reportRssi(deviceId: String) {
        try {
            // 获取当前RSSI值
            val rssiValue = DeviceStatusManager.getStatusProperty(deviceId, "subDevRssi")
            
            // 如果没有RSSI值，不上报
            if (rssiValue == null) {
                Logger.w(TAG, "设备RSSI值为空，跳过上报 - deviceId: $deviceId")
                return
            }
            
            // 检查是否与上次上报的值相同，避免重复上报
            val lastRssi = lastReportedRssi[deviceId]
            // The check uses equals. The first tick for a device always sends, because the cache
            // has no entry and rssiValue is non-null.
            if (lastRssi != rssiValue) {
                Logger.d(TAG, "上报RSSI - deviceId: $deviceId, rssi: $rssiValue (上次: $lastRssi)")
                
                // 构建属性Map
                val properties = mapOf("subDevRssi" to rssiValue)
                
                // 上报到服务器
                val webSocketService = ServiceManager.webSocketService
                if (webSocketService == null) {
                    Logger.w(TAG, "WebSocket服务未初始化，无法上报RSSI - deviceId: $deviceId")
                    // Returning before the cache update leaves the value unrecorded, so the next
                    // tick tries again.
                    return
                }
                val response = webSocketService.reportDeviceMessage(
                    deviceId,
                    IWebSocketService.ReportType.Update,
                    properties
                )
                
                // The cache is updated only after the call returns without throwing; a thrown
                // failure goes to the catch below and is retried on the next tick.
                Logger.d(TAG, "RSSI上报响应 - deviceId: $deviceId, response: $response")
                
                // 更新缓存
                lastReportedRssi[deviceId] = rssiValue
            } else {
                Logger.d(TAG, "RSSI值未变化，跳过上报 - deviceId: $deviceId, rssi: $rssiValue")
            }
            
        } catch (e: Exception) {
            // The exception is swallowed so that one failed tick does not end the report loop.
            Logger.e(TAG, "上报RSSI失败 - deviceId: $deviceId, error: ${e.message}")
        }
    }
    
    /**
     * 清除指定设备的RSSI上报任务
     */
    fun clearReportDuration(deviceId: String) {
        Logger.d(TAG, "清除RSSI上报任务 - deviceId: $deviceId")
        
        // 取消上报任务
        deviceReportJobs[deviceId]?.let { job ->
            if (job.isActive) {
                job.cancel()
            }
            // The entry is removed whether or not the job was still running, so finished jobs
            // leave no stale key.
            deviceReportJobs.remove(deviceId)
        }
        
        // 清除缓存
        lastReportedRssi.remove(deviceId)
    }
    
    /**
     * 清除所有RSSI上报任务
     */
    fun clearAllReportDuration() {
        Logger.d(TAG, "清除所有RSSI上报任务")
        
        // 取消所有任务
        deviceReportJobs.values.forEach { job ->
            if (job.isActive) {
                job.cancel()
            }
        }
        
        // 清空所有数据
        deviceReportJobs.clear()
        lastReportedRssi.clear()
    }
    
    /**
     * 销毁管理器
     */
    fun destroy() {
        Logger.d(TAG, "销毁SubDeviceRssiReportManager")
        clearAllReportDuration()
        // Once the scope is cancelled, this object cannot start reporting again.
        managerScope.cancel()
    }
}
