/*
 * Holds the common envelope fields that Gson fills from a JSON response, plus an HTTP status that
 * is excluded from JSON and set separately. isSuccess combines both sources, and getErrorMessage
 * gives fallback text when the message is missing.
 */
package com.galrenex.common.http.base

import android.util.Log
import com.google.gson.annotations.SerializedName

/**
 * API响应基础类
 * 所有API响应都应继承此类
 */
open class BaseResponse {

    private val TAG = "BaseResponse"
    
    /**
     * 请求ID
     * 用于跟踪请求链路和关联响应
     */
    @SerializedName("request_id")
    var requestId: String? = null
    
    /**
     * 响应状态码
     */
    @SerializedName("code")
    var code: Int = 0
    
    /**
     * 错误码
     * 用于标识具体的错误类型
     */
    @SerializedName("error")
    var error: Int? = null
    
    /**
     * 响应消息
     */
    @SerializedName("message")
    var message: String? = null
    /**
     * 是否成功
     */
    @SerializedName("success")
    var success: Boolean = false
    
    /**
     * HTTP状态码（非JSON字段，由框架内部使用）
     * 存储HTTP响应的状态码
     */
    @Transient
    var httpStatusCode: Int = 0
    
    /**
     * 判断响应是否成功
     * @return true表示响应成功（HTTP状态码为2xx或业务success字段为true）
     */
    open fun isSuccess(): Boolean {
        // Either source alone is enough: a 2xx status counts as success even when success is
        // false, and success true counts even on status 500 or when httpStatusCode was never set
        // and is still 0.
        val httpSuccess = httpStatusCode in 200..299 
        val bizSuccess = success
        val finalResult = bizSuccess || httpSuccess
        
        Log.d(TAG, "检查响应是否成功 | 请求ID: ${requestId ?: "未知"} | " +
                "HTTP状态: $httpStatusCode | 业务成功: $bizSuccess | 业务代码: $code | 最终结果: $finalResult")
        
        if (!finalResult) {
            // The logged error uses the error field, or code when error is null.
            Log.w(TAG, "响应表示失败 | 请求ID: ${requestId ?: "未知"} | " +
                    "错误码: ${error ?: code} | 错误消息: ${message ?: "无错误消息"}")
        }
        
        return finalResult
    }
    
    /**
     * 获取错误信息
     * @return 错误消息，为空时返回"Unknown error"
     */
    open fun getErrorMessage(): String {
        val result = message ?: "Unknown error"
        Log.d(TAG, "获取错误消息 | 请求ID: ${requestId ?: "未知"} | 消息: $result")
        return result
    }
    
    override fun toString(): String {
        return "BaseResponse(requestId=$requestId, code=$code, error=$error, " +
               "message=$message, success=$success, httpStatusCode=$httpStatusCode)"
    }
}
