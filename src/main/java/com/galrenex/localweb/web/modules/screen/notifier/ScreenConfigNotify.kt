/*
 * Builds the split-screen config payload and pushes it over WebSocket, returning Unit on success
 * or a logged null when any step throws.
 */
package com.galrenex.localweb.web.modules.screen.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.screen.ScreenActions
import com.galrenex.localweb.web.modules.screen.protocol.buildScreenConfigNotifyData

/**
 * 构建分屏配置数据并通过 WebSocket 推送；失败时记录日志并返回 null。
 */
suspend fun screenConfigNotify(sessionId: String? = null): Unit? = try {
    val data = buildScreenConfigNotifyData()
    Logger.d("ScreenModule", "分屏配置更新，通知本地网页：$data")
    // sessionId is passed through unchanged, including its default null.
    WsSessionManager.notify(ScreenActions.SCREEN_CONFIG_NOTIFY, data, true, sessionId)
    Unit
} catch (e: Exception) {
    Logger.e("ScreenModule", "ScreenModule Fail: $e")
    null
}
