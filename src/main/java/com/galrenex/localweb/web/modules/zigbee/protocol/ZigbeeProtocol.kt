/*
 * Converts JSON request bodies of the Zigbee web module into request data classes, and builds
 * DeviceObject records describing Zigbee sub-devices and the panel's own relay. buildDeviceList
 * takes sub-devices from the Zigbee service map. When that map is empty or the service is null, it
 * rebuilds them from stored device entities instead. Each sub-device then goes through
 * buildDeviceObject, which merges live status, OTA info, the stored entity, Matter flags, the
 * panel and icons. buildRelayDeviceObject builds the relay's record from its stored panel entity
 * and its local trigger messages.
 */
package com.galrenex.localweb.web.modules.zigbee.protocol

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.ota.PackageType
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.zigbee.service.ZigbeeIconService
import com.galrenex.localweb.web.util.ShowAs
import com.galrenex.localweb.web.util.buildOutletNames
import com.galrenex.localweb.web.util.requireString
import com.galrenex.localweb.web.util.resolveIconUrl
import com.galrenex.localweb.web.util.resolveScreenIconUrl
import com.galrenex.localweb.web.util.stringOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Zigbee protocol conversion: JsonObject→Data Class and SubDevice→DeviceObject.
 */

// ── JsonObject → Data Class ─────────────────────────────────────────

fun JsonObject.toSetCommissionStateRequest() = SetCommissionStateRequest(
    enable = this["enable"]?.jsonPrimitive?.contentOrNull?.equals("true", ignoreCase = true) ?: false
)

/**
 * As with the commission request, enable is true only when the field's text equals "true" in any
 * case, so a missing field, JSON null, "1" or "yes" all give false.
 */
fun JsonObject.toSetRepeaterPairStateRequest() = SetRepeaterPairStateRequest(
    enable = this["enable"]?.jsonPrimitive?.contentOrNull?.equals("true", ignoreCase = true) ?: false
)

/**
 * A missing or non-array deviceList gives an empty list, and JSON null entries are dropped by
 * mapNotNull.
 */
