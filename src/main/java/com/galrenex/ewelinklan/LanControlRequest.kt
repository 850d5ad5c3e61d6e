/*
 * Builds the HTTP POST sent to a device discovered over mDNS, aimed at the IPv4 address and port
 * from its LanServiceData plus the given api path. The body comes from LanUtility using the
 * apikey, the device and the query params, with encryption chosen by the TXT record's "encrypt"
 * entry. Every parse path turns the raw or decrypted JSON text into LanControlResponse.data
 * through ParseUtils.
 */
package com.galrenex.ewelinklan

import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.lan.lan_info.LanUtility
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

// 定义局域网请求类
class LanControlRequest(
    context: Context,
    private val lanServiceData: LanServiceData,
    private val apikey: String,
    private val api: String,
    private val queryParams: Map<String, String>,
    private val deviceInfo: DeviceEntity
) : BaseRequest<LanControlResponse>(context) {

    // 获取请求 URL
    override fun getUrl(): String {
        return "http://${
            LanUtility.getIPV4Address(lanServiceData.hostAddresses)
        }:${lanServiceData.port}${api}"
    }

    override fun getTimeoutMillis(): Long? {
        // A fixed limit of 3000 ms applies to each request.
        return 3000L
    }

    // 获取请求body
    override fun getJsonBody(): JsonObject? {
        return LanUtility.getLanControlJsonObject(
            apikey,
            (lanServiceData.txt["encrypt"] ?: "") == "true",
            deviceInfo,
            queryParams
        )
    }

    // 获取请求方式
    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    // 请求头
    override fun getHeaders(): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json;charset=UTF-8",
            "Cache-Control" to "no-store"
        )
    }

    override fun parseResponse(jsonString: String): LanControlResponse {
        // Both plain parsers put the whole JSON object into data; code and error are not set here,
        // so they keep whatever LanControlResponse gives them by default.
        val response = LanControlResponse()
        response.data = ParseUtils().jsonStringToMap(jsonString)
        return response
    }

    override fun parseResponseWithOutData(jsonString: String): LanControlResponse {
        val response = LanControlResponse()
        response.data = ParseUtils().jsonStringToMap(jsonString)
        return response
    }

    override fun getResponseType(): Type {
        return object : TypeToken<LanControlResponse>() {}.type
    }

    private fun handleEncryptedResponse(
        encryptedData: String,
        iv: String
    ): String? {
        // Decrypts with the device's stored secretKey and the iv supplied with the response.
        return LanUtility.decryptLanControlResponse(encryptedData, deviceInfo.secretKey, iv)
    }

    override fun parseEncryptedResponse(jsonString: String, iv: String): LanControlResponse {
        val response = LanControlResponse()
        // When decryption returns null, data keeps its default and the response is returned
        // without raising an error.
        handleEncryptedResponse(jsonString, iv)?.let { data ->
            response.data = ParseUtils().jsonStringToMap(data)
        }
        return response
    }
}
