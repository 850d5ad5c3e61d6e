/*
 * Hands a Ktor request for the security list, plus the Android context, to getSecurityList without
 * changing it.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.openapi.rest.getSecurityList
import io.ktor.server.routing.RoutingContext

/**
 * 获取安防列表的路由
 */
suspend fun RoutingContext.getSecurityListRoute(context: Context) {
    getSecurityList(context, call)
}
