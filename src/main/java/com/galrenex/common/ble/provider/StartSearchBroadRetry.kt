/*
 * Restarts advertisement search for one company id. It clears the manager's scanning flag, stops
 * the current advertisement scan, waits one second and then starts the search again with the same
 * listener.
 */
package com.galrenex.common.ble.provider

import android.util.Log
import kotlinx.coroutines.delay

internal class StartSearchBroadRetry(
    private val manager: BleManager,
    private val companyId: Int,
    private val advListenerCallBack: BleManager.AdvListenerCallBack
) {
    suspend fun execute() {
        manager.bleAdvScanning = false
        manager.stopScanAdv()
        Log.i("CkBleManager", "postDelayed stopScanAdv time")
        // The delay suspends rather than blocks, and cancelling the coroutine here skips the
        // restart.
        delay(1000)
        manager.startSearchBroad(companyId, advListenerCallBack)
    }
}
