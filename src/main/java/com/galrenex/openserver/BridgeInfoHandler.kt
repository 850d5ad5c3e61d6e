/*
 * Forwards the bridge info route and its Android context to getBridgeInfo.
 */
package com.galrenex.openserver

import android.content.Context

import com.galrenex.openserver.routes.openapi.rest.getBridgeInfo

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.bridgeInfo(context: Context) {
    getBridgeInfo(context, call)
}
