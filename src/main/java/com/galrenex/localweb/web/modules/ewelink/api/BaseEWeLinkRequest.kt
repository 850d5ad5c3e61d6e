/*
 * Base class for eWeLink HTTP requests that adds an x-ck-appid header to the BaseRequest headers
 * and signs each request with HMAC-SHA256. The signed string depends on the HTTP method: GET and
 * DELETE use sorted query pairs, and every other method uses the JSON body text. Subclasses supply
 * the URL, method, body and parsing. The app id and secret come from the environment-dependent
 * top-level properties.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import android.content.Context
import android.util.Base64
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.JsonObject
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * eWeLink 专用请求基类
 * 处理 eWeLink 的签名生成逻辑：HMAC-SHA256 + Base64
 *
 * 签名步骤：
 * 1. 对参数字符串进行 UTF-8 编码
 * 2. 使用 HmacSHA256 算法对编码后的参数进行加密，密钥为 clientSecret
 * 3. 将加密结果转换为 Base64 编码
 */
abstract class BaseEWeLinkRequest<T : BaseResponse>(
    context: Context
) : BaseRequest<T>(context) {

    companion object {
        private const val TAG = "BaseEWeLinkRequest"
    }

    /**
     * Keys the MAC with the UTF-8 bytes of clientSecret and feeds it the UTF-8 bytes of
     * buildParamsStr(). The result is Base64-encoded with NO_WRAP, so the header value has no line
     * breaks.
     */
    override fun generateSignature(paramsStr: String): String {
        Log.v(TAG, "开始生成签名 | 请求ID: $requestId")

        val secret = clientSecret

        // An empty secret only logs a warning here, and signing still goes ahead.
        if (secret.isEmpty()) {
            Log.w(TAG, "clientSecret 为空 | 请求ID: $requestId")
        }

        return try {
            val hmacSHA256 = Mac.getInstance("HmacSHA256")
            val secretKeySpec = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
            hmacSHA256.init(secretKeySpec)
            val base64 = Base64.encodeToString(
                hmacSHA256.doFinal(buildParamsStr().toByteArray(Charsets.UTF_8)),
                Base64.NO_WRAP
            )

            Log.v(TAG, "生成签名成功 | base64: $base64")
            base64
        } catch (e: Exception) {
            // Failures are logged with the request id and rethrown unchanged to the caller.
            Log.e(TAG, "签名生成失败 | 请求ID: $requestId | 错误: ${e.message}", e)
            throw e
        }
    }

    /**
     * 构建签名用的参数字符串
     * 对于 GET/DELETE: 使用 queryParams 按 key 字母排序，拼接成 key1=value1&key2=value2
     * 对于其他请求: 使用 jsonBody.toString()
     */
    private fun buildParamsStr(): String {
        return when (getMethod()) {
            // For example, query params {b=2, a=1} give a=1&b=2; keys and values are joined as
            // they are, without URL encoding.
            HttpMethod.GET, HttpMethod.DELETE -> {
                getQueryParams()
                    .entries
                    .sortedBy { it.key }
                    .joinToString("&") { "${it.key}=${it.value}" }
            }
            else -> {
                // A method with no JSON body signs an empty string.
                getJsonBody()?.toString() ?: ""
            }
        }
    }

    override fun getHeaders(): Map<String, String>
        {
            val baseHeaders = super.getHeaders().toMutableMap()

            baseHeaders["x-ck-appid"] = CKAppId

            return baseHeaders
        }
}
