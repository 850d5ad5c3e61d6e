/*
 * Sends the service's current download progress exactly as it reads when invoke runs.
 */
package com.galrenex.ota.service

/**
 * 函数对象：上报当前下载进度
 * 说明：用于下载开始时上报当前进度
 */
internal class ReportCurrentProgressAction(private val service: OtaService) {
    suspend operator fun invoke() {
        val progress = service.currentDownloadProgress
        service.reportOtaDownloadProgress(progress)
    }
}
