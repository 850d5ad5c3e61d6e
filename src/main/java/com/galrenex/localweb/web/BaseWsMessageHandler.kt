/*
 * Turns each handler's business logic into a uniform WebSocket response: handle calls the
 * subclass's doHandle and converts any thrown Exception into a WsHandleResult. parseRequest
 * reports bad input by throwing WsRequestException, which carries a ready-made error 10002 result
 * that handle returns unchanged. ok and fail tag results with actionRsp, which defaults to the
 * request action plus "Rsp", so "login" is answered as "loginRsp".
 */
package com.galrenex.localweb.web

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 消息处理器基类。
 *
 * 子类实现 [doHandle] 编写业务逻辑。
 * 通过 [ok] 和 [fail] 返回统一格式的响应。
 * 通过 [parseRequest] 将请求数据解析为对象。
 */
abstract class BaseWsMessageHandler(
    private val actionReq: String,
    val actionRsp: String = "${actionReq}Rsp",
) : WsMessageHandler {

    override val action: String = actionReq
    /**
     * Subclasses require authentication unless they override this.
     */
    override val requireAuth: Boolean = true

    /**
     * Every exception from doHandle becomes a result, so handle never throws.
     */
    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        val actionRsp = actionRsp
        return try {
            doHandle(context)
        } catch (e: WsRequestException) {
            // Carries the result built by parseRequest, returned as is rather than replaced by the
            // generic error.
            e.result
        } catch (e: Exception) {
            WsHandleResult(
                error = 10002,
                data = buildJsonObject {
                    // An exception without a message still yields a non-null message field.
                    put("message", e.message ?: "未知错误")
                },
                action = actionRsp,
            )
        }
    }

    /**
     * 业务处理方法，子类实现。
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    protected abstract suspend fun doHandle(context: WsMessageContext): WsHandleResult

    /**
     * 构建成功响应（code=0）。
     */
    protected fun ok(data: JsonObject? = null): WsHandleResult =
        WsHandleResult(error = 0, data = data, action = actionRsp)

    /**
     * 构建错误响应。
     */
    protected fun fail(code: Int, data: JsonObject? = null): WsHandleResult {
        val fullData = buildJsonObject {
            data?.forEach { (k, v) -> put(k, v) }
            // Written after the caller's fields, so a "message" key in data is overwritten by the
            // text for the error code.
            put("message", WsErrorCode.getErrorMessage(code))
        }
        val result = WsHandleResult(error = code, data = fullData, action = actionRsp)
        Logger.e("LocalWebModule", "消息 \$$actionReq 处理失败: $result")
        return result
    }

    /**
     * 从请求消息中解析 data 字段为指定类型。
     */
    protected inline fun <reified T> parseRequest(context: WsMessageContext, parser: (JsonObject) -> T?): T {
        val actionRsp = actionRsp
        return try {
            val obj = context.dataObject()
            val result =  obj?.let { parser(it) }
            // Null arises either when the request has no data object or when parser rejects it,
            // and both become the same missing-data error.
            result ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            // Turns parameter errors, including any RequestParamException thrown by parser, into
            // error 10002, which handle returns directly.
            throw WsRequestException(
                WsHandleResult(
                    error = 10002,
                    data = buildJsonObject {
                        put("message", e.message)
                    },
                    action = actionRsp
                )
            )
        }
    }
}
