/*
 * Forwards download percentages to the panel device through `ProgressSyncAction`, launching each
 * send in the caller-supplied scope.
 */
package com.galrenex.ota.service

import com.galrenex.common.utils.Throttlers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * # OTA 下载进度上报工具 #
 * # 注意：上报经过节流处理 #
 */
internal class OtaDownloadProgressReporter(
    private val scope: CoroutineScope,
    private val panelDeviceId: String,
    private val service: OtaService,
) {

    fun report(progress: Int) {
        // The launch is handed to the throttler as a block, so the throttler decides whether and
        // when this progress value is sent.
        Throttlers.OTA_DOWNLOAD_PROGRESS_REPORTING_THROTTLER {
            scope.launch { ProgressSyncAction(panelDeviceId, progress, service).invoke() }
        }
    }
}
