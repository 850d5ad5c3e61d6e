/*
 * Sends a thermostat scene list to the server as a PUT request and turns the reply into an
 * UpdateThermostatSceneListResponse. The body is built from the constructor's scenes after
 * normalizeThermostatScenes fills in missing trigger flags. The raw reply text is nested under a
 * data key before Gson reads it.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import android.util.Log

import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.thermostat.api.ThermostatSceneResponse
import com.galrenex.common.repository.thermostat.api.UpdateThermostatSceneListResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import com.galrenex.common.repository.thermostat.api.SceneData

class UpdateThermostatSceneListRequest(
    context: Context,
    private val scenes: List<SceneData>
) : BaseRequest<UpdateThermostatSceneListResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/smartscene2/combination")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.PUT
    }

    override fun getResponseType(): Type {
        return object : TypeToken<ThermostatSceneResponse>() {}.type
    }

    override fun getJsonBody(): JsonObject {
        // Normalizing before serialization means an optRange that arrives with a null isTrigger is
        // sent as true.
        val normalizedScenes = normalizeThermostatScenes(scenes)
        // toJsonTree on a List gives a JSON array, so asJsonArray holds; an empty list is sent as
        // "scenes": [].
        val scenesArray = Gson().toJsonTree(normalizedScenes).asJsonArray
        val jsonObject = JsonObject().apply {
            add("scenes", scenesArray)
        }
        Log.d("UpdateThermostatSceneListRequest", "getJsonBody: $jsonObject ")
        return jsonObject
    }

    override fun parseResponse(jsonString: String): UpdateThermostatSceneListResponse {
        // 将原始响应包装到 data 字段下再解析
        val jsonWrapper = """
            {
                "data": $jsonString
            }
        """.trimIndent()
        // For example, a reply of [] is parsed as {"data": []}, so the whole reply sits under one
        // top-level data key when Gson maps it onto the response class; malformed reply text makes
        // fromJson throw.
        return Gson().fromJson(jsonWrapper, UpdateThermostatSceneListResponse::class.java)
    }

}
