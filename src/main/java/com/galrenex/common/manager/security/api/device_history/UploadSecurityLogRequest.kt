/*
 * A POST request that turns the upload body into JSON with Gson and reads the reply as a plain
 * BaseResponse.
 */
package com.galrenex.common.manager.security.api.device_history

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 上传安防日志接口
 */
class UploadSecurityLogRequest(
    context: Context,
    private val data: UploadSecurityLogRequestBody
) : BaseRequest<BaseResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/history/device-history")
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass captures BaseResponse as a reflective Type for parsing
        // the reply.
        return object : TypeToken<BaseResponse>() {}.type
    }

    override fun getJsonBody(): JsonObject {
        val gson = Gson()
        // Gson uses the data class field names as JSON keys, such as isNow and historyList.
        return gson.toJsonTree(data).asJsonObject
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST;
    }

}
