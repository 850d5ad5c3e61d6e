/*
 * Sends a new name for the device whose id StaticDataManager reports to v2/device/update-info, and
 * parses the reply into UpdateNSPInfoResponse. The name comes from the constructor, while the
 * device id is looked up each time the body is built.
 */
package com.galrenex.common.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * 更新 NSP 设备信息请求
 * POST /v2/device/update-info
 */
class UpdateNSPInfoRequest(
    private val context: Context,
    private val name: String
) : BaseRequest<UpdateNSPInfoResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/device/update-info")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
        return JsonObject().apply {
            // The id is read inside getJsonBody rather than at construction, so it reflects
            // StaticDataManager's value whenever the body is produced.
            addProperty("deviceid", StaticDataManager.getDeviceID())
            addProperty("name", name)
        }
    }

    override fun parseResponseWithOutData(jsonString: String): UpdateNSPInfoResponse {
        return Gson().fromJson(jsonString, UpdateNSPInfoResponse::class.java)
    }

    override fun getResponseType(): Type {
        return UpdateNSPInfoResponse::class.java
    }

    override fun getHeaders(): Map<String, String> {
        // Only the bearer token is added here; unlike the tag and scene requests, no x-ck-appid
        // header is set.
        return super.getHeaders().toMutableMap().apply {
            put("Authorization", "Bearer ${UserRepository.getInstance(context).getUserInfo()?.at}")
        }
    }
}
