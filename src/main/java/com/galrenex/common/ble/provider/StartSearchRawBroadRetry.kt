/*
 * Restarts raw advertisement search for one company id. It clears the manager's scanning flag,
 * stops the advertisement scan, waits one second and then calls startSearchRawBroad with the same
 * raw listener.
 */
package com.galrenex.common.ble.provider

import android.util.Log
import kotlinx.coroutines.delay

internal class StartSearchRawBroadRetry(
    private val manager: BleManager,
    private val companyId: Int,
    private val rawAdvListenerCallBack: BleManager.RawAdvListenerCallBack
) {
    suspend fun execute() {
        manager.bleAdvScanning = false
        manager.stopScanAdv()
        Log.i("CkBleManager", "postDelayed stopScanAdv time")
        // The delay suspends the coroutine, and a cancellation during it means the raw search is
        // not restarted.
        delay(1000)
        manager.startSearchRawBroad(companyId, rawAdvListenerCallBack)
    }
}
