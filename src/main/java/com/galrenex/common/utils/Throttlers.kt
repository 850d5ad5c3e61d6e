package com.galrenex.common.utils

/**
 * 节流器
 */
object Throttlers {
    // 接近传感器亮屏节流器，5 秒内最多执行一次
    val PROXIMITY_WAKE_THROTTLER: IThrottler = Throttler(5000L)

    // OTA 下载进度上报节流器
    val OTA_DOWNLOAD_PROGRESS_REPORTING_THROTTLER: IThrottler = Throttler(2000)
}
