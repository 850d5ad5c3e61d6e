/*
 * Waits for the Bluetooth adapter to turn on. It checks the adapter every 500 ms, at most 10
 * times, and returns without any delay if the adapter is already on. It then resumes the
 * continuation with true if the adapter is on and false otherwise.
 */
package com.galrenex.common.ble.provider

import android.bluetooth.BluetoothAdapter
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlin.coroutines.resume

/**
 * 等待 Bluetooth 状态改变
 */
internal class EnableBluetoothWaiter(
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
        get() = bleAdapter.isEnabled

    suspend fun execute() {
        for (i in 0 until loopTime) {
            if (bleAdapter.isEnabled) {
                break
            } else  {
                delay(checkInterval)
            }
        }
        // The state is read again after the loop, so the adapter turning on during the final 500
        // ms delay still yields true.
        continuation.resume(stopCheck)
    }
}
