/*
 * Converts screen configuration between WebSocket request parameters and the flat JSON notify
 * payload. Parsing walks the request's keys and builds a ScreenConfigRequest from them. Per-panel
 * unlock entries are split out by suffix, and screen slots 1 to 6 are read by fixed key names.
 * Building reads panels, unlock settings, screen lists and names, multi-channel devices and sort
 * orders from the repositories. It writes them with the same key shapes that parsing reads. Before
 * it is emitted, the thermostat system sort order is checked against the thermostat systems that
 * currently exist.
 */
package com.galrenex.localweb.web.modules.screen.protocol

import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.pin_code.PinCodeRepository
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.util.stringListOrNull
import com.galrenex.localweb.web.util.stringMapOfListOrNull
import com.galrenex.localweb.web.util.stringOrNull
import com.galrenex.localweb.web.util.toJsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** 分屏排序 key：专用于温控系统排序 */
const val THERMOSTAT_SYSTEM_SORT_KEY = "thermostatSystem"

/**
 * Per-panel keys are the panel id followed by a suffix, e.g. panel "A" gives "AUnLockType";
 * parsing strips the suffix to recover the panel.
 */
private const val UNLOCK_TYPE_SUFFIX = "UnLockType"
private const val UNLOCK_PIN_CODE_SUFFIX = "UnLockPinCode"

/** 从 WS 请求参数中解析分屏配置（按 panel / screenIndex 组织）。 */
fun JsonObject.toSetScreenConfigRequest(): ScreenConfigRequest {
    val unLockTypes = LinkedHashMap<String, String>()
    val unLockPinCodes = LinkedHashMap<String, String>()
    // Keys matching neither suffix are ignored here. A key equal to a bare suffix yields an empty
    // panel and is skipped. A value is stored only when stringOrNull returns one.
    for (key in keys) {
        when {
            key.endsWith(UNLOCK_TYPE_SUFFIX) -> {
                val panel = key.removeSuffix(UNLOCK_TYPE_SUFFIX)
                if (panel.isNotEmpty()) {
                    stringOrNull(key)?.let { unLockTypes[panel] = it }
                }
            }
            key.endsWith(UNLOCK_PIN_CODE_SUFFIX) -> {
                val panel = key.removeSuffix(UNLOCK_PIN_CODE_SUFFIX)
                if (panel.isNotEmpty()) {
                    stringOrNull(key)?.let { unLockPinCodes[panel] = it }
                }
            }
        }
    }

    // Only slots 1 to 6 are read, and map keys keep their full form such as "screenList3".
    val screenLists = LinkedHashMap<String, List<String>>()
    val screenNames = LinkedHashMap<String, String?>()
    for (i in 1..6) {
        val listKey = "screenList$i"
        val nameKey = "screenName$i"
        stringListOrNull(listKey)?.let { screenLists[listKey] = it }
        // Checking containsKey means a name key that is present but yields null is still recorded
        // as null, while an absent key leaves no entry.
        if (containsKey(nameKey)) {
            screenNames[nameKey] = stringOrNull(nameKey)
        }
    }

    return ScreenConfigRequest(
        showablePannels = stringListOrNull("showablePannels"),
        unLockTypes = unLockTypes,
        unLockPinCodes = unLockPinCodes,
        screenLists = screenLists,
        screenNames = screenNames,
        multiChannelDevices = stringMapOfListOrNull("multiChannelDevices"),
        screenSortList = stringMapOfListOrNull("screenSortList"),
    )
}

/** 构建分屏配置通知承载的扁平配置 data。 */
suspend fun buildScreenConfigNotifyData(): JsonObject {
    val pannelsRepository = PannelsRepository
    val pinCodeRepository = PinCodeRepository
    val screenSortMap = pannelsRepository.getScreenSortMap()
    // With no stored thermostat order, resolution falls back to every system in repository order.
    val rawThermostatSort = screenSortMap[THERMOSTAT_SYSTEM_SORT_KEY] ?: emptyList()
    val resolvedThermostatSort = resolveThermostatSystemSortList(rawThermostatSort)

    return buildJsonObject {
        // showablePannels
        put("showablePannels", pannelsRepository.getShowablePannels().toJsonArray())

        // 各面板 UnLockType / UnLockPinCode（密码类型时返回 pinCode）
        for (panel in pannelsRepository.getAllShowablePanels()) {
            val unLockType = pinCodeRepository.getPinCodeType(panel)
            put(panel + UNLOCK_TYPE_SUFFIX, unLockType)
            // The pin code is written only for the "pinCode" type and only when one is stored.
            if (unLockType == "pinCode") {
                pinCodeRepository.getPinCode(panel)?.let { put(panel + UNLOCK_PIN_CODE_SUFFIX, it) }
            }
        }

        // screenList / screenName
        for ((screenIndex, screenListKey) in pannelsRepository.screenListMap) {
            put(screenListKey, pannelsRepository.getScreenList(screenListKey).toJsonArray())
            // A screen index with no name key skips only the name; its list was already written.
            val screenNameKey = pannelsRepository.screenNameMap[screenIndex] ?: continue
            pannelsRepository.getScreenName(screenNameKey)?.let { put(screenNameKey, it) }
        }

        // multiChannelDevices
        putJsonObject("multiChannelDevices") {
            for ((deviceId, channels) in pannelsRepository.getMultiChannelDevices()) {
                put(deviceId, channels.toJsonArray())
            }
        }

        // screenSortList（sortKey -> orderedIds）
        putJsonObject("screenSortList") {
            for ((sortKey, ids) in screenSortMap) {
                // The raw stored thermostat order is skipped, and the resolved list is written
                // afterwards, so the key appears even when nothing was stored.
                if (sortKey == THERMOSTAT_SYSTEM_SORT_KEY) continue
                put(sortKey, ids.toJsonArray())
            }
            put(THERMOSTAT_SYSTEM_SORT_KEY, resolvedThermostatSort.toJsonArray())
        }
    }
}

/** 已存储且仍存在的按存储顺序排列，未存储的追加在末尾。 */
suspend fun resolveThermostatSystemSortList(storedOrder: List<String>): List<String> {
    val repo = ThermostatSystemRepositoryImpl.getInstance(LocalWebModule.requireContext())
    val systemIds = repo.getAllThermostatSystems().map { it.id }
    // Example: stored [b, x, a] with systems [a, b, c] gives ordered [b, a], dropping the missing
    // x. The rest is [c], so the result is [b, a, c].
    val ordered = storedOrder.filter { it in systemIds }
    val rest = systemIds.filter { it !in ordered }
    return ordered + rest
}
