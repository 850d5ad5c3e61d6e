/*
 * Reports a fixed progress of 100 to the service.
 */
package com.galrenex.ota.service

/**
 * 函数对象：上报下载进度为100%
 */
internal class ReportDownloadCompleteAction(private val service: OtaService) {
    suspend operator fun invoke() {
        service.reportOtaDownloadProgress(100)
    }
}
