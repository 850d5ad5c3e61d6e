/*
 * Builds a POST request to the gateway's batch-delete-sub-device endpoint, which removes several
 * sub-devices in one call. The overridden hooks give BaseRequest the URL, the HTTP method, the
 * JSON body built from deviceIdList, and how to turn the reply into a BatchDeleteSubDeviceResponse
 * with Gson.
 */
package com.galrenex.zigbee.business.network_role.api.batch_delete_sub_device

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.zigbee.business.network_role.BatchDeleteSubDeviceResponse
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class BatchDeleteSubDeviceRequest(context: Context, val deviceIdList: List<String>): BaseRequest<BatchDeleteSubDeviceResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/gateway/batch-delete-sub-device")
    }

    override fun parseResponseWithOutData(jsonString: String): BatchDeleteSubDeviceResponse {
        return Gson().fromJson(jsonString, BatchDeleteSubDeviceResponse::class.java)
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass keeps the response type available at runtime.
        return object : TypeToken<BatchDeleteSubDeviceResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    /**
     * The IDs are sent in list order, so ["a","b"] becomes {"deviceIdList":["a","b"]}, and an
     * empty list sends an empty array.
     */
    override fun getJsonBody(): JsonObject? {
        val array = JsonArray()
        deviceIdList.forEach {
            array.add(it)
        }
        val json = JsonObject()
        json.add("deviceIdList", array)
        return json
    }
}
