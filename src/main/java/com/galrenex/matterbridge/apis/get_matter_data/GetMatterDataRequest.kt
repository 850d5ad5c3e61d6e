/*
 * Builds on BaseRequest to request Matter data and credentials for one chip. It supplies the
 * endpoint path and passes chipId and fwVersion as query parameters. The JSON reply is turned into
 * a GetMatterDataResponse with Gson.
 */
package com.galrenex.matterbridge.apis.get_matter_data

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GetMatterDataRequest(
    context: Context,
    private val chipId: String,
    private val fwVersion: String
) : BaseRequest<GetMatterDataResponse>(context) {

    companion object {
        private const val TAG = "GetMatterDataRequest"
    }

    override fun getUrl(): String {
        return getApiUrl("v2/d/get-matter-data-and-cd?chipId")
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass keeps the generic type information that a plain class
        // literal would lose.
        return object : TypeToken<GetMatterDataResponse>() {}.type
    }

    override fun parseResponse(jsonString: String): GetMatterDataResponse {
        return Gson().fromJson(jsonString, GetMatterDataResponse::class.java)
    }

    override fun getQueryParams(): Map<String, String> {
        return mapOf(
            "chipId" to chipId,
            "fwVersion" to fwVersion
        )
    }

}
