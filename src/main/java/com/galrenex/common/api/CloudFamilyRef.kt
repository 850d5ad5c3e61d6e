/*
 * Family id and name as nested under family in device and group entries.
 */
package com.galrenex.common.api

import com.google.gson.annotations.SerializedName

data class CloudFamilyRef(
    @SerializedName("familyid") val familyId: String? = null,
    @SerializedName("name") val name: String? = null
)
