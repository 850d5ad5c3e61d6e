/*
 * Turns each batch of task progress values into one percentage for the reminder activity, and
 * starts installation once every task reports Downloaded.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.common.log.Logger
import com.galrenex.common.ota.DownloadTask

import kotlinx.coroutines.flow.FlowCollector

private const val TAG = "OtaStrongReminderActivity"

private class DownloadProgressCollector<T>(
    private val activity: OtaStrongReminderActivity
) : FlowCollector<Array<DownloadTask.DownloadProgress>> {

    override suspend fun emit(downloadProgresses: Array<DownloadTask.DownloadProgress>) {
        // An empty batch shows 0 and returns without installing.
        if (downloadProgresses.isEmpty()) {
            Logger.w(TAG, "当前没有任务")
            activity.updateProgressUI(0)
            return
        }

        // True while any task is not yet Downloaded.
        val isActive = downloadProgresses.any {
            it.status != DownloadTask.DownloadStatus.Downloaded
        }

        if (!isActive) {
            Logger.d(TAG, "全部下载完成，开始安装")
            activity.updateProgressUI(100)
            activity.handleInstall()
            return
        }

        val total = downloadProgresses.fold(0L) { acc, task ->
            acc + task.total
        }
        val progress = downloadProgresses.fold(0L) { acc, task ->
            acc + task.progress
        }

        // Avoids dividing by zero when the summed sizes are zero or negative.
        if (total <= 0) {
            Logger.w(TAG, "total size invalid: $total")
            activity.updateProgressUI(0)
            return
        }

        // Multiplying before dividing keeps precision, e.g. 300 of 1200 gives 30000 / 1200 = 25.
        activity.updateProgressUI(((progress * 100) / total).toInt())
    }
}

internal fun downloadProgressCollector(
    activity: OtaStrongReminderActivity
): FlowCollector<Array<DownloadTask.DownloadProgress>> = DownloadProgressCollector<Unit>(activity)
