/*
 * Builds a POST to the v2/device/all-thing-list endpoint asking for the user's devices and groups,
 * and parses the reply with Gson into AllThingListResponse. The headers extend the base ones with
 * the stored user's bearer token and the app id. The body has a device section and a group
 * section, each with a num count, an optional begin value and the keys to return, plus flags for
 * shared items.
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

class AllThingListRequest(
    private val context: Context,
    private val deviceBegin: String? = null,
    private val deviceNum: Int = 50,
    private val groupBegin: String? = null,
    private val groupNum: Int = 50
) : BaseRequest<AllThingListResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/device/all-thing-list")

    override fun getMethod(): HttpMethod = HttpMethod.POST

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders().toMutableMap()
        val userInfo = UserRepository.getInstance(context).getUserInfo()
        // If no user info is stored, the template yields the text Bearer null.
        headers["Authorization"] = "Bearer ${userInfo?.at}"
        headers["x-ck-appid"] = getCKAppId()
        return headers
    }

    override fun getJsonBody(): JsonObject {
        val deviceJson = JsonObject().apply {
            addProperty("num", deviceNum)
            // begin is omitted when null, so a request built with defaults sends num 50 and the
            // keys without any begin.
            deviceBegin?.let { addProperty("begin", it) }
            // Only these seven device keys are requested.
            add("keys", JsonArray().apply {
                listOf(
                    "deviceid",
                    "uiid",
                    "name",
                    "familyid",
                    "familyName",
                    "tags",
                    "online"
                ).forEach { add(it) }
            })
            addProperty("includeSharedDevice", true)
            addProperty("includeSharedFamilyDevice", true)
            addProperty("includeNSProBetaUpgradeInfo", false)
        }
        val groupJson = JsonObject().apply {
            addProperty("num", groupNum)
            groupBegin?.let { addProperty("begin", it) }
            add("keys", JsonArray().apply {
                // Groups use their own key set, with id and mainDeviceId in place of deviceid.
                listOf("id", "uiid", "name", "familyName", "mainDeviceId").forEach { add(it) }
            })
            addProperty("includeSharedFamilyGroup", true)
        }
        // The resulting body has the shape {"device": {...}, "group": {...}}.
        return JsonObject().apply {
            add("device", deviceJson)
            add("group", groupJson)
        }
    }

    override fun parseResponse(jsonString: String): AllThingListResponse {
        return Gson().fromJson(jsonString, AllThingListResponse::class.java)
    }

    override fun getResponseType(): Type = AllThingListResponse::class.java
}
