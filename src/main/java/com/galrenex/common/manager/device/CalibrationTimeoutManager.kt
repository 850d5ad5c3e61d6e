/*
 * Keeps one pending timeout per device ID: startTimer replaces any earlier timer, and firing or
 * cancelTimer drops the map entry.
 */
package com.galrenex.common.manager.device

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 校准超时管理器
 *
 * 统一管理校准超时定时器，避免超时回调累积
 */
object CalibrationTimeoutManager {

    /**
     * SupervisorJob keeps one failing callback from cancelling the other devices' timers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val jobs = ConcurrentHashMap<String, Job>()

    /**
     * 启动超时定时器
     *
     * @param deviceId 设备 ID
     * @param timeoutMs 超时时间（毫秒）
     * @param onTimeout 超时回调
     */
    fun startTimer(deviceId: String, timeoutMs: Long, onTimeout: suspend () -> Unit) {
        // 取消现有定时器
        cancelTimer(deviceId)

        // 启动新定时器
        val job = scope.launch {
            delay(timeoutMs)
            // Removed before onTimeout runs, so a callback that calls startTimer for the same ID
            // does not cancel its own job.
            jobs.remove(deviceId)
            onTimeout()
        }

        jobs[deviceId] = job
    }

    /**
     * 取消超时定时器
     *
     * @param deviceId 设备 ID
     */
    fun cancelTimer(deviceId: String) {
        jobs.remove(deviceId)?.cancel()
    }
}
