/*
 * Builds a POST to the execute-scene endpoint whose JSON body carries sceneId as "id", and parses
 * the reply as a plain BaseResponse. Set sceneId before the body is built.
 */
package com.galrenex.nspanelpro.apis.scene

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * = Scene Request =
 *
 * invoke scene
 */
class SceneRequest(context: Context): BaseRequest<BaseResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/execute-scene")
    }
    override fun getResponseType(): Type {
        return object : TypeToken<BaseResponse>() {}.type
    }
    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }
    override fun getJsonBody(): JsonObject {
        val result = JsonObject()

        // If sceneId is still null, Gson's addProperty stores a JSON null under "id".
        result.addProperty("id", sceneId)
        return result
    }

    var sceneId: String? = null
}
