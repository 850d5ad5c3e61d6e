/*
 * Lets a Ktor route run handleUploadMainBkim for each request, supplying the held Context.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.openserver.routes.theme.handleUploadMainBkim
import io.ktor.server.routing.RoutingContext

class UploadMainBkimRoute(
    private val context: Context
) : suspend (RoutingContext) -> Unit {

    /**
     * Only routingContext.call is passed along with the Context.
     */
    override suspend fun invoke(routingContext: RoutingContext) {
        handleUploadMainBkim(context, routingContext.call)
    }
}
