/*
 * Gson-mapped login reply holding the at and rt tokens, the region, the user and a raw deviceInfo
 * map.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * eWeLink 登录响应
 */
class EWeLinkLoginResponse : BaseResponse() {
    /**
     * deviceInfo and user have private setters, so outside code can only read them, and each stays
     * null when the reply omits it.
     */
    @SerializedName("deviceInfo")
    var deviceInfo: MutableMap<*, Any>? = null
        private set

    @SerializedName("user")
    var user: UserInfo? = null
        private set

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
