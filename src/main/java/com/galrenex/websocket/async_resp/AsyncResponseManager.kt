/*
 * Holds at most one pending asynchronous report per device and protocol, then sends it.
 * registerPendingRequest stores the sequence with a timeout task on one daemon scheduler thread,
 * which drops the entry when it fires. resolvePendingRequest removes the entry, cancels its timer
 * and reports the merged parameters through the web socket service.
 */
package com.galrenex.websocket.async_resp

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 管理堵塞中的异步上报的事件
 * 控制上报超时、上报
 */
object AsyncResponseManager {
    private const val TAG = "AsyncResponseManager"

    // 用于记录待处理的异步上报，键为 deviceId_requestProtocol
    private val pendingRequests = ConcurrentHashMap<String, PendingRequest>()

    // 定时器
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "AsyncResponseStore-Scheduler").apply { isDaemon = true }
    }

    private data class PendingRequest(
        val timeoutFuture: ScheduledFuture<*>,
        val sequence: String
    )

    /**
     * 注册一个异步上报的任务，设置超时任务
     *
     * @param deviceId           设备 ID
     * @param requestProtocol    请求协议
     * @param sequence           异步上报的消息序列号
     * @param timeout            超时时间，单位毫秒，默认为 60 * 1000 毫秒
     */
    fun registerPendingRequest(
        deviceId: String,
        requestProtocol: String,
        sequence: String,
        timeout: Long = 60 * 1000
    ) {
        /**
         * For example, device "d1" and protocol "p" give key "d1_p".
         */
        val key = "${deviceId}_$requestProtocol"

        // 创建超时任务
        val timeoutFuture = scheduler.schedule({
            Logger.d(TAG, "异步响应任务 $key 等待超时，清理定时器")
            // 只移除当前任务的记录
            pendingRequests.remove(key)
        }, timeout, TimeUnit.MILLISECONDS)

        /**
         * The stored entry is overwritten, and the earlier timeout task is cancelled.
         */
        pendingRequests.put(key, PendingRequest(timeoutFuture, sequence))?.timeoutFuture?.cancel(false)
    }

    /**
     * 异步响应事件的响应结果
     *
     * @param deviceId         设备 ID
     * @param requestProtocol  请求协议
     * @param responseParams   响应参数
     */
    suspend fun resolvePendingRequest(
        deviceId: String,
        requestProtocol: String,
        responseParams: Map<String, Any?>,
    ): Boolean {
        val key = "${deviceId}_$requestProtocol"
        return try {
            // Removing the entry makes resolution one-shot: a repeat call, or one after the
            // timeout, finds nothing and returns false.
            val pendingRequest = pendingRequests.remove(key)
                ?: error("找不到对应的异步响应任务 $key")

            // Cancelling stops the timer from later removing a newer entry registered under the
            // same key.
            pendingRequest.timeoutFuture.cancel(true)

            // 组装响应参数
            val params = buildMap {
                // ASYN_RESP goes in first, so a same-named key in responseParams replaces it; a
                // non-numeric sequence makes toLong throw, giving false.
                put(
                    "ASYN_RESP", mapOf(
                        "sequence" to pendingRequest.sequence.toLong()
                    )
                )
                putAll(responseParams)
            }

            // With no service the response is null, the check below fails, and the result is
            // false.
            val response = ServiceManager.webSocketService?.reportDeviceMessage(
                deviceId,
                IWebSocketService.ReportType.Update,
                params
            )

            // Only an error field equal to 0 counts as success.
            if (response?.getInt("error") == 0) {
                Logger.d(
                    TAG,
                    "异步响应任务 $${key} 响应成功, sequence=${pendingRequest.sequence}"
                )
                true
            } else {
                error("上报失败，error 不为 0")
            }

        } catch (e: Exception) {
            Logger.e(TAG, "consumeAsyncRespTask 异步响应任务 $key 响应失败：$e")
            false
        }
    }
}
