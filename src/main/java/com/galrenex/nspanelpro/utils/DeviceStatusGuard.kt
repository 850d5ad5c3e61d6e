/*
 * Pauses a device-status flow while the user is controlling a device or while a status-report
 * block is running, then resumes it once both are over. `wrap` combines the two flag flows with
 * `transformLatest`, so any flag change cancels the current inner collection and picks a new
 * branch. `handleReportStatus` raises the awaiting flag and runs the block on
 * `Dispatchers.Default` under a timeout. Only the newest call, identified by `generation`, may
 * lower the flag again. `startControlling` and `endControlling` set the other flag directly.
 */
package com.galrenex.nspanelpro.utils

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest

/**
 * `controlTimeoutMillis` bounds each block in `handleReportStatus`; past it the block is cancelled
 * and the awaiting flag can be released.
 */
class DeviceStatusGuard(
    private val controlTimeoutMillis: Long = 10_000L
) {
    companion object {
        private const val TAG = "DeviceStatusGuard"

    }
    /**
     * Holds only the latest report job; each new `handleReportStatus` call cancels the previous
     * one first.
     */
    private var controlJob: Job? = null
    /**
     * Counts `handleReportStatus` calls. For example, call A captures 1 and call B captures 2 and
     * cancels A; A's `finally` sees 1 != 2 and leaves awaiting true for B.
     */
    @Volatile
    private var generation = 0

    private val _isAwaiting = MutableStateFlow(false)
    private val _isControlling = MutableStateFlow(false)

    private val isAwaitingStateFlow = _isAwaiting.asStateFlow()
    private val isControllingStateFlow = _isControlling.asStateFlow()

    private fun cancelControlJob() {
        controlJob?.cancel()
        controlJob = null
    }

    fun startControlling() {
        if (!_isControlling.value) {
            _isControlling.value = true
        }  //开始控制
    }

    fun endControlling() { // 停止控制
        if (_isControlling.value) _isControlling.value = false
    }

    fun <T> handleReportStatus(block: suspend () -> T) {
        val currentGeneration = ++generation
        cancelControlJob()

        if (!_isAwaiting.value) _isAwaiting.value = true

        controlJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                withTimeout(controlTimeoutMillis) {
                    block()
                }
            } catch (e: TimeoutCancellationException) {
                Log.i(TAG,"控制超时，block 被主动取消")
            } catch (e: CancellationException) {
                Log.i(TAG,"job关闭，block 主动取消")
            } catch (e: Exception) {
                Log.e(TAG,"block 执行异常", e)
            } finally {
                Log.i(TAG,"设备控制请求结束")

                // Reached after success, timeout, cancellation or error alike, so the flag is
                // released however the block ends.
                if (currentGeneration == generation && _isAwaiting.value) {
                    // 是当前任务，允许恢复 Flow 监听
                    Log.i(TAG, "控制设备状态完毕")
                    _isAwaiting.value = false
                }
            }
        }
    }

    /**
     * A null source yields an empty flow with no gating at all.
     */
    fun <T> wrap(source: Flow<T>?): Flow<T> {
        val flow = source ?: return emptyFlow()
        return combine(isControllingStateFlow, isAwaitingStateFlow) { controlling, awaiting ->
            controlling to awaiting
        }.transformLatest { (isControlling, isAwaitingCallback) ->
            if (isControlling || isAwaitingCallback) {
                Log.i(TAG,"停止状态监听")
                // The empty flow completes at once, so nothing is emitted until a flag changes and
                // `transformLatest` restarts.
                emitAll(emptyFlow())
            } else {
                // If a flag turns true again within these 500 ms, the delay is cancelled and the
                // source is not collected.
                delay(500L)
                Log.i(TAG,"开始状态监听")
                emitAll(flow)
            }
        }
    }
}
