/*
 * Posts a tag update for one device to v2/device/tags and parses the reply into
 * UpdateDeviceTagsResponse. The body carries the device id, the update type and the tag map. The
 * type is "replace" unless the caller passes another. The headers add the stored user's bearer
 * token and the app id chosen by getCKAppId.
 */
package com.galrenex.common.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.UserRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * 更新设备标签（通用接口）
 * POST /v2/device/tags
 */
class UpdateDeviceTagsRequest(
    private val context: Context,
    private val deviceid: String,
    private val tags: Map<String, Any?>,
    private val type: String = "replace"
) : BaseRequest<UpdateDeviceTagsResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/device/tags")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getHeaders(): Map<String, String> {
        return super.getHeaders().toMutableMap().apply {
            // If no user info is stored, the safe call yields null and the header text becomes
            // "Bearer null".
            put("Authorization", "Bearer ${UserRepository.getInstance(context).getUserInfo()?.at}")
            put("x-ck-appid", getCKAppId())
        }
    }

    override fun getJsonBody(): JsonObject {
        return JsonObject().apply {
            addProperty("deviceid", deviceid)
            addProperty("type", type)
            // The whole tag map is converted by Gson. For example, {"room":"kitchen"} becomes a
            // nested tags object.
            add("tags", Gson().toJsonTree(tags))
        }
    }

    override fun parseResponse(jsonString: String): UpdateDeviceTagsResponse {
        return Gson().fromJson(jsonString, UpdateDeviceTagsResponse::class.java)
    }

    override fun getResponseType(): Type {
        return UpdateDeviceTagsResponse::class.java
    }
}
