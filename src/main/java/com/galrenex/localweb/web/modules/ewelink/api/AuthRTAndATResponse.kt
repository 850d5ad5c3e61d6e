/*
 * Gson fills the at, rt and region fields from the reply, and any field missing from the JSON
 * keeps its empty-string default.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class AuthRTAndATResponse : BaseResponse() {

    /**
     * 访问令牌
     */
    @SerializedName("at")
    val at: String = ""

    /**
     * 刷新令牌
     */
    @SerializedName("rt")
    val rt: String = ""

    @SerializedName("region")
    val region: String = ""

}
