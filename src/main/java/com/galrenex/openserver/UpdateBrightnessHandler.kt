/*
 * Passes the brightness route's call to the imported updateBrightnessSetting.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.openapi.rest.updateBrightnessSetting

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.updateBrightnessSetting() {
    updateBrightnessSetting(call)
}
