/*
 * Joins the route's path segments into one relay name and passes it, with the call, to
 * RelayControlManager.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.relay.RelayControlManager
import io.ktor.server.routing.RoutingContext

/**
 * 通用中继控制路由
 * @param context Android上下文
 */
suspend fun RoutingContext.relayControlRoute(context: Context) {
    val allParts = call.parameters.getAll("path")
    // Segments a and b give a/b; with no path parameter the name is empty.
    val relayName = allParts?.joinToString("/") ?: ""
    RelayControlManager.controlRelay(context, relayName, call)
}
