/*
 * Sends certificate deletion requests, with the Android context, to handleDeleteCertificate.
 */
package com.galrenex.openserver

import android.content.Context

import com.galrenex.openserver.routes.hacertificate.handleDeleteCertificate

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.deleteCertificate(context: Context) {
    handleDeleteCertificate(context, call)
}
