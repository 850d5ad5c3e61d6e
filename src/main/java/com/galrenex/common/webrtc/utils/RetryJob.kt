/*
 * Runs a suspend task once at construction, then repeats it a fixed count after fixed pauses,
 * until cancelled.
 */
package com.galrenex.common.webrtc.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RetryJob(private val options: RetryOptions, private val task: suspend () -> Unit) {

    private var mJob: Job? = null

    init {

        mJob = CoroutineScope(Dispatchers.Default).launch {

            task.invoke()
            // 固定次数的延迟
            for (i in 0 until options.retryTime) {
                // With the defaults, the task runs four times, each run starting about 10 seconds
                // after the previous one finishes.
                delay(options.retryDuring)
                task.invoke()
            }

        }
    }

    fun cancel() {
        mJob?.cancel()
    }

    data class RetryOptions(
        val retryTime: Int = 3,
        val retryDuring: Long = 10000
    )
}
