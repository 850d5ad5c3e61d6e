/*
 * Turns a no-argument lambda into a DownloadCompletionListener that runs the lambda on completion
 * and ignores the package type.
 */
package com.galrenex.ota.service

import com.galrenex.common.ota.DownloadCompletionListener
import com.galrenex.common.ota.PackageType

/**
 * 函数对象：适配下载完成监听
 */
class DownloadCompletionListenerAdapter(
    private val block: () -> Unit
) : DownloadCompletionListener {
    override fun onDownloadCompleted(type: PackageType) {
        block()
    }

    /**
     * Start events never reach the lambda, so only completion triggers it.
     */
    override fun onDownloadStart(type: PackageType) {
        // do nothing
    }
}
