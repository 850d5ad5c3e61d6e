/*
 * Passes a set-security request and the Android context straight to setSecurity.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.openapi.rest.setSecurity
import io.ktor.server.routing.RoutingContext

/**
 * 设置安防的路由
 */
suspend fun RoutingContext.setSecurityRoute(context: Context) {
    setSecurity(context, call)
}
