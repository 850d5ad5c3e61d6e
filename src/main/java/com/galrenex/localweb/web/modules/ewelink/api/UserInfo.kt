/*
 * Gson model for the user block of a QR status reply, nested under QRCodeStatusResponseExtra.user.
 * Every field is nullable and defaults to null, so keys missing from the JSON stay null, and
 * timezone is read as a nested Timezone object.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("apikey")
    val apikey: String? = null,

    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,

    @SerializedName("countryCode")
    val countryCode: String? = null,

    @SerializedName("accountLevel")
    val accountLevel: Int? = null,

    @SerializedName("timezone")
    val timezone: Timezone? = null,

    @SerializedName("accountConsult")
    val accountConsult: Boolean? = null,

    @SerializedName("appForumEnterHide")
    val appForumEnterHide: Boolean? = null,

    @SerializedName("appVersion")
    val appVersion: String? = null,

    @SerializedName("denyRecharge")
    val denyRecharge: Boolean? = null,

    @SerializedName("ipCountry")
    val ipCountry: String? = null,

    @SerializedName("email")
    val email: String? = null
)
