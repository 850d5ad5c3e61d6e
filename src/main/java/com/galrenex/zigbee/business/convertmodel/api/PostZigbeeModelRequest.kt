/*
 * Builds the POST that asks the cloud for model-to-UIID entries. ConvertModelManager.getModelList
 * sends it and reads modelUiidList from the reply.
 */
package com.galrenex.zigbee.business.convertmodel.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PostZigbeeModelRequest(context: Context) :
    BaseRequest<ZigbeeModelListResponse>(context) {
    override fun getUrl(): String =
        getApiUrl("v2/d/get-zigbee-model-uiid")

    override fun getMethod(): HttpMethod = HttpMethod.POST

    /**
     * The TypeToken keeps the concrete response class for parsing the reply.
     */
    override fun getResponseType(): Type = object : TypeToken<ZigbeeModelListResponse>() {}.type

    override fun getJsonBody(): JsonObject? {
        // "*" requests the mapping for all model names
        return JsonObject()
            .apply {
                add(
                    "modelNameList", JsonArray().apply {
                        add("*")
                    }
                )
            }
    }

}
