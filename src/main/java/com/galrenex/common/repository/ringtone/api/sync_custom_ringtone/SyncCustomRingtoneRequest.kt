/*
 * Builds a POST request to the "v2/d/tags" endpoint that uploads a list of custom ringtone tag
 * items. The overrides give BaseRequest the URL, method, JSON body and response type. The reply is
 * read as a plain BaseResponse.
 */
package com.galrenex.common.repository.ringtone.api.sync_custom_ringtone

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SyncCustomRingtoneRequest(
    context: Context,
    private val customRingtoneTags: List<CustomRingtoneTagsItem>,
) : BaseRequest<BaseResponse>(context) {

    /**
     * Gson serializes each property under its own name, because none has a serialized-name
     * annotation, so renaming a field changes the JSON key sent.
     */
    data class CustomRingtoneTagsItem(
        val name: String,
        val size: Long,
        val md5: String,
        val uploadProgress: Int,
        val status: String,
        val type: String,
        val rid: String,
    )

    override fun getUrl(): String {
        return getApiUrl("v2/d/tags")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass captures BaseResponse as a reflective Type for parsing
        // the reply.
        return object : TypeToken<BaseResponse>() {}.type
    }

    override fun getJsonBody(): JsonObject {
        // Merges the given custom ringtones into the device's "customRingtone" tag
        val requestJson: Map<String, Any> = mapOf(
            "type" to "merge",
            "tags" to mapOf(
                "customRingtone" to customRingtoneTags,
            )
        )
        // Gson turns the nested maps and the list into a tree such as
        // {"type":"merge","tags":{"customRingtone":[{"name":…}]}}. The cast to JsonObject holds
        // because the top-level value is a Map.
        return Gson().toJsonTree(requestJson).asJsonObject
    }
}
