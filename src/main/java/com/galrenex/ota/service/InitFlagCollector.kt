/*
 * Handles each value of the init flag: when it is true, it runs an update check, restores remote
 * state after a reboot, and then cancels the given scope.
 */
package com.galrenex.ota.service

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class InitFlagCollector(private val service: OtaService, private val scope: CoroutineScope) {
    suspend operator fun invoke(initTag: Boolean) {
        Log.d("OtaService", "\u76d1\u542c\u5230\u521d\u59cb\u5316\u6807\u8bb0\u4f4d\u53d8\u5316 initTag=$initTag")
        if (initTag) {
            service.performCheck()
            service.otaRemoteStateManager.restoreStateAfterReboot()
            // Cancelling the scope passed in by the observer stops further handling, while a false
            // value leaves it running.
            scope.cancel("\u68c0\u67e5\u66f4\u65b0\u5b8c\u6210\uff0c\u53d6\u6d88\u76d1\u542c")
        }
    }
}
