/*
 * Runs the imported updateBridgeInfo extension on the route's call.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.openapi.rest.updateBridgeInfo

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.updateBridgeInfo() {
    call.updateBridgeInfo()
}
