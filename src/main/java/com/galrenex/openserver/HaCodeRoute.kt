/*
 * Forwards the Ktor call to handleHACode; this route needs no Android context.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.home_assistant.handleHACode
import io.ktor.server.routing.RoutingContext

/**
 * 处理 Home Assistant 代码请求的路由
 */
suspend fun RoutingContext.haCodeRoute() {
    handleHACode(call)
}
