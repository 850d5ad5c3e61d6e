/*
 * Sends FORGOT_PASSWORD_NOTIFY with the given state string, without passing a sessionId, so
 * notify's default target for that argument applies.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 找回密码状态通知
 */
suspend fun forgotPasswordNotify(state: String) {
    WsSessionManager.notify(SysActions.FORGOT_PASSWORD_NOTIFY, buildJsonObject {
        put("state", state)
    })
}
