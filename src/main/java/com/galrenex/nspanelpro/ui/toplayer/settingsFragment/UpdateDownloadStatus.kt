/*
 * Turns a combined progress map into the OTA status that the fragment holds: Downloaded at exactly
 * 100 percent, Downloading otherwise.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.ota.DownloadTask
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.AboutSettingFragment.OTAStatus

/**
 * 更新下载状态
 */
internal fun updateDownloadStatus(
    fragment: AboutSettingFragment,
    downloadTasks: List<DownloadTask>,
    currentDownload: Map<String, Int>
) {
    // A missing key counts as 0, so the state stays Downloading.
    val progress = currentDownload["progress"] ?: 0

    fragment.otaStatusFlow.value = if (progress == 100) {
        OTAStatus.Downloaded(
            downloadTasks.size,
            fragment.getDownloadVersion(downloadTasks)
        )
    } else {
        // The arguments are the finished packages, the total package count, the percentage and the
        // version.
        OTAStatus.Downloading(
            currentDownload["downloadedPackage"] ?: 0,
            downloadTasks.size,
            progress,
            fragment.getDownloadVersion(downloadTasks)
        )
    }

}
