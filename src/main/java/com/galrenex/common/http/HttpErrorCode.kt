package com.galrenex.common.http

/**
 * Standardized HTTP error codes.
 *
 * Codes are grouped by range:
 * - 1000-1999: Network / connection errors
 * - 2000-2999: HTTP status code errors
 * - 3000-3999: Response parsing errors
 * - 4000-4999: Business logic errors
 * - 9999: Unknown / fallback
 */
enum class HttpErrorCode(
    val code: Int,
    val message: String
) {
    // 1000-1999: Network / connection
    NETWORK_ERROR(1000, "网络连接错误"),
    TIMEOUT_ERROR(1001, "请求超时"),
    CONNECTION_ERROR(1002, "连接失败"),

    // 2000-2999: HTTP status code (2400=400, 2401=401, etc.)
    BAD_REQUEST(2400, "请求参数错误"),
    /**
     * HTTP-derived codes are 2000 plus the status, so 401 becomes 2401 and 500 becomes 2500.
     */
    UNAUTHORIZED(2401, "认证失败"),
    FORBIDDEN(2403, "请求被拒绝"),
    NOT_FOUND(2404, "请求资源不存在"),
    /**
     * Covers the whole 500..599 range, so 502 and 503 both report code 2500 and the exact status
     * is lost.
     */
    SERVER_ERROR(2500, "服务器内部错误"),

    // 3000-3999: Parsing errors
    PARSE_ERROR(3000, "数据解析错误"),
    FORMAT_ERROR(3001, "数据格式错误"),
    EMPTY_RESPONSE(3002, "空响应"),

    // 4000-4999: Business logic
    BUSINESS_ERROR(4000, "业务逻辑错误"),

    // 9999: Unknown
    UNKNOWN_ERROR(9999, "未知错误");

    companion object {
        /**
         * Resolve an HTTP status code to the corresponding [HttpErrorCode].
         */
        fun fromHttpStatusCode(statusCode: Int): HttpErrorCode = when (statusCode) {
            // Only these four 4xx codes map to their own entries; any other 4xx, such as 429,
            // falls through to UNKNOWN_ERROR.
            400 -> BAD_REQUEST
            401 -> UNAUTHORIZED
            403 -> FORBIDDEN
            404 -> NOT_FOUND
            in 500..599 -> SERVER_ERROR
            else -> UNKNOWN_ERROR
        }
    }
}
