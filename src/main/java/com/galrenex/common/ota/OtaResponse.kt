/*
 * Holds an OTA check reply: the BaseResponse fields plus optional apk, rom and cube package
 * descriptions, each null when the JSON omits it.
 */
package com.galrenex.common.ota

import android.util.Log

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class OtaResponse(
    @SerializedName("apk")
    var apk: OtaPackageInfo? = null,

    @SerializedName("rom")
    var rom: OtaPackageInfo? = null,

    @SerializedName("cube")
    var cube: OtaPackageInfo? = null
) : BaseResponse() {
    companion object {
        private const val TAG = "OtaResponse"
    }

    init {
        Log.d(TAG, "创建OTA响应对象: apk=$apk, rom=$rom cube=$cube")
    }
}
