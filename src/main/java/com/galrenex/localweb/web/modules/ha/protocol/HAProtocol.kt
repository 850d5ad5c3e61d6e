package com.galrenex.localweb.web.modules.ha.protocol

import com.galrenex.common.model.HADevice
import com.galrenex.common.model.HASyncDeviceItem
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.ha.model.HAAuthStatus
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject

/** HA.authStatusNotify: authorization state and the HA instance it refers to. */
fun buildAuthStatusJsonObject(): JsonObject {
    // With no service, every field falls back: status becomes Unauthorized, the address fields
    // become null and devicesLoaded becomes false.
    val service = ServiceManager.syncHAToMatterService
    val status = service?.authHAStatusStateFlow?.value
    val info = service?.currentHAInfo
    return buildJsonObject {
        put("status", status?.let { HAAuthStatus.fromAuthHAStatus(it).protocol } ?: HAAuthStatus.Unauthorized.protocol)
        // A null value is written as JSON null, so these keys are always present.
        put("protocol", info?.protocol)
        put("address", info?.ip)
        put("port", info?.port)
        put("devicesLoaded", service?.haDeviceLoadedStateFlow?.value ?: false)
    }
}

/** One authorized HA device with its entities. */
fun buildAuthDeviceStatusJsonObject(device: HADevice?): JsonObject = buildJsonObject {
    // A null device gives an empty object, not a null.
    if (device == null) return@buildJsonObject
    put("deviceId", device.device_id)
    put("name", device.device_name)
    put("domain", device.domain)
    put("supported", device.is_supported)
    putJsonArray("entities") {
        device.entities.forEach { entity ->
            addJsonObject {
                put("entityId", entity.entity_id)
                put("name", entity.entity_name)
                put("online", entity.online)
                put("syncMatter", entity.is_sync_matter)
                put("category", entity.display_category)
                putJsonArray("showNames") { entity.show_names.forEach { add(it) } }
            }
        }
    }
}

/** A device offered for MQTT sync to HA; unsupported ones are left out. */
fun buildMQTTDeviceJsonObject(item: HASyncDeviceItem): JsonObject? {
    // Null means the item is left out; callers drop it from the list.
    if (!item.supported) return null
    return buildJsonObject {
        put("serialNumber", item.serialNumber)
        put("synced", item.isSync)
    }
}
