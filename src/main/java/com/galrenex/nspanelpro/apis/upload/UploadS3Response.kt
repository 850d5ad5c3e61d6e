package com.galrenex.nspanelpro.apis.upload

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * = Upload S3 =
 *
 * response handling of uploading to S3
 */
class UploadS3Response : BaseResponse() {
    /**
     * Target for the upload; empty by default when the response omits it.
     */
    @SerializedName("url")
    val url: String = ""

    /**
     * Extra form fields returned by the server; an empty map when absent.
     */
    @SerializedName("fields")
    val fields: Map<String, String> = mapOf()
}
