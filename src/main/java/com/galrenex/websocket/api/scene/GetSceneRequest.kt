/*
 * Describes a POST call to the scene endpoint: the given scene ids go out as a JSON body shaped
 * like {"sceneIds": [...]}, and the reply text is logged and then read by Gson into a
 * GetSceneResponse.
 */
package com.galrenex.websocket.api.scene

import android.content.Context
import android.util.Log

import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Description: 获取场景
 */
class GetSceneRequest(
    context: Context,
    val sceneIds: List<String>
) : BaseRequest<GetSceneResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/d/get-the-scene")

    override fun getResponseType(): Type {
        return object : TypeToken<GetSceneResponse>() {}.type
    }

    override fun parseResponse(jsonString: String): GetSceneResponse {
        Log.d("GetSceneRequest", "jsonString: $jsonString")
        return Gson().fromJson(jsonString, GetSceneResponse::class.java)
    }

    override fun getJsonBody(): JsonObject {
        return JsonObject().apply {
            // Gson turns the id list into a JSON array, so an empty list still sends "sceneIds" as
            // an empty array.
            val asJsonArray = Gson().toJsonTree(sceneIds).asJsonArray
            add("sceneIds", asJsonArray)
        }
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

}
