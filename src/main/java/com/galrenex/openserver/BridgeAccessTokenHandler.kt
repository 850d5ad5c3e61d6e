/*
 * Hands the bridge access token route to getBridgeAccessToken on the call.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.openapi.rest.getBridgeAccessToken

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.bridgeAccessToken() {
    call.getBridgeAccessToken()
}
