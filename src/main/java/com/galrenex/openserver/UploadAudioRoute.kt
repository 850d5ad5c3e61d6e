/*
 * Turns handleUploadAudio into a suspend function value that a Ktor route can run per request.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.audio.v2.handleUploadAudio
import io.ktor.server.routing.RoutingContext

class UploadAudioRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    /**
     * The stored Context is shared by all requests; only the call varies.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        handleUploadAudio(context, routingContext.call)
    }
}
