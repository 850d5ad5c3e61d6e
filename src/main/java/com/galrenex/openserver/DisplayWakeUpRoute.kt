/*
 * Exposes handleDisplayWakeUp as a suspend function taking a RoutingContext, bound to one Context.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.openapi.rest.handleDisplayWakeUp
import io.ktor.server.routing.RoutingContext

class DisplayWakeUpRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    /**
     * Each request reuses the stored Context and forwards just its call.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        handleDisplayWakeUp(context, routingContext.call)
    }
}
