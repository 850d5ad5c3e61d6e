/*
 * Binds a Context to setThermostats so a route can invoke it as a plain suspend function value.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.openapi.thermostat.setThermostats
import io.ktor.server.routing.RoutingContext

class SetThermostatsRoute(private val context: Context) : suspend (RoutingContext) -> Unit {
    /**
     * Forwards the stored Context with the current call and adds no logic of its own.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        setThermostats(context, routingContext.call)
    }
}
