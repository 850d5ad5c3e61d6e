/*
 * One device entry from the all-thing-list reply, read by Gson; every field is nullable, so a
 * missing key reads as null, and extra and tags keep their raw JSON values as untyped maps.
 */
package com.galrenex.common.api

import com.google.gson.annotations.SerializedName

data class CloudDeviceItem(
    @SerializedName("deviceid") val deviceId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("online") val online: Boolean? = null,
    @SerializedName("uiid") val uiid: Int? = null,
    @SerializedName("familyid") val familyId: String? = null,
    @SerializedName("familyName") val familyName: String? = null,
    @SerializedName("family") val family: CloudFamilyRef? = null,
    @SerializedName("extra") val extra: Map<String, Any?>? = null,
    @SerializedName("tags") val tags: Map<String, Any?>? = null
)
