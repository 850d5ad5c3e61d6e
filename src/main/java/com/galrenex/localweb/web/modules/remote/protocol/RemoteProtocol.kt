/*
 * Converts incoming JSON request bodies into pairing, deletion and device-info request objects,
 * and builds response objects for the stored BLE remotes. Each response joins the BLE record,
 * whose address serves as the serial number, with data looked up by its device id: the device
 * record, its reported status, its panel, its icon URLs and its related-device flag. The builders
 * need LocalWebModule's context to be available when they are called.
 */
package com.galrenex.localweb.web.modules.remote.protocol

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.remote.service.RemoteIconService
import com.galrenex.localweb.web.util.ShowAs
import com.galrenex.localweb.web.util.requireString
import com.galrenex.localweb.web.util.resolveScreenIconUrl
import com.galrenex.localweb.web.util.stringOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

fun JsonObject.toSetPairingStateRequest(): SetPairingStateRequest {
    // Only the text "true", in any letter case, enables pairing; a missing key, a JSON null,
    // "false" or any other text gives false.
    val enable = this["enable"]?.jsonPrimitive?.contentOrNull
        ?.equals("true", ignoreCase = true) ?: false
    return SetPairingStateRequest(enable)
}

/**
 * A missing or non-array deviceList gives an empty list, and JSON null entries are dropped.
 */
fun JsonObject.toDelDevicesRequest(): DelDevicesRequest {
    // deviceList can be empty array; mapNotNull handles it naturally
    val deviceList = (this["deviceList"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList()
    return DelDevicesRequest(deviceList)
}

fun JsonObject.toSetDeviceInfoRequest(): SetDeviceInfoRequest = SetDeviceInfoRequest(
    serialNumber = requireString("serialNumber"),
    name = stringOrNull("name"),
    panel = stringOrNull("panel")
)

suspend fun buildRemoteDeviceObject(item: ItemBleRemoteDeviceInfo): RemoteDeviceObject {
    val context = LocalWebModule.requireContext()
    val device = DeviceRepository.getInstance(context).getDeviceById(item.deviceid)
    val name = device?.name
        ?: RemoteDeviceNameUtils.getDefaultName(item.uiid, item.addr)
    // The reported time is used only if it is stored as a Long; otherwise the current time is
    // reported, just as createdAt is when no device record exists.
    val lastOnline = DeviceStatusManager.getDeviceStatus(item.deviceid)
        ?.status?.get("lastReportedAt") as? Long ?: System.currentTimeMillis()
    return RemoteDeviceObject(
        serialNumber = item.addr,
        name = name,
        panel = PannelsRepository.findDevicePanel(item.deviceid),
        lastReportedAt = lastOnline,
        createdAt = device?.createdAt ?: System.currentTimeMillis(),
        showAs = ShowAs(
            iconUrl = RemoteIconService.resolveIconUrl(device?.uiId),
            screenIconUrl = resolveScreenIconUrl(device?.uiId)
        ),
        syncWithMatter = if (RelatedDevicesManager.getInstance(LocalWebModule.requireContext()).isDeviceRelated(item.deviceid)) "yes" else "no"
    )
}

suspend fun buildRemoteDeviceList(): List<RemoteDeviceObject> =
    BleRemoteDeviceRepository.getAllBleRemoteDevices().values.map { buildRemoteDeviceObject(it) }

/**
 * Returns null when no remote is stored under this address.
 */
fun findDeviceIdByAddr(addr: String): String? =
    BleRemoteDeviceRepository.getBleRemoteDeviceInfo(addr)?.deviceid
