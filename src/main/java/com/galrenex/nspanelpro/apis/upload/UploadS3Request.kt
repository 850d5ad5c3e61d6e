/*
 * Asks the upload-s3 endpoint, by POST, for an upload target and parses the reply into
 * UploadS3Response. The body always holds "type". A nested "data" object with "fileName" is added
 * only when a file name is given, so a null name sends just the "type" field.
 */
package com.galrenex.nspanelpro.apis.upload

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * - upload to S3 =
 *
 * Specify the return url
 */
class UploadS3Request(context: Context, val type: String, val fileName: String? = null): BaseRequest<UploadS3Response>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/upload-s3")
    }

    /**
     * Maps the whole JSON string straight onto UploadS3Response with a new Gson instance.
     */
    override fun parseResponseWithOutData(jsonString: String): UploadS3Response {
        return Gson().fromJson<UploadS3Response>(jsonString, UploadS3Response::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<UploadS3Response>() {}.type
    }
    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }
    override fun getJsonBody(): JsonObject {
        val result = JsonObject()
        val data = JsonObject()

        result.addProperty("type", type)
        fileName?.let {
            data.addProperty("fileName", it)
            result.add("data", data)
        }

        return result
    }
}
