/*
 * Holds one remote device and turns it into a JSON object whose keys match its field names. showAs
 * is nested through its own toJson.
 */
package com.galrenex.localweb.web.modules.remote.protocol

import com.galrenex.localweb.web.util.ShowAs
import com.galrenex.localweb.web.util.toJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 远程遥控器设备数据对象。
 */
data class RemoteDeviceObject(
    val serialNumber: String,
    val name: String,
    val panel: String?,
    val lastReportedAt: Long,
    val createdAt: Long,
    val showAs: ShowAs,
    val syncWithMatter: String
) {
    fun toJson(): JsonObject = buildJsonObject {
        put("serialNumber", serialNumber)
        put("name", name)
        // A null panel is written as a JSON null, so the panel key is still present.
        put("panel", panel)
        put("lastReportedAt", lastReportedAt)
        put("createdAt", createdAt)
        put("showAs", showAs.toJson())
        put("syncWithMatter", syncWithMatter)
    }
}
