/*
 * Holds the extra block of a QR status reply: at, rt, user and deviceInfo stay null when absent,
 * while userRegion and endpointId default to empty strings.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.google.gson.annotations.SerializedName

data class QRCodeStatusResponseExtra(
    @SerializedName("at")
    val at: String? = null,

    @SerializedName("rt")
    val rt: String? = null,

    @SerializedName("user")
    val user: UserInfo? = null,

    @SerializedName("deviceInfo")
    val deviceInfo: Map<*, Any>? = null,

    @SerializedName("userRegion")
    val userRegion: String = "",

    @SerializedName("endpointId")
    val endpointId: String = ""
)
