/*
 * Holds one device's reported identity, status and firmware data and turns it into a kotlinx
 * JsonObject for the web layer. toJson writes each property under a key matching its name. It
 * nests showAs through the imported toJson helper and outletNames as a sub-object of string pairs.
 */
package com.galrenex.localweb.web.modules.zigbee.protocol

import com.galrenex.localweb.web.util.ShowAs
import com.galrenex.localweb.web.util.toJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

data class DeviceObject(
    val deviceId: String?,
    val serialNumber: String,
    val name: String,
    val displayCategory: String,
    val panel: String?,
    val supportSecurity: Boolean,
    val lastReportedAt: Long,
    val createdAt: Long,
    val syncWithMatter: String,
    val online: Boolean,
    val firmwareVersion: String,
    val latestFirmwareVersion: String,
    val showAs: ShowAs,
    val outletNames: Map<String, String>?,
    val supportHomeHumiture: Boolean,
    val uiid: Int,
) {
    fun toJson(): JsonObject = buildJsonObject {
        // A null deviceId is written as an explicit JSON null rather than skipped; panel on the
        // next lines behaves the same way.
        put("deviceId", deviceId)
        put("serialNumber", serialNumber)
        put("name", name)
        put("displayCategory", displayCategory)
        put("panel", panel)
        put("supportSecurity", supportSecurity)
        put("lastReportedAt", lastReportedAt)
        put("createdAt", createdAt)
        put("syncWithMatter", syncWithMatter)
        put("online", online)
        put("firmwareVersion", firmwareVersion)
        put("latestFirmwareVersion", latestFirmwareVersion)
        put("showAs", showAs.toJson())
        // Unlike deviceId and panel, a null outletNames leaves the key out entirely, while a map
        // such as "1" to "Lamp" becomes {"1":"Lamp"}.
        outletNames?.let { putJsonObject("outletNames") { it.forEach { (k, v) -> put(k, v) } } }
        put("supportHomeHumiture", supportHomeHumiture)
        put("uiid", uiid)
    }
}
