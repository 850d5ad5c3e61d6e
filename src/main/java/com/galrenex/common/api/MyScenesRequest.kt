/*
 * Fetches one page of the stored user's cloud scenes with a POST and maps the reply onto
 * MyScenesResponse. The page and size go straight into the JSON body. The headers add the user's
 * access token and the app id on top of the BaseRequest defaults.
 */
package com.galrenex.common.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.UserRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * 获取我的场景（云端）。
 * POST /v2/smartscene2/my-scene
 * 请求体：{"page":0,"size":50,"project":[]}
 */
class MyScenesRequest(
    private val context: Context,
    private val page: Int = 0,
    private val size: Int = 50,
) : BaseRequest<MyScenesResponse>(context) {

    override fun getUrl() = getApiUrl("v2/smartscene2/my-scene")

    override fun getMethod() = HttpMethod.POST

    override fun getHeaders(): Map<String, String> {
        // The base headers are copied into a mutable map, so the two entries below replace any
        // base values with the same names.
        return super.getHeaders().toMutableMap().apply {
            put("Authorization", "Bearer ${UserRepository.getInstance(context).getUserInfo()?.at}")
            put("x-ck-appid", getCKAppId())
        }
    }

    /**
     * With the defaults the body is {"page":0,"size":50,"project":[]}, and the project array is
     * always empty.
     */
    override fun getJsonBody() = JsonObject().apply {
        addProperty("page", page)
        addProperty("size", size)
        add("project", JsonArray())
    }

    override fun parseResponse(jsonString: String): MyScenesResponse =
        Gson().fromJson(jsonString, MyScenesResponse::class.java)

    override fun getResponseType(): Type = MyScenesResponse::class.java
}
