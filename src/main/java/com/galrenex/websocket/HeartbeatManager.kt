/*
 * Keeps a WebSocket alive by running a coroutine loop that, while WebSocketManager reports a
 * connection, waits 80% of intervalSec, sends a ping and waits up to PONG_TIMEOUT_MS for
 * receivePong to complete a shared CompletableDeferred. A missed pong gets one immediate retry,
 * and two misses in a row report missPong to WebSocketManager and end the loop. start, stop and
 * cleanup share heartbeatJob, isRunning and pongDeferred, and cleanup also cancels the scope.
 */
package com.galrenex.websocket

import android.util.Log
import com.galrenex.common.log.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 心跳管理器
 * 负责定期发送心跳包保持WebSocket连接
 * 心跳间隔为配置值的80%
 */
class HeartbeatManager(
    private val intervalSec: Int = 145
) {
    
    companion object {
        const val TAG = "HeartbeatManager"

        private const val PONG_TIMEOUT_MS = 10000L
    }
    
    /**
     * SupervisorJob keeps a failing child from cancelling the scope, so start can launch again
     * after a loop ends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var heartbeatJob: Job? = null
    /**
     * Guards start against a second loop; only stop and cleanup reset it.
     */
    @Volatile private var isRunning = false
    
    /** 等待pong响应的Deferred，收到pong时完成，心跳发送结束后重置 */
    @Volatile private var pongDeferred: CompletableDeferred<Unit>? = null

    interface HeartbeatFailListener {
        fun missPong()
    }
    
    /**
     * 启动心跳
     */
    fun start() {
        if (isRunning) {
            Log.d(TAG, "心跳任务已在运行中")
            return
        }
        
        // 取消之前的心跳任务
        heartbeatJob?.cancel()
        
        isRunning = true
        
        heartbeatJob = scope.launch {
            // 心跳间隔为配置的80%
            val startDelay = (intervalSec * 1000L * 0.8).toLong()
            
            Logger.d(TAG, "心跳任务已启动，间隔: ${intervalSec * 0.8}s")
            
            // The connection is checked before and after the long delay, so a socket that drops
            // while the loop is waiting stops it without sending a ping.
            while (isActive) {
                try {
                    // 检查WebSocket是否已连接
                    if (!WebSocketManager.isConnected()) {
                        Logger.d(TAG, "WebSocket未连接，停止心跳")
                        stop()
                        break
                    }
                    
                    // 等待心跳间隔
                    delay(startDelay)
                    
                    // 再次检查连接状态
                    if (!WebSocketManager.isConnected()) {
                        Logger.d(TAG, "WebSocket未连接，停止心跳")
                        stop()
                        break
                    }
//                    重试
                    if (!sendHeartbeatWithTimeout()) {
                        Logger.d(TAG, "第一次未收到pong，重试一次")
                        if (!WebSocketManager.isConnected()) {
                            Logger.d(TAG, "WebSocket未连接，停止心跳")
                            stop()
                            break
                        }
                        if (!sendHeartbeatWithTimeout()) {
                            Logger.d(TAG, "第二次未收到pong，判定连接断开")
                            WebSocketManager.missPong()
                            break
                        }
                    }
                    
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // 协程被取消，正常退出
                    Logger.e(TAG, "协程取消 $e")
                    break
                } catch (e: Exception) {
                    // Other failures pause 5 s, then the loop restarts from the connection check.
                    Logger.e(TAG, "心跳发送异常 $e")
                    // 发生异常后，等待一段时间再继续
                    delay(5000)
                }
            }
        }
    }
    
    /**
     * 停止心跳
     */
    fun stop() {
        heartbeatJob?.cancel()
        heartbeatJob = null
        isRunning = false
        // Cancelling the pending deferred ends any await still in progress.
        pongDeferred?.cancel()
        pongDeferred = null
        Logger.d(TAG, "心跳任务已停止")
    }

    /**
     * 收到pong时调用，唤醒等待pong的协程
     */
    fun receivePong() {
        Logger.d(TAG, "收到pong")
        // Does nothing if no ping is pending, so a pong that arrives after the timeout has cleared
        // pongDeferred is ignored.
        pongDeferred?.complete(Unit)
    }

    /**
     * 发送心跳包并等待pong响应（使用 withTimeout 协程超时）
     * @return true=收到pong, false=超时或发送失败
     */
    private suspend fun sendHeartbeatWithTimeout(): Boolean {
        // A fresh deferred per ping means a pong already received cannot satisfy a later wait.
        val deferred = CompletableDeferred<Unit>()
        pongDeferred = deferred

        try {
            if (!WebSocketManager.sendPing()) {
                Logger.e(TAG, "心跳发送失败（socket不可用）")
                return false
            }

            Log.d(TAG, "心跳已发送，等待pong...")
            // 超时等待pong
            withTimeout(PONG_TIMEOUT_MS) {
                deferred.await()
            }
            return true
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Logger.d(TAG, "等待pong超时（${PONG_TIMEOUT_MS}ms）")
            return false
        } finally {
            // Cleared on success, failure and exceptions alike.
            pongDeferred = null
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        stop()
        // Once the scope is cancelled, a later start launches a job that never runs its body.
        scope.cancel()
        Logger.d(TAG, "心跳管理器已清理")
    }
    
}
