/*
 * Collects device identity, time zone, network address, app versions and stored device parameters
 * into one JSON object and sends it through the web-socket session manager as an info
 * notification. Two notifications go out in order: the shared snapshot with the flag false, then a
 * copy that also carries three security-code fields with the flag true. The same sessionId, null
 * by default, is passed to both calls.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.ota.PackageType
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.browser.Website
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun infoNotify(sessionId: String? = null) {
    val timeZoneInfo: LocalTimeZoneInfo = TimeZoneUtil.getLocalTimeZoneInfo()
    val ip = SystemSettingManager.getActiveIPv4(LocalWebModule.requireContext())
    // getDeviceParam passes a TypeToken for List<Website>, so the stored list is read with its
    // element type rather than an erased List.
    val websites = getDeviceParam<List<Website>>("websites", emptyList())
    val cVirsion: String = VersionUtils.getAppVersion(LocalWebModule.requireContext())
    // Any null along the chain (no OTA service, no APK download task, no package info or version)
    // falls back to the running version, so both version fields then hold the same string.
    val latestVersion: String = ServiceManager.otaService
        ?.getDownloadTask(PackageType.APK)
        ?.packageInfo
        ?.externalVersion ?: cVirsion
    val deviceInfo = DeviceRepository.getInstance(LocalWebModule.requireContext()).getPanelEntity()
    val info = buildJsonObject {
        put("deviceId", StaticDataManager.getDeviceID())
        put("name", DeviceInfoRepository.getNsPanelProName())
        put("timeZone", timeZoneInfo.timeZoneId)
        // Only the first element of the pair returned for the zone id is sent as the offset.
        put("offset", DateTimeUtil.getOffsetByTimeZoneId(timeZoneInfo.timeZoneId).first)
        put("firmwareVersion", cVirsion)
        put("latestFirmwareVersion", latestVersion)
        put("manufacturer", "SONOFF")
        put("model", StaticDataManager.getModel())
        // When no panel entity is found, productModel is sent as JSON null rather than being left
        // out.
        put("productModel", deviceInfo?.productModel)
        put("ip", ip)
        put("language", SecureConfigManager.getString(ConfigConstants.LOCAL_WEB_LANGUAGE, "en-US"))
        put("guestMode", getDeviceParam<Boolean>("guestMode", false))
        put("panelUnit", getDeviceParam<Int>("panelUnit", 0))
        put(
            "zigbeeNetworkRole", SecureConfigManager.getString(
                "CURRENT_ZIGBEE_NETWORK_ROLE", "Coordinator"
            )
        )
        put(
            "humitureSourceDeviceid", getDeviceParam<String>(
                "humitureSourceDeviceid", ""
            )
        )

        // The list is serialized by Gson and then reparsed, because the kotlinx builder takes a
        // JsonElement; an empty list gives [].
        val sitesJson = Gson().toJson(websites)
        put("websites", Json.parseToJsonElement(sitesJson))

        put("rooted", getDeviceParam<Boolean>("rooted", false))
        put("currentVersion", VersionUtils.getCurrentVersion())
        put("cookies", buildJsonObject {})
    }
    // The page shows this info before login too; the alarm security codes go only to
    // authenticated sessions, in a second, complete snapshot.
    WsSessionManager.notify(SysActions.INFO_NOTIFY, info, false, sessionId)
    WsSessionManager.notify(SysActions.INFO_NOTIFY, buildJsonObject {
        // Every key of the first snapshot is copied first, so the second message is a superset of
        // the first; none of the added keys overlap the copied ones.
        info.forEach { (key, value) -> put(key, value) }
        put("securityCode", getDeviceParam<String>("securityCode", ""))
        // The defaults differ: securityCode falls back to an empty string, and the other two fall
        // back to "disabled".
        put("disarmedSecurityCode", getDeviceParam<String>("disarmedSecurityCode", "disabled"))
        put(
            "resetSecurityCode",
            getDeviceParam<String>("resetSecurityCode", "disabled")
        )
    }, true, sessionId
    )
}

/**
 * The inline reified T lets the anonymous TypeToken subclass keep the full generic type, such as
 * List<Website>, which erasure would otherwise drop.
 */
private inline fun <reified T> getDeviceParam(key: String, default: T): T {
    return DeviceInfoRepository.getDeviceInfoParam(
        key,
        object : TypeToken<T>() {}.type,
        default
    )
}
