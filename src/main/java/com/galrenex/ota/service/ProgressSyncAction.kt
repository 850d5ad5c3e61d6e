/*
 * Reports a given download progress to the service only while the device UI for panelDeviceId is
 * active, and otherwise does nothing.
 */
package com.galrenex.ota.service

import android.util.Log
import com.galrenex.common.manager.device.DeviceUIActiveManager

/**
 * 函数对象：根据界面活跃状态同步下载进度
 */
internal class ProgressSyncAction(
    private val panelDeviceId: String,
    private val progress: Int,
    private val service: OtaService
) {

    suspend operator fun invoke() {
        // 仅当面板设备界面处于活跃状态时上报进度
        if (DeviceUIActiveManager.isDeviceUIActive(panelDeviceId)) {
            Log.d(
                "OtaService",
                "\u5f53\u524d\u5904\u4e8e UI Activity \u72b6\u6001\uff0c\u8fdb\u884c\u4e0b\u8f7d\u8fdb\u5ea6\u4e0a\u62a5\uff1a$progress"
            )
            // The progress is passed through unchanged, with no range check made here.
            service.reportOtaDownloadProgress(progress)
        }
    }
}
