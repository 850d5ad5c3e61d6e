/*
 * Tracks whether device tags still need uploading, as a boolean flag stored through
 * SecureConfigManager, and uploads them on demand. markPending sets the flag. flush checks the
 * flag, reads the current panel entity, sends its tags with retries, and clears the flag only when
 * the server answers with code 0. Both calls share one Mutex, so a mark cannot interleave with a
 * flush in progress.
 */
package com.galrenex.localweb.web.report

import com.galrenex.common.api.UpdateDeviceTagsRequest
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.localweb.LocalWebModule
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 设备 tags 上报的待办调度器。调 [markPending] 标记待上报；
 * 调 [flush] 立即上报。flush 失败会保留标记，下次调用时再重试。
 */
object TagsReportManager {
    private const val TAG = "LocalWebModule"
    private const val KEY_PENDING = "LOCAL_WEB_PENDING_TAGS_REPORT"

    /**
     * Kotlin's Mutex is not reentrant, so isPending and clearPending take no lock and are called
     * only from inside flush's withLock; calling markPending from within flush would suspend
     * forever.
     */
    private val lock = Mutex()

    /** 标记有待上报的 tags */
    suspend fun markPending() = lock.withLock {
        SecureConfigManager.putBoolean(KEY_PENDING, true)
        Logger.d(TAG, "TagsReportManager markPending: 标记待上报 tags")
    }

    private fun isPending(): Boolean =
        SecureConfigManager.getBoolean(KEY_PENDING, false)

    private fun clearPending() {
        SecureConfigManager.putBoolean(KEY_PENDING, false)
    }

    /**
     * 若有待上报 tags，调用 UpdateDeviceTagsRequest 上报，最多尝试 [maxRetry] 次，
     * 两次尝试之间等待 [retryDelayMs] 毫秒。
     * - 成功：清除标记 并返回 true
     * - 全部失败：保留标记 让下次调用再尝试，并返回 false
     */
    suspend fun flush(maxRetry: Int = 3, retryDelayMs: Long = 2000L): Boolean {
        // Builds where is278 is false report success without touching the flag, so any pending
        // mark is kept.
        if (!VersionUtils.is278()){
            return true
        }
        return lock.withLock {
            if (!isPending()) {
                Logger.d(TAG, "TagsReportManager flush: 没有待上报的 tags 数据")
                return@withLock true
            }
            // Tags are read from the panel entity at flush time, not captured by markPending, so
            // the latest stored tags are sent.
            val panelEntity = DeviceRepository.getInstance(LocalWebModule.requireContext()).getPanelEntity()
                ?: run {
                    Logger.d(TAG, "TagsReportManager flush: panelEntity 为空，保留标记，等待下次重试")
                    return@withLock false
                }
            // A maxRetry of zero or less runs no attempt and falls through to false, keeping the
            // flag.
            repeat(maxRetry) { attempt ->
                try {
                    val client = HttpClient.getInstance()
                    val req = UpdateDeviceTagsRequest(
                        LocalWebModule.requireContext(),
                        deviceid = panelEntity.deviceId,
                        tags = panelEntity.tags.orEmpty()
                    )
                    val res = client.execute(req)
                    Logger.d(TAG, "TagsReportManager flush: 上报 ${res.getOrNull()}")
                    // A failed result (getOrNull is null) or any non-zero code falls through to
                    // the next attempt.
                    if (res.getOrNull()?.code == 0) {
                        Logger.d(TAG, "TagsReportManager flush: 上报成功，清除标记 ")
                        clearPending()
                        return@withLock true
                    }
                    Logger.d(
                        TAG,
                        "TagsReportManager flush: 上报失败 attempt=${attempt + 1}/$maxRetry res=$res"
                    )
                } catch (e: Exception) {
                    Logger.d(
                        TAG,
                        "TagsReportManager flush: 上报异常 attempt=${attempt + 1}/$maxRetry $e"
                    )
                }
                // With the defaults of 3 and 2000, waits follow attempts 1 and 2 only, up to 4000
                // ms in total, all while the lock is held.
                if (attempt < maxRetry - 1) delay(retryDelayMs)
            }
            Logger.d(TAG, "TagsReportManager flush: 重试 $maxRetry 次后仍失败，保留标记")
            false
        }
    }
}