fun JsonObject.toDelDevicesRequest() = DelDevicesRequest(
    serialNumbers = (this["deviceList"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList()
)

/**
 * Only serialNumber goes through requireString; iconContent, name and panel stay null when absent.
 */
fun JsonObject.toSetDeviceInfoRequest() = SetDeviceInfoRequest(
    serialNumber = this.requireString("serialNumber"),
    iconContent = this.stringOrNull("iconContent"),
    name = this.stringOrNull("name"),
    panel = this.stringOrNull("panel")
)

fun JsonObject.toCheckFirmwareRequest() = CheckFirmwareRequest(
    serialNumber = this.requireString("serialNumber")
)

fun JsonObject.toUpgradeFirmwareRequest() = UpgradeFirmwareRequest(
    serialNumber = this.requireString("serialNumber")
)

// ── SubDevice → DeviceObject ────────────────────────────────────────

suspend fun buildDeviceObject(subDevice: SubDevice, zigbeeService: IZigbeeService?): DeviceObject {
    val msg = subDevice.rawMessage
    val status = DeviceStatusManager.getDeviceStatus(subDevice.deviceid)
    val isOnline = status?.isOnline == true
    // The status value is used only if it is stored as a Long; a missing value or any other type
    // falls back to the current time.
    val lastSeenAt = status?.status?.get("lastReportedAt") as? Long ?: System.currentTimeMillis()
    val otaInfo = zigbeeService?.getOTAInfo(subDevice.mac)
    // Without OTA info, including when zigbeeService is null, the latest version equals the
    // current firmware version.
    val latestVersion = otaInfo?.upgradeVersion ?: msg.firmwareVersion
    val entity = DeviceRepository.getInstance(LocalWebModule.requireContext()).getDeviceById(subDevice.deviceid)
    val isMatterSynced = RelatedDevicesManager.getInstance(LocalWebModule.requireContext()).isDeviceRelated(subDevice.deviceid)
    val isMatterSupported = SupportMatterSubDevicesManager.getInstance(LocalWebModule.requireContext()).isSupportMatterSync(subDevice.deviceid)

    // Unsupported wins over the relation: an unsupported device reports "notSupported" even if
    // related, a supported and related one "yes", otherwise "no".
    val matterSyncStatus = if (!isMatterSupported) "notSupported"
                           else if (isMatterSynced) "yes" else "no"

    val outlets = buildOutletNames(LocalWebModule.requireContext(), subDevice.deviceid, subDevice.uiid)
    val baseShowAs = ZigbeeIconService.resolveShowAs(subDevice.uiid, msg.model, msg.manufacturer)
    // Devices with outlet names also get the screen icon of UIID 1
    val showAs = if (outlets != null) baseShowAs.copy(screenIconSingleChannelUrl = resolveScreenIconUrl(1)) else baseShowAs

    // The name is the first non-null of the stored entity name, the sub-device name, the service's
    // default name and finally the model. createdAt falls back to the current time when no entity
    // is stored.
    val deviceObject = DeviceObject(
        deviceId = subDevice.deviceid,
        serialNumber = msg.serialNumber,
        name = entity?.name ?: subDevice.name ?: zigbeeService?.getZigbeeDefaultName(subDevice) ?: msg.model,
        displayCategory = msg.displayCategory,
        panel = PannelsRepository.findDevicePanel(subDevice.deviceid),
        supportSecurity = SUPPORT_SECURITY_UIIDS.contains(subDevice.uiid),
        lastReportedAt = lastSeenAt,
        createdAt = entity?.createdAt ?: System.currentTimeMillis(),
        syncWithMatter = matterSyncStatus,
        online = isOnline,
        firmwareVersion = msg.firmwareVersion,
        latestFirmwareVersion = latestVersion,
        showAs = showAs,
        outletNames = outlets,
        supportHomeHumiture = UIIDCommonConfig.createProtocol(subDevice.uiid) is HomeHumitureFunction,
        uiid = subDevice.uiid
    )
    Log.d("ZigbeeModule", "deviceObject=$deviceObject")
    return deviceObject
}

suspend fun buildDeviceList(zigbeeService: IZigbeeService?): List<DeviceObject> {
    // A null service yields an empty map, so this case also takes the stored-entity path below.
    val subDevices = zigbeeService?.getZigbeeDeviceMap() ?: mapOf()
    val list = mutableListOf<DeviceObject>()
    if (subDevices.isEmpty()) {
        val entities = DeviceRepository.getInstance(LocalWebModule.requireContext()).getAllDevices()
        // Only entities whose parent is this gateway's device ID and that have a Zigbee MAC are
        // kept. The elvis return re-checks the MAC so it can be used as non-null.
        val zigbeeSubDevices = entities
            .filter { it.parentid == StaticDataManager.getDeviceID() && it.zigbeeMac != null }
            .mapNotNull { entity ->
                val mac = entity.zigbeeMac ?: return@mapNotNull null
                // The message is filled from stored fields, with empty strings where the entity
                // has no value, since no live device message exists on this path.
                SubDevice(
                    deviceid = entity.deviceId,
                    uiid = entity.uiId,
                    mac = mac,
                    rawMessage = DeviceInfoMsg(
                        entity.brandName ?: "",
                        entity.productModel ?: "",
                        null,
                        mac,
                        entity.firmwareVersion ?: "",
                        "", "", listOf()
                    ),
                    name = entity.name
                )
            }
        // Devices are built in entity order. zigbeeService may still be null here, so OTA info and
        // the default name fall back as in buildDeviceObject.
        zigbeeSubDevices.forEach { subDevice ->
            list.add(buildDeviceObject(subDevice, zigbeeService))
        }
    } else {
        subDevices.values.forEach { subDevice ->
            list.add(buildDeviceObject(subDevice, zigbeeService))
        }
    }
    return list
}

suspend fun buildRelayDeviceObject(): DeviceObject {
    val appVer = VersionUtils.getAppVersion(LocalWebModule.requireContext())
    // Requires a stored panel entity; the !! throws if there is none. The cast below likewise
    // throws unless the relay's UIID protocol is a LocalFunction.
    val relayEntity = DeviceRepository.getInstance(LocalWebModule.requireContext()).getPanelEntity()!!
    val protocol = UIIDCommonConfig.createProtocol(relayEntity.uiId) as LocalFunction
    val localMessage = protocol.getLocalMessage(relayEntity.deviceId)
    // The newest trigger time among local messages is used; with no timed messages it is null and
    // lastReportedAt becomes the current time.
    val lastTrigTime = localMessage.filter { it.trigTime != null }.maxByOrNull { it.trigTime!! }?.trigTime
    val showAs = ShowAs(
        iconUrl = resolveIconUrl(relayEntity.uiId),
        screenIconUrl = resolveScreenIconUrl(relayEntity.uiId),
        screenIconSingleChannelUrl = resolveScreenIconUrl(1)
    )
    val isMatterSynced = RelatedDevicesManager.getInstance(LocalWebModule.requireContext()).isDeviceRelated(relayEntity.deviceId)
    val outlets = buildOutletNames(LocalWebModule.requireContext(), relayEntity.deviceId, relayEntity.uiId)

    // The relay record uses its device ID as the serial number and is always online. It never
    // reports "notSupported" for Matter, and its latest version is the pending APK download's
    // version or the app version.
    return DeviceObject(
        deviceId = relayEntity.deviceId,
        serialNumber = relayEntity.deviceId,
        name = "NSPanel Pro-Relay",
        displayCategory = "",
        panel = PannelsRepository.findDevicePanel(relayEntity.deviceId),
        supportSecurity = false,
        lastReportedAt = lastTrigTime ?: System.currentTimeMillis(),
        createdAt = System.currentTimeMillis(),
        syncWithMatter = if (isMatterSynced) "yes" else "no",
        online = true,
        firmwareVersion = appVer,
        latestFirmwareVersion = ServiceManager.otaService?.getDownloadTask(PackageType.APK)?.packageInfo?.externalVersion ?: appVer,
        showAs = showAs,
        outletNames = outlets,
        supportHomeHumiture = false,
        uiid = relayEntity.uiId
    )
}

/**
 * The UIIDs whose devices get supportSecurity = true in buildDeviceObject; the relay always
 * reports false.
 */
private val SUPPORT_SECURITY_UIIDS = setOf(
    102, 154, 1000, 1001, 1002, 1003, 1004, 1006,
    7000, 2026, 3026, 7003, 4026, 7002, 7016,
    7019
)
