/*
 * One group entry from the all-thing-list reply; its family id key is familyId rather than the
 * device entry's familyid, and any missing key reads as null.
 */
package com.galrenex.common.api

import com.google.gson.annotations.SerializedName

data class CloudGroupItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("familyId") val familyId: String? = null,
    @SerializedName("familyName") val familyName: String? = null,
    @SerializedName("family") val family: CloudFamilyRef? = null,
    @SerializedName("uiid") val uiid: Int? = null
)
