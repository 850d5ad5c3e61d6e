/*
 * Mapping file shape: reads accept "mapping" or "data" as the key, and writes use "mapping".
 */
package com.galrenex.zigbee.business.convertmodel

import com.galrenex.zigbee.business.convertmodel.api.ZigbeeModelInfo
import com.google.gson.annotations.SerializedName

data class ZigbeeModelMapWrapper(
    val updateTime: Long,
    @SerializedName(value = "mapping", alternate = ["data"])
    val mapping: Map<String, ZigbeeModelInfo>
)
