/*
 * Delegates to the service's download-info report.
 */
package com.galrenex.ota.service

/**
 * 函数对象：上报下载信息
 * 说明：用于下载开始时
 */
internal class ReportDownloadInfoAction(private val service: OtaService) {
    suspend operator fun invoke() {
        service.reportOtaDownloadInfo()
    }
}
