/*
 * Gson-mapped record of one updated item: its type code, raw JSON payload and position index, all
 * nullable.
 */
package com.galrenex.common.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class UpdatedThing(
    @SerializedName("itemType") val itemType: Int? = null,
    @SerializedName("itemData") val itemData: JsonObject? = null,
    @SerializedName("index") val index: Int? = null,
)
