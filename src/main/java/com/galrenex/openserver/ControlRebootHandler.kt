/*
 * Passes the reboot route's call to the imported controlReboot function.
 */
package com.galrenex.openserver

import com.galrenex.openserver.routes.openapi.rest.controlReboot

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.controlReboot() {
    // The one-argument call resolves to the imported function, not this extension.
    controlReboot(call)
}
