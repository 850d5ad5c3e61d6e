/*
 * Handles a download start by launching two reports, current progress and download info, in the
 * caller's scope.
 */
package com.galrenex.ota.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 函数对象：下载开始时的组合动作
 */
internal class DownloadStartHandler(private val service: OtaService) {
    /**
     * Returns as soon as both are launched, and the two reports then run concurrently in no fixed
     * order.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // 上报下载进度
        scope.launch {
            ReportCurrentProgressAction(service).invoke()
        }

        // 上报下载信息
        scope.launch {
            ReportDownloadInfoAction(service).invoke()
        }
    }
}
