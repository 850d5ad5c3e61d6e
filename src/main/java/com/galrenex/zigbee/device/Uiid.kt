/*
 * Normalises the capability lists that Zigbee devices report and matches them against configured
 * device profiles. convertCapabilities renames multi-channel toggle and multiPress entries to
 * preset or sorted channel numbers. getProfileFromZigbee then turns each capability into a
 * comparison string with getCompareKey, and scores DEVICE_PROFILES by set difference unless
 * MODEL_PROFILES has an exact model entry. Two further helpers add third-party brand and model
 * fields to websocket parameter maps, based on uiId or manufacturer.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.service_manager.BaseCapability
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.utils.MapUtils
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.config.DEVICE_PROFILES
import com.galrenex.zigbee.config.DeviceProfile
import com.galrenex.zigbee.config.MODEL_PROFILES
import com.galrenex.zigbee.config.OPTIONAL_CAPABILITIES
import com.galrenex.zigbee.config.PowerSettings

/**
 * Entries are lowercase because the manufacturer is lowercased before the lookup, so the match
 * ignores case; listed manufacturers get no third-party information block.
 */
private val VERSION_MANUFACTURERS = setOf("sonoff", "ewelink", "galrenex")

/**
 * Toggles are converted first, so the extra power entry that convertToggleCapabilities may append
 * passes through the multiPress step unchanged.
 */
internal fun convertCapabilities(capabilities: List<DeviceInfoMsgCapabilities>): List<DeviceInfoMsgCapabilities> {
    // 继电器按键兼容
    val toggleCapabilities = convertToggleCapabilities(capabilities)
    // 多键按压兼容
    return convertMultiPressCapabilities(toggleCapabilities)
}

/**
 * The sorted names are joined with no separator, so names "2" and "1" give the key "12"; this
 * returns the mapping of the first preset entry whose nameKey equals that string, or null.
 */
internal fun togglePresetMapping(toggleCapabilities: List<DeviceInfoMsgCapabilities>): Map<String, String>? {
    // 排序
    val sortedToggleNames = toggleCapabilities.map { it.name }.sortedWith(compareBy(nullsFirst()) { it }).joinToString("")

    val mapping = toggleNamePresetOrderMappingKeys.firstOrNull { it.nameKey == sortedToggleNames }

    return mapping?.mapping
}

/**
 * Channel numbers come from string order, not numeric order, starting at 1: names "b", "a", "10"
 * sort to "10", "a", "b" and map to "1", "2", "3"; if a name repeats, its later index wins.
 */
internal fun toggleSortMapping(toggleCapabilities: List<DeviceInfoMsgCapabilities>): Map<String, String> {
    // 排序
    val sortedToggleNames = toggleCapabilities.sortedWith(compareBy(nullsFirst()) { it.name })
    val mapping = mutableMapOf<String, String>()
    sortedToggleNames.forEachIndexed { index, capability ->
        capability.name?.let {
            mapping[it] = (1 + index).toString()
        }
    }

    return mapping
}

/**
 * Fewer than two named toggles returns the input list itself, and no power entry is added in that
 * case.
 */
internal fun convertToggleCapabilities(capabilities: List<DeviceInfoMsgCapabilities>): List<DeviceInfoMsgCapabilities> {
    val toggleCapabilities =
        capabilities.filter { it.capability == CapabilityMap.toggle.name && it.name != null }
    if (toggleCapabilities.size < 2) {
        return capabilities
    }
    // 仅存在多路继电器时才需要处理
    // 优先使用 预设好的映射表
    val toggleRealNameMap = togglePresetMapping(toggleCapabilities)
        ?: toggleSortMapping(toggleCapabilities) // 如果映射表中不存在指定的映射就使用根据顺序进行映射

    // Any toggle whose name is missing from the chosen mapping gets a null name, and toggles that
    // had no name keep null.
    val keys = capabilities.map {
        if (it.capability == CapabilityMap.toggle.name) {
            it.copy(name = it.name?.let { name -> toggleRealNameMap[name] })
        } else {
            it
        }
    }.toMutableList()
    // 不存在无名称的 power 能力时补充一个
    if (capabilities.all { it.capability != CapabilityMap.power.name || it.name != null }) {
        keys.add(
            DeviceInfoMsgCapabilities(
                CapabilityMap.power.name,
                Permission.UpdateUpdated.value
            )
        )
    }

    return keys
}

/**
 * Same keying as togglePresetMapping, but it looks up multiPressPresetOrderMappingKeys.
 */
internal fun multiPressPresetMapping(multiPressCapabilities: List<DeviceInfoMsgCapabilities>): Map<String, String>? {
    // 排序
    val sortedMultiPressNames =
        multiPressCapabilities.map { it.name }.sortedWith(compareBy(nullsFirst()) { it })
            .joinToString("")
    val mapping = multiPressPresetOrderMappingKeys.firstOrNull { it.nameKey == sortedMultiPressNames }

    return mapping?.mapping
}

