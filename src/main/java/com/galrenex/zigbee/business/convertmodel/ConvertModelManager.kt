package com.galrenex.zigbee.business.convertmodel

import com.galrenex.zigbee.business.convertmodel.api.ZigbeeModelInfo
import com.google.gson.Gson

val CONVERT_MODEL_KEY = "convert_model"
val SUPPORT_UIID_SET = setOf(7015)
val TermuxPath =
    "/data/data/com.termux/files/home/data/.bridge-cube/data/zigbee-model-mapping.json"

fun isMapContentEqual(
    map1: Map<String, ZigbeeModelInfo>,
    map2: Map<String, ZigbeeModelInfo>
): Boolean {
    // Equality is judged by serialized JSON, so entry order matters: equal maps iterated in a
    // different order compare unequal.
    val gson = Gson()
    return gson.toJson(map1) == gson.toJson(map2)
}
