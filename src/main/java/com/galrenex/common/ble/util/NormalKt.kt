/*
 * Runs a suspend block over and over in a new coroutine scope until clearInterval cancels its Job.
 */
@file:JvmName("NormalKt")

package com.galrenex.common.ble.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun setInterval(delayMillis: Long = 0, intervalMillis: Long, context: CoroutineContext = Dispatchers.Default, block: suspend () -> Unit): Job {
    return CoroutineScope(context).launch {
        delay(delayMillis)
        while (isActive) {
            block()
            // The pause starts after block returns, so a 100 ms block with intervalMillis 1000
            // repeats about every 1100 ms.
            delay(intervalMillis)
        }
    }
}

fun clearInterval(job: Job?) {
    job
        ?.cancel()

}
