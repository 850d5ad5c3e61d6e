/*
 * Lets a Ktor route run handleDeleteBkimSlots for each request, supplying the Context held since
 * construction.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.theme.handleDeleteBkimSlots
import io.ktor.server.routing.RoutingContext

class DeleteBkimSlotsRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(routingContext: RoutingContext) {
        // Only routingContext.call is handed over; nothing else from the routing context reaches
        // the handler.
        handleDeleteBkimSlots(context, routingContext.call)
    }
}
