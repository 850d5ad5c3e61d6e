/*
 * Sends a cloud API request over the long-lived connection owned by ServiceManager instead of
 * plain HTTP. The body is serialized with Gson into a GatewayApiInfo and sent through
 * requestViaGateway. The reply is accepted only when its error field is 0, and only the nested
 * response body string is returned.
 */
package com.galrenex.common.gateway

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.GatewayApiInfo
import com.galrenex.common.service_manager.ServiceManager
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 通过长连接调用云端 API 的助手
 */
object GatewayApiHelper {

    private const val TAG = "GatewayApiHelper"

    /**
     * 通过长连接调用云端 HTTP API
     *
     * @param uri    API 路径
     * @param body   请求体
     * @param method HTTP 方法，默认 POST
     * @param timeoutMs 超时毫秒数
     * @return       响应体字符串；失败时为 null
     */
    suspend fun callReportApi(
        uri: String,
        body: Any?,
        method: String = "POST",
        timeoutMs: Int = 8000,
    ): String? {
        // A GET without a body carries no JSON. Other methods with a null body still get Gson's
        // serialization of null.
        val bodyJson = when {
            body != null -> Gson().toJson(body)
            method.equals("GET", ignoreCase = true) -> null
            else -> Gson().toJson(body)
        }
        val apiInfo = GatewayApiInfo(uri = uri, method = method, body = bodyJson)
        val result: JSONObject? = ServiceManager.webSocketService
            ?.requestViaGateway(apiInfo, timeoutMs)
        Logger.d(TAG, "[$uri] raw res > $result")
        // A null result covers a missing WebSocket service or no reply. A missing error key
        // defaults to -1, so it also counts as failure.
        if (result == null || result.optInt("error", -1) != 0) {
            Logger.w(TAG, "[$uri] 长连接层失败: $result")
            return null
        }
        // Gives null when apiRes is absent.
        return result.optJSONObject("apiRes")?.optString("body")
    }
}
