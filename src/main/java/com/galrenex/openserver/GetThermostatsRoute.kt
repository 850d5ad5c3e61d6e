/*
 * Binds a Context to getThermostats so a route can invoke it as a plain suspend function value.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.openapi.thermostat.getThermostats
import io.ktor.server.routing.RoutingContext

class GetThermostatsRoute(private val context: Context) : suspend (RoutingContext) -> Unit {
    /**
     * Forwards the stored Context and the current call, nothing more.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        getThermostats(context, routingContext.call)
    }
}
