/*
 * Starts or stops the back-button accessibility service to match the enable flag pushed over the
 * long connection. It checks BackButtonServiceManager.isServiceRunning first, so an update
 * matching the current state does nothing.
 */
package com.galrenex.nspanelpro.utils

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.back_btn_service.BackButtonServiceManager
import com.galrenex.nspanelpro.service.accessibility.BackButtonService

/**
 * 根据长连接下发的是否开启无障碍悬浮球状态，启动/关闭无障碍悬浮球服务
 *
 * @param enable 是否启用无障碍悬浮球
 */
suspend fun AppLauncher.applyAccessibilityButtonWsUpdate(enable: Boolean) {
    Log.d(TAG, "onEnableAccessibilityButtonWSUpdate: $enable ${BackButtonServiceManager.isServiceRunning}")
    // Starting only when the service is not running means a repeated true update makes no second
    // start call.
    if (enable && !BackButtonServiceManager.isServiceRunning) {
        Logger.d(TAG, "收到长连接 $enable 悬浮球，当前屏在后台，启用服务")
        BackButtonService.startBackButtonService(mContext)
    }
    if (!enable && BackButtonServiceManager.isServiceRunning) {
        Logger.d(TAG, "收到长连接 $enable 悬浮球，当前屏在前台，关闭服务")
        BackButtonService.closeBackButtonService()
    }
}
