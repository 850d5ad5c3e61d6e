/*
 * Describes the GET request that asks the server for OTA version information. Callers assign the
 * version properties first, since getQueryParams reads them at build time, and parseResponse turns
 * the JSON reply into an OtaResponse with Gson. The setters only store and log, with no
 * validation, so an unset apkVersion or romVersion is sent as an empty string.
 */
package com.galrenex.ota.data.network

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OtaResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * OTA检查请求
 * 用于查询服务器的版本信息
 */
class OtaCheckRequest(context: Context) : BaseRequest<OtaResponse>(context) {

    private val TAG = "OtaCheckRequest"

    /**
     * APK版本号
     */
    var apkVersion: String = ""
        set(value) {
            field = value
            Log.d(TAG, "设置APK版本: $value")
        }

    /**
     * ROM版本号
     */
    var romVersion: String = ""
        set(value) {
            field = value
            Log.d(TAG, "设置ROM版本: $value")
        }

    /**
     * Zigbee模块版本号，如"20221214V1.0.1"
     */
    var zigbeeModuleVersion: String = "20221214V1.0.1"
        set(value) {
            field = value
            Log.d(TAG, "设置Zigbee模块版本: $value")
        }

    /**
     * Cube版本号，可选参数
     */
    var cubeVersion: String? = null
        set(value) {
            field = value
            Log.d(TAG, "设置Zigbee模块版本: $value")
        }

    /**
     * The path is resolved against the base API address by getApiUrl from BaseRequest.
     */
    override fun getUrl(): String {
        // 使用BaseRequest的API URL构建方法
        val finalUrl = getApiUrl("v2/d/ota/nspanel-pro")
        Log.d(TAG, "构建请求URL: $finalUrl")
        return finalUrl
    }

    override fun getQueryParams(): Map<String, String> {
        val params = mutableMapOf(
            "apkVersion" to apkVersion,
            "romVersion" to romVersion,
            "zigbeeModuleVersion" to zigbeeModuleVersion
        )
        
        // cubeVersion is optional: when it is null the key is left out rather than sent empty, so
        // the map then holds only the other three entries.
        cubeVersion?.let {
            params["cubeVersion"] = it
        }
        
        Log.d(TAG, "构建查询参数: $params")
        return params
    }

    override fun parseResponse(jsonString: String): OtaResponse {
        Logger.d(TAG, "解析响应数据: $jsonString")
        return try {
            val response = Gson().fromJson(jsonString, OtaResponse::class.java)
            Logger.d(TAG, "响应解析成功: $response")
            response
        } catch (e: Exception) {
            Log.e(TAG, "响应解析失败", e)
            throw e
        }
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass keeps the type at runtime; because OtaResponse is not
        // generic, this gives the same type as OtaResponse::class.java.
        return object : TypeToken<OtaResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.GET
    }
}
