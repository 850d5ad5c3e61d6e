/*
 * Turns handleDeleteAudio into a suspend function value that a Ktor route can run for each
 * request.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.audio.v2.handleDeleteAudio
import io.ktor.server.routing.RoutingContext

class DeleteAudioRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    /**
     * The same Context is passed on every request, and only the call is taken from the routing
     * context.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        handleDeleteAudio(context, routingContext.call)
    }
}
