/*
 * Builds the reply objects for the open server API. The four ResponseData factories set error to
 * 0, 400, 401 or 500, and only success carries data; the others default to an empty map and a
 * fixed message that callers may override. createSuccessResponse then wraps an optional
 * ResponseData in a StatusResponse with empty headers.
 */
package com.galrenex.openserver.utils

import com.galrenex.openserver.Headers
import com.galrenex.openserver.ResponseData
import com.galrenex.openserver.StatusResponse

object OpenApiResponseUtil {


    /**
     * The outer status is always "OK"/"success" whatever error code the wrapped ResponseData
     * holds, so a failure shows only inside params.
     */
    fun createSuccessResponse(params: ResponseData? = null): StatusResponse{
        return StatusResponse(
            "OK",
            "success",
            params,
            Headers(emptyMap())
        )
    }

    fun success(data: Map<String, String> = emptyMap()): ResponseData {
        return ResponseData(
            error = 0,
            data = data,
            message = "success"
        )
    }

    fun paramsError(message: String = "wrong params"): ResponseData {
        return ResponseData(
            error = 400,
            data = emptyMap(),
            message = message
        )
    }

    fun authFailed(message: String = "wrong token"): ResponseData {
        return ResponseData(
            error = 401,
            data = emptyMap(),
            message = message
        )
    }

    fun serverError(message: String = "server error"): ResponseData {
        return ResponseData(
            error = 500,
            data = emptyMap(),
            message = message
        )
    }
}
