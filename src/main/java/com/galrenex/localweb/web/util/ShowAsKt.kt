/*
 * Serializes ShowAs into a JsonObject keyed by its property names; a null optional field is
 * written as JSON null rather than left out.
 */
@file:JvmName("ShowAsKt")

package com.galrenex.localweb.web.util

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun ShowAs.toJson() = buildJsonObject {
    put("iconName", iconName)
    put("iconId", iconId)
    put("iconUrl", iconUrl)
    put("modelIconUrl", modelIconUrl)
    put("screenIconUrl", screenIconUrl)
    put("screenIconSingleChannelUrl", screenIconSingleChannelUrl)
}
