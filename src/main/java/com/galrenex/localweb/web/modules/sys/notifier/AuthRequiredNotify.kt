/*
 * Both functions send AUTH_REQUIRED_NOTIFY through WsSessionManager with the same extra arguments.
 * The only difference is the payload flag: initRequired before the gateway is initialized, and
 * authRequired after it.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 网关未初始化状态通知前端
 */
suspend fun gatewayNotInitNotify(sessionId: String?) {
    WsSessionManager.notify(SysActions.AUTH_REQUIRED_NOTIFY, buildJsonObject {
        put("initRequired", true)
    }, false, sessionId)
}

/**
 * 网关已初始化状态通知前端，需要认证
 */
suspend fun gatewayInitializedNotify(sessionId: String?) {
    WsSessionManager.notify(SysActions.AUTH_REQUIRED_NOTIFY, buildJsonObject {
        put("authRequired", true)
    }, false, sessionId)
}
