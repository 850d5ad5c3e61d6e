/*
 * Gson model for one entry in the cloud scene list. Every field is nullable except sceneType,
 * which defaults to an empty string when the field is absent.
 */
package com.galrenex.common.api

import com.google.gson.annotations.SerializedName

data class CloudSceneItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("familyId") val familyId: String? = null,
    @SerializedName("familyName") val familyName: String? = null,
    @SerializedName("handlerType") val handlerType: String? = null,
    @SerializedName("sceneType") val sceneType: String = "",
    @SerializedName("iconIndex") val iconIndex: Int? = null
)
