/*
 * Cancels a WebSocket whose lifecycle never reports back within a timeout.
 * startFeedbackTimeoutMonitor launches a coroutine that sleeps for the timeout and, if no callback
 * has fired by then, cancels the socket. Each of the four final callbacks first marks the
 * lifecycle handled and stops that timer, then calls the matching abstract handle method. The
 * shared flag and job change under synchronized(this).
 */
package com.galrenex.websocket.core

import com.galrenex.common.log.Logger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

abstract class ConnectionAwareWebSocketListener : WebSocketListener() {

    /**
     * Set once by whichever comes first, a callback or the timeout.
     */
    internal val lifecycleHandled = AtomicBoolean(false)
    private var feedbackTimeoutJob: Job? = null

    /**
     * 是否已经触发长连接回调
     */
    fun isLifecycleHandled(): Boolean {
        return lifecycleHandled.get()
    }

    /**
     * 启动监听
     */
    fun startFeedbackTimeoutMonitor(scope: CoroutineScope, socket: WebSocket, timeout: Long) {
        synchronized(this) {
            if (!isLifecycleHandled()) {
                // Replaces any earlier monitor, so repeated calls leave a single timer running.
                feedbackTimeoutJob?.cancel()
                feedbackTimeoutJob = scope.launch {
                    try {
                        delay(timeout)
                        // The compareAndSet settles the race with onHandled: if a callback already
                        // set the flag, it returns false and the socket is left alone.
                        val isTimeout = lifecycleHandled.compareAndSet(false, true)
                        if (isTimeout) {
                            Logger.e(TAG, "长连接回调未触发，触发兜底重连")
                            socket.cancel()
                        } else {
                            Logger.w(TAG, "长连接回调已正常触发，不作处理")
                        }
                    } catch (e: CancellationException) {
                        Logger.w(TAG, "停止兜底超时监听")
                    } catch (e: Exception) {
                        Logger.e(TAG, "兜底超时处理异常: ${e}")
                    }
                }
            } else {
                Logger.w(TAG, "当前长连接监听已触发回调，不创建监听")
            }
        }
    }

    /**
     * 触发标记
     */
    private fun onHandled() {
        synchronized(this) {
            // The result is ignored; the flag only has to end up true, even if the timeout set it
            // first.
            lifecycleHandled.compareAndSet(false, true)
            feedbackTimeoutJob?.cancel()
            feedbackTimeoutJob = null
        }
    }

    /**
     * 标记成功/失败回调
     */
    final override fun onOpen(webSocket: WebSocket, response: Response) {
        onHandled()
        // Marking comes first so the timer is stopped before subclass code runs.
        handleOpen(webSocket, response)
    }

    final override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        onHandled()
        handleClosing(webSocket, code, reason)
    }

    final override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        onHandled()
        handleClosed(webSocket, code, reason)
    }

    final override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        onHandled()
        handleFailure(webSocket, t, response)
    }

    abstract fun handleOpen(webSocket: WebSocket, response: Response)

    abstract fun handleClosing(webSocket: WebSocket, code: Int, reason: String)

    abstract fun handleClosed(webSocket: WebSocket, code: Int, reason: String)

    abstract fun handleFailure(webSocket: WebSocket, t: Throwable, response: Response?)

    companion object {
        private const val TAG = "ConnectionAwareWebSocketListener"
    }
}
