/*
 * Forwards the given CPU and memory figures unchanged as a performance notification with the flag
 * true, targeting sessionId or the null default.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun performanceInfoNotify(cpuUsed: Int, memoryUsed: Int, sessionId: String? = null) {
    WsSessionManager.notify(SysActions.PERF_INFO_NOTIFY, buildJsonObject {
        put("cpuUsed", cpuUsed)
        put("memoryUsed", memoryUsed)
    }, true, sessionId)
}
