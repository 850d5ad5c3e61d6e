/*
 * Describes an HTTP DELETE to the v2/d/ API path for the base request machinery, with Gson parsing
 * the reply into a plain BaseResponse that carries no data.
 */
package com.galrenex.nspanelpro.apis.delete

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

@Suppress("DEPRECATION")
class DeletePanelRequest(context: Context) : BaseRequest<BaseResponse>(context){


	override fun getUrl(): String {
		return getApiUrl("v2/d/")
	}

	override fun parseResponseWithOutData(jsonString: String): BaseResponse {
		return Gson().fromJson(jsonString, BaseResponse::class.java)
	}

	override fun getResponseType(): Type {
		// The anonymous TypeToken subclass keeps BaseResponse as a runtime Type.
		return object : TypeToken<BaseResponse>() {}.type
	}

	override fun getMethod(): HttpMethod {
		return HttpMethod.DELETE
	}
}
