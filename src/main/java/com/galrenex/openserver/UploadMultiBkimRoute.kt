/*
 * Lets a Ktor route run handleUploadMultiBkim for each request, supplying the Context held since
 * construction.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.theme.handleUploadMultiBkim
import io.ktor.server.routing.RoutingContext

class UploadMultiBkimRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    /**
     * Only routingContext.call is passed along with the Context.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        handleUploadMultiBkim(context, routingContext.call)
    }
}
