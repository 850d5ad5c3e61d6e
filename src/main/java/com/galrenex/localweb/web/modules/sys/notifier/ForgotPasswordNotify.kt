package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.localweb.web.WsSessionManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 找回密码状态通知
 */
suspend fun forgotPasswordNotify(state: String) {
    // No session id is passed here, so notify's default target applies.
    WsSessionManager.notify("sys.forgotPasswordNotify", buildJsonObject {
        put("state", state)
    })
}
