package com.galrenex.common.ota

/**
 * 下载完成监听器
 *
 */
interface DownloadCompletionListener {
    /**
     * 当指定类型的包下载开始时调用
     */
    fun onDownloadStart(type: PackageType)
    /**
     * 当指定类型的包下载完成时调用
     */
    fun onDownloadCompleted(type: PackageType)
}
