/*
 * Wraps a route handler so it runs only after RequestValidator.assertUniversalRequest passes;
 * otherwise the error goes through createSuccessResponse, is sent as a StatusResponse, and the
 * handler is skipped.
 */
@file:JvmName("RequestValidatorKt")

package com.galrenex.openserver

import com.galrenex.openserver.utils.OpenApiResponseUtil
import io.ktor.server.routing.RoutingCall
import io.ktor.util.reflect.typeInfo

suspend inline fun RoutingCall.withValidatedRequest(
    crossinline handler: suspend () -> Unit
) {
    val error = RequestValidator.assertUniversalRequest(this)
    if (error != null) {
        val responseData = OpenApiResponseUtil.createSuccessResponse(error)
        respond(responseData, typeInfo<StatusResponse>())
        return
    }

    handler()
}
