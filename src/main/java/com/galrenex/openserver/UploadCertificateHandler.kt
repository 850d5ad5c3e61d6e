/*
 * Sends certificate uploads, with the Android context, to handleUploadCertificate.
 */
package com.galrenex.openserver

import android.content.Context

import com.galrenex.openserver.routes.hacertificate.handleUploadCertificate

import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.uploadCertificate(context: Context) {
    handleUploadCertificate(context, call)
}
