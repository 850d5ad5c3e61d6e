package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.localweb.web.WsSessionManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 网关未初始化状态通知前端
 */
suspend fun gatewayNotInitNotify(sessionId: String?) {
    // Both states use one event name; the frontend tells them apart by which flag, initRequired or
    // authRequired, is present.
    WsSessionManager.notify("sys.authRequireNotify", buildJsonObject {
        put("initRequired", true)
    }, false, sessionId)
}

/**
 * 网关已初始化状态通知前端，需要认证
 */
suspend fun gatewayInitializedNotify(sessionId: String?) {
    WsSessionManager.notify("sys.authRequireNotify", buildJsonObject {
        put("authRequired", true)
    }, false, sessionId)
}
