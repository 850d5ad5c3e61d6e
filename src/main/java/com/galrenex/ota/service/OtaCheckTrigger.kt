package com.galrenex.ota.service

import android.util.Log
import com.galrenex.common.ota.OtaResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * OTA 检查触发器：按需检查，并在 setupAutoCheck 之后每隔 AUTO_CHECK_INTERVAL_MS 自动检查一次
 */
class OtaCheckTrigger(
    private val service: OtaService,
    private val delegate: CheckTriggerDelegate,
    private val downloadDelegate: OtaChecker.DownloadDelegate
) {

    interface CheckTriggerDelegate {
        suspend fun onTriggerUpdateCheck(): OtaResponse?
    }

    private var autoCheckJob: Job? = null

    fun setupAutoCheck(scope: CoroutineScope) {
        // Cancelling first means a repeated setup never leaves two loops running.
        autoCheckJob?.cancel()
        autoCheckJob = scope.launch {
            while (isActive) {
                // The delay comes first, so no check runs at setup, and the first automatic check
                // comes one interval later.
                delay(AUTO_CHECK_INTERVAL_MS)
                // 下载任务恢复完成之前不自动检查
                if (downloadDelegate.isRestoreCompleted()) {
                    // A failing check is only logged, and the loop waits for the next interval.
                    runCatching { invokeUpdateCheck() }.onFailure { Log.e(TAG, "自动检查失败", it) }
                }
            }
        }
    }

    suspend fun invokeUpdateCheck(): OtaResponse? {
        Log.d(TAG, "触发检查 ${service.javaClass.simpleName}")
        return delegate.onTriggerUpdateCheck()
    }

    fun cleanup() {
        autoCheckJob?.cancel()
        autoCheckJob = null
    }

    companion object {
        private const val TAG = "OtaCheckTrigger"
        /**
         * 12 * 60 * 60 * 1000 = 43,200,000 ms, which is twelve hours.
         */
        private const val AUTO_CHECK_INTERVAL_MS = 12 * 60 * 60 * 1000L
    }
}