/**
 * Same sorted 1-based numbering as toggleSortMapping, applied to multiPress names.
 */
internal fun multiPressSortMapping(multiPressCapabilities: List<DeviceInfoMsgCapabilities>): Map<String, String> {
    // 排序
    val sortedMultiPressNames = multiPressCapabilities.sortedWith(compareBy(nullsFirst()) { it.name })
    val mapping = mutableMapOf<String, String>()
    sortedMultiPressNames.forEachIndexed { index, capability ->
        capability.name?.let {
            mapping[it] = (1 + index).toString()
        }
    }

    return mapping
}

/**
 * Same shape as convertToggleCapabilities, but no power entry is appended.
 */
internal fun convertMultiPressCapabilities(capabilities: List<DeviceInfoMsgCapabilities>): List<DeviceInfoMsgCapabilities> {
    val multiPressCapabilities =
        capabilities.filter { it.capability == CapabilityMap.multiPress.name && it.name != null }
    if (multiPressCapabilities.size < 2) {
        return capabilities
    }
    // 仅存在多路按键时才需要处理
    // 优先使用 预设好的映射表
    val multiPressRealNameMap = multiPressPresetMapping(multiPressCapabilities)
        ?: multiPressSortMapping(multiPressCapabilities) // 如果映射表中不存在指定的映射就使用根据顺序进行映射

    val keys = capabilities.map {
        if (it.capability == CapabilityMap.multiPress.name) {
            it.copy(name = it.name?.let { name -> multiPressRealNameMap[name] })
        } else {
            it
        }
    }

    return keys
}
/**
 * Returns null when no profile shares a key with the device or every sharing profile needs
 * non-optional keys the device lacks.
 */
internal fun getProfileFromZigbee(deviceInfoMsg: DeviceInfoMsg): DeviceProfile? {
    val displayCategory = deviceInfoMsg.displayCategory
    val extraName = deviceInfoMsg.galrenexModel ?: deviceInfoMsg.model
    val convertCapabilities = convertCapabilities(deviceInfoMsg.capabilities)

    // An exact MODEL_PROFILES entry for galrenexModel, or for model when that is null, takes
    // precedence over all capability matching.
    val checkModule = checkModule(extraName)
    if (checkModule != null) {
        return checkModule
    }

    // Capabilities that yield the same key collapse into one set element, so the set can be
    // smaller than the list.
    val capKeys = convertCapabilities.map { capability ->
        getCompareKey(capability)
    }.toSet()

    val matchKeyProfileList = mutableListOf<DeviceProfile>()
    val matchCategoryKeyProfileList = mutableListOf<DeviceProfile>()

    val profiles = DEVICE_PROFILES.mapNotNull { profile ->
        val profileCapKeys = profile.capabilities.map { capability ->
            getCompareKey(capability)
        }.toSet()
        // A profile qualifies if it shares at least one key and every key it has that the device
        // lacks belongs to OPTIONAL_CAPABILITIES.
        val intersect = capKeys.intersect(profileCapKeys)
        val subtract = profileCapKeys.subtract(capKeys)

        if (intersect.isEmpty()) {
            return@mapNotNull null
        }

        val list = OPTIONAL_CAPABILITIES.map { capability ->
            getCompareKey(capability)
        }
        val contains = list.containsAll(subtract)
        if (!contains) {
            return@mapNotNull null
        }
        // Profiles whose category equals the reported displayCategory are kept apart and preferred
        // over all others.
        if (profile.category == displayCategory) {
            matchCategoryKeyProfileList.add(profile)
        } else {
            matchKeyProfileList.add(profile)
        }

        return@mapNotNull profile
    }

    // This list is used only to test whether any profile qualified; the choice below reads the two
    // category lists.
    if (profiles.isEmpty()) {
        return null
    }

    // Because min starts at Int.MAX_VALUE, the first candidate is always taken, so a non-empty
    // list never yields null.
    var min = Int.MAX_VALUE
    var matchedProfile: DeviceProfile? = null

    if (matchCategoryKeyProfileList.isNotEmpty()) {
        matchCategoryKeyProfileList.forEach { profile ->
            val capabilities = profile.capabilities.map {
                getCompareKey(it)
            }.toSet()
            // Counts device keys the profile does not cover; 0 returns at once, otherwise the
            // smallest count wins and ties keep the earlier profile.
            val subtract = capKeys.subtract(capabilities)
            if (subtract.isEmpty()) {
                return profile
            }

            if (subtract.size < min) {
                min = subtract.size
                matchedProfile = profile
            }
        }

        return matchedProfile
    }

    // Reached only when no qualifying profile matched the category; it uses the same
    // fewest-uncovered-keys rule.
    matchKeyProfileList.forEach { profile ->
        val capabilities = profile.capabilities.map {
            getCompareKey(it)
        }.toSet()
        val subtract = capKeys.subtract(capabilities)
        if (subtract.isEmpty()) {
            return profile
        }

        if (subtract.size < min) {
            min = subtract.size
            matchedProfile = profile
        }
    }

    return matchedProfile
}

