/*
 * Forwards the Ktor call to handleSSEBridge and does nothing before or after.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.openapi.sse.handleSSEBridge
import io.ktor.server.routing.RoutingContext

/**
 * SSE 桥接的路由
 */
suspend fun RoutingContext.sseBridgeRoute() {
    handleSSEBridge(call)
}
