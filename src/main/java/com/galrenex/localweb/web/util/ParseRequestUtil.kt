/*
 * Turns request-handling failures into WsHandleResult replies with error 10002 and a "message"
 * field. parseRequestOrError throws WsRequestException holding a ready result, and safeHandle
 * returns that result unchanged or builds one from any other Exception.
 */
package com.galrenex.localweb.web.util

import com.galrenex.localweb.web.WsHandleResult
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** 吞掉异常并转换成 WsHandleResult 返回。 */
suspend inline fun safeHandle(
    action: String,
    crossinline block: suspend () -> WsHandleResult,
): WsHandleResult =
    try {
        block()
    } catch (e: WsRequestException) {
        e.result
    } catch (e: Exception) {
        val data = buildJsonObject { put("message", e.message ?: "未知错误") }
        WsHandleResult(10002, data, action)
    }

/**
 * 解析请求数据，失败直接抛异常
 * code=10002
 * message=异常信息
 *
 */
inline fun <T : Any> parseRequestOrError(action: String, crossinline block: () -> T?): T {
    try {
        // A null result is turned into a RequestParamException so the catch below wraps it like
        // any other parse failure.
        return block() ?: throw RequestParamException("缺少请求数据")
    } catch (e: RequestParamException) {
        throw WsRequestException(
            WsHandleResult(
                error = 10002,
                data = buildJsonObject { put("message", e.message) },
                action = action
            )
        )
    }
}