internal fun checkModule(model: String): DeviceProfile? {
    return MODEL_PROFILES[model]
}

/**
 * Returns the input map unchanged for every uiId except 1775.
 */
internal fun getReportInitWebSocketByUiId(websocketParams: Map<String, Any?>, uiId: Int, message: DeviceInfoMsg): Map<String, Any?> {
    var result: Map<String, Any?> = websocketParams

    if (uiId != 1775) {
        return result
    }

    // The added entries replace any existing THIRD_PARTY_EQUIPMENT_INFORMATION or staMac values,
    // with staMac taken from the serial number.
    result = result.plus(mapOf(
        "THIRD_PARTY_EQUIPMENT_INFORMATION" to mapOf(
            "brand" to "IKEA",
            "productModel" to message.model
        ),
        "staMac" to message.serialNumber
    ))

    return result
}

/**
 * Returns null for manufacturers in VERSION_MANUFACTURERS; otherwise it returns a block built from
 * vendor and model.
 */
internal fun getThirdPartyVendorWebsocketParams(message: DeviceInfoMsg): Map<String, Any>? {
    if (VERSION_MANUFACTURERS.contains(message.manufacturer.lowercase())) {
        return null
    }

    return mapOf(
        "THIRD_PARTY_EQUIPMENT_INFORMATION" to mapOf(
            "brand" to message.vendor,
            "productModel" to message.model
        )
    )
}

/**
 * The key starts with the capability string and only adds the parts that tell otherwise equal
 * capabilities apart; other capability types stay bare.
 */
internal fun getCompareKey(cap: BaseCapability): String {
    var key = cap.capability
    when (key) {
        CapabilityMap.brightness.name,
        CapabilityMap.colorTemperature.name,
        CapabilityMap.colorRgb.name,
        CapabilityMap.toggle.name,
        CapabilityMap.toggleStartup.name,
        CapabilityMap.thermostatModeDetect.name,
        CapabilityMap.thermostat.name,
        CapabilityMap.multiPress.name,
        CapabilityMap.irrigation.name,
        CapabilityMap.toggleExternal.name -> {
            // 多路能力以名称区分
            if (cap.name != null) {
                // A named channel of capability X gives "X:name:1"; an unnamed one stays "X".
                key += ":name:${cap.name}"
            }
        }
        CapabilityMap.power.name -> {
            if (cap.name != null) {
                key += ":name:${cap.name}"
            }
            val settings = cap.settings
            // The null-tolerant type check skips settings of another type, so both duration
            // suffixes are added only for PowerSettings with those fields set.
            if (settings is PowerSettings? && settings?.lightOnDuration != null) {
                key += ":settings:lightOnDuration"
            }
            if (settings is PowerSettings? && settings?.lightOffDuration != null) {
                key += ":settings:lightOffDuration"
            }
        }
        CapabilityMap.toggleInching.name -> {
            val capSettings = cap.settings
            // Takes the keys of the nested supported entry under toggleInchingSetting and value,
            // sorts them and joins them with ":", so their order does not affect the key.
            val settingList = MapUtils.getPropertyValue(capSettings, "toggleInchingSetting")
                .let { MapUtils.getPropertyValue(it, "value") }
                .let { MapUtils.getPropertyValue(it, "supported") }
                .let { MapUtils.getMapKeys(it) }
                ?.map { it.toString() }?.sorted()?.joinToString(":")
            if (!settingList.isNullOrEmpty()) {
                key += ":settings:toggleInchingSetting:${settingList}"
            }
        }
        CapabilityMap.lightMode.name -> {
            // Only the settings map's key names enter the key, sorted; values are ignored, and
            // settings that are not a map add nothing.
            @Suppress("UNCHECKED_CAST")
            val capSettings = cap.settings as? Map<String, *>
            if (capSettings != null) {
                val settings = capSettings.keys.sorted().joinToString(":")
                if (settings.isNotEmpty()) {
                    key += ":settings:$settings"
                }
            }
        }
        CapabilityMap.switchMode.name -> {
            // The supported mode values are stringified and sorted, so [b, a] and [a, b] give the
            // same key suffix.
            val values = MapUtils.getPropertyValue(cap.settings, "supportedModes")
                .let { MapUtils.getPropertyValue(it, "values") }
                .let { it as? List<*> }
                ?.map { it.toString() }?.sorted()?.joinToString(":")
            if (!values.isNullOrEmpty()) {
                key += ":settings:supportedModes:$values"
            }
        }
    }

    return key
}
