/*
 * Passes a cancel-security request from the Ktor route, with the Android context, straight to
 * cancelSecurity.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.openapi.rest.cancelSecurity
import io.ktor.server.routing.RoutingContext

/**
 * 取消安防的路由
 */
suspend fun RoutingContext.cancelSecurityRoute(context: Context) {
    cancelSecurity(context, call)
}
