/*
 * Runs each submitted block on the scope. The first skipCallsAfterIdle calls after an idle gap of
 * idleTimeout ms run at once. Later calls are debounced: each one cancels the pending job and
 * schedules its own block timeout ms ahead. All state is guarded by lock.
 */
package com.galrenex.common.utils

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class Debouncer(
    context: CoroutineContext = Dispatchers.IO,
    private val timeout: Long,
    private val idleTimeout: Long = Long.MAX_VALUE,
    private val skipCallsAfterIdle: Int = 10,
) : IDebouncer {
    private val scope = CoroutineScope(SupervisorJob() + context)
    private var debounceJob: Job? = null
    private var remainingImmediateCalls: Int = skipCallsAfterIdle
    private val lock = Any()
    private var lastInvokeTime: Long = 0

    override fun invoke(block: suspend () -> Unit) {
        synchronized(lock) {
            debounceJob?.cancel()

            val currentTime = SystemClock.elapsedRealtime()

            // 重置计数
            if (currentTime - lastInvokeTime >= idleTimeout) {
                remainingImmediateCalls = skipCallsAfterIdle
            }

            lastInvokeTime = currentTime

            if (remainingImmediateCalls <= 0) {
                debounceJob = scope.launch {
                    delay(timeout)
                    block()
                }
            } else {
                // Immediate launches are not kept in debounceJob, so neither cancel nor later
                // calls stop them.
                remainingImmediateCalls--
                scope.launch {
                    block()
                }
            }
        }
    }

    override fun cancel() {
        synchronized(lock) {
            debounceJob?.cancel()
        }
    }
}
