/*
 * Wraps updateDisplaySetting as a route function; it holds no Context, so only the Ktor call is
 * passed.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.openapi.rest.updateDisplaySetting
import io.ktor.server.routing.RoutingContext

class UpdateDisplaySettingRoute : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(routingContext: RoutingContext) {
        updateDisplaySetting(routingContext.call)
    }
}
