/*
 * Turns handleRenameAudio into a suspend function value a Ktor route can run per request.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.audio.v2.handleRenameAudio
import io.ktor.server.routing.RoutingContext

class RenameAudioRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    /**
     * The stored Context is shared by all requests; only the call varies.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        handleRenameAudio(context, routingContext.call)
    }
}
