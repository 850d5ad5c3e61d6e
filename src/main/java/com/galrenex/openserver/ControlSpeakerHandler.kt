/*
 * Forwards the speaker control route, with its Android context, to controlSpeaker.
 */
package com.galrenex.openserver

import android.content.Context

import com.galrenex.openserver.routes.openapi.rest.controlSpeaker

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.controlSpeaker(context: Context) {
    controlSpeaker(context, call)
}
