/*
 * Sends a DELETE to the v2/d/ path and reads the reply as a plain BaseResponse with no data
 * payload. The path, the method and the parsing are set here. Headers, body and the call itself
 * come from the BaseRequest defaults.
 */
package com.galrenex.common.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 删除 Panel 请求
 * DELETE /v2/d/
 */
class DeletePanelRequest(context: Context) : BaseRequest<BaseResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.DELETE
    }

    override fun parseResponseWithOutData(jsonString: String): BaseResponse {
        return Gson().fromJson(jsonString, BaseResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<BaseResponse>() {}.type
    }
}
