/*
 * Waits for the Bluetooth adapter to turn off. It checks the adapter every 500 ms, at most 10
 * times, and stops early once the adapter is off. It then resumes the given continuation with true
 * if the adapter is off and false if it is still on.
 */
package com.galrenex.common.ble.provider

import android.bluetooth.BluetoothAdapter
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlin.coroutines.resume

internal class DisableBluetoothWaiter(
    private val bleAdapter: BluetoothAdapter,
    private val continuation: CancellableContinuation<Boolean>
) {
    /**
     * 每 500ms 检测一次, 最长时间
     */
    private val maxWaitTime = 5000L

    /**
     * 每次检测间隔时间
     */
    private val checkInterval = 500L

    /**
     * 循环次数, 5s => 10次
     */
    private val loopTime: Int = (maxWaitTime / checkInterval).toInt()

    /**
     * 停止检测
     */
    private val stopCheck: Boolean
        get() = !bleAdapter.isEnabled

    suspend fun execute() {
        for (i in 0 until loopTime) {
            if (bleAdapter.isEnabled) {
                delay(checkInterval)
            } else  {
                break
            }
        }
        // The state is read again here, so a change during the last delay, about 5 s in, still
        // counts. Execute runs once per waiter, since a continuation can be resumed only once.
        continuation.resume(stopCheck)
    }
}
