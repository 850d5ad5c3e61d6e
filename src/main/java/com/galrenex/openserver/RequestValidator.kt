/*
 * Validates incoming Ktor calls: assertUniversalRequest checks the Content-Type header, then
 * extracts a Bearer token and passes it to verifyToken, stopping at the first failure. Each check
 * returns a ResponseData error, or null when the call passes.
 */
package com.galrenex.openserver

import com.galrenex.openserver.utils.OpenApiResponseUtil
import io.ktor.server.routing.RoutingCall
import kotlin.text.startsWith
import kotlin.text.substringAfter

object RequestValidator {

    fun assertContentType(call: RoutingCall, contentType: String = "application/json"): ResponseData? {
        val requestContentType = call.request.headers["Content-Type"]
        // Exact string match, so "application/json; charset=utf-8" or a missing header is
        // rejected.
        if (requestContentType != contentType) {
            return OpenApiResponseUtil.paramsError("Content-Type must be $contentType")
        }

        return null
    }

    fun getToken(call: RoutingCall): String? {
        val authHeader = call.request.headers["Authorization"]
        // The prefix check is case-sensitive, so a lowercase "bearer " scheme gives null.
        return if (authHeader != null && authHeader.startsWith("Bearer ")) {
            authHeader.substringAfter("Bearer ")
        } else {
            null
        }
    }

    fun assertUniversalRequest(call: RoutingCall, contentType: String = "application/json"): ResponseData? {
        val contentTypeError = assertContentType(call, contentType)
        if (contentTypeError != null) return contentTypeError

        val token = getToken(call)
        if (token == null) {
            return OpenApiResponseUtil.authFailed("Missing or invalid Authorization header")
        }

        if (!verifyToken(token)) {
            return OpenApiResponseUtil.authFailed("Invalid token")
        }

        return null
    }
}
