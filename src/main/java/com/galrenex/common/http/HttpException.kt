package com.galrenex.common.http

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Standardized HTTP/network exception for the app.
 */
class HttpException(
    /** Standardized error code. */
    val errorCode: HttpErrorCode,

    /** Raw error data, if any. */
    val errorData: Any? = null,

    /** Human-readable error message. */
    message: String = errorCode.message,

    /** Original throwable, if this wraps an exception. */
    cause: Throwable? = null
) : Exception(message, cause) {

    /** Convenience accessor for the numeric code. */
    val code: Int get() = errorCode.code

    /**
     * Create a new HttpException copy with a custom message.
     */
    fun withCustomMessage(customMessage: String): HttpException = HttpException(
        errorCode = errorCode,
        errorData = errorData,
        message = customMessage,
        cause = cause
    )

    /**
     * Only fromThrowable can return an existing instance; every other path builds a new one.
     */
    companion object {

        /**
         * Create from an HTTP status code.
         */
        fun fromHttpStatus(statusCode: Int, message: String? = null): HttpException {
            // An unmapped status such as 302 or 429 resolves to UNKNOWN_ERROR (9999), and the
            // original status code is not kept anywhere on the exception.
            val errorCode = HttpErrorCode.fromHttpStatusCode(statusCode)
            // A null message falls back to the code's default text, for example 404 gives
            // NOT_FOUND with "请求资源不存在".
            return HttpException(
                errorCode = errorCode,
                message = message ?: errorCode.message
            )
        }

        /**
         * Wrap an arbitrary throwable into HttpException.
         *
         * Maps common exception types:
         * - [SocketTimeoutException] → [HttpErrorCode.TIMEOUT_ERROR]
         * - [ConnectException] → [HttpErrorCode.CONNECTION_ERROR]
         * - [UnknownHostException] → [HttpErrorCode.NETWORK_ERROR]
         * - [HttpException] (itself) → returned as-is
         * - Everything else → [HttpErrorCode.UNKNOWN_ERROR]
         */
        fun fromThrowable(throwable: Throwable): HttpException = when (throwable) {
            is SocketTimeoutException -> HttpException(
                errorCode = HttpErrorCode.TIMEOUT_ERROR,
                cause = throwable
            )
            is ConnectException -> HttpException(
                errorCode = HttpErrorCode.CONNECTION_ERROR,
                cause = throwable
            )
            is UnknownHostException -> HttpException(
                errorCode = HttpErrorCode.NETWORK_ERROR,
                cause = throwable
            )
            is HttpException -> throwable
            else -> HttpException(
                errorCode = HttpErrorCode.UNKNOWN_ERROR,
                cause = throwable
            )
        }
    }
}
