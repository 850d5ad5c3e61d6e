/*
 * Converts toggle and multi-press capability names to mapped names, and restores mapped names back
 * to the originals. Each function keeps only DeviceInfoMsgCapabilities of one capability kind that
 * have a non-null name. It builds a name map from the preset mapping, or from the sort mapping
 * when the preset mapping yields null. Convert functions look the name up by key, and restore
 * functions search the map by value. Any name not found in the map is returned unchanged.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.service_manager.BaseCapability
import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.zigbee.config.CapabilityMap

fun convertToggleCapabilityName(capabilities: List<BaseCapability>, toggleName: String): String {
    // Entries of other capability kinds, or without a name, are dropped before any map is built.
    val toggleMessages = capabilities
        .filter { capability -> capability.capability == CapabilityMap.toggle.name && capability.name != null}
        .filterIsInstance<DeviceInfoMsgCapabilities>()
    // The sort mapping is used only when the preset mapping returns null.
    val toggleCapabilityNameMap = togglePresetMapping(toggleMessages) ?: toggleSortMapping(toggleMessages)
    val toggleCapabilityName = toggleCapabilityNameMap[toggleName]
    return toggleCapabilityName ?: toggleName
}

fun convertMultiPressCapabilityName(capabilities: List<BaseCapability>, pressName: String): String {
    val multiPressMessages = capabilities
        .filter { capability -> capability.capability == CapabilityMap.multiPress.name && capability.name != null}
        .filterIsInstance<DeviceInfoMsgCapabilities>()
    val multiPressCapabilityNameMap = multiPressPresetMapping(multiPressMessages) ?: multiPressSortMapping(multiPressMessages)
    val multiPressCapabilityName = multiPressCapabilityNameMap[pressName]
    return multiPressCapabilityName ?: pressName
}

fun restoreToggleCapabilityName(capabilities: List<BaseCapability>, toggleName: String): String {
    val toggleMessages = capabilities
        .filter { capability -> capability.capability == CapabilityMap.toggle.name && capability.name != null }
        .filterIsInstance<DeviceInfoMsgCapabilities>()
    val toggleCapabilityNameMap = togglePresetMapping(toggleMessages) ?: toggleSortMapping(toggleMessages)
    // If two keys share this value, the first entry in the map's iteration order wins.
    val originalName = toggleCapabilityNameMap.entries.find { it.value == toggleName }?.key
    return originalName ?: toggleName
}

fun restoreMultiPressCapabilityName(capabilities: List<BaseCapability>, pressName: String): String {
    val multiPressMessages = capabilities
        .filter { capability -> capability.capability == CapabilityMap.multiPress.name && capability.name != null }
        .filterIsInstance<DeviceInfoMsgCapabilities>()
    val multiPressCapabilityNameMap = multiPressPresetMapping(multiPressMessages) ?: multiPressSortMapping(multiPressMessages)
    val multiPressName = multiPressCapabilityNameMap.entries.find { it.value == pressName }?.key
    return multiPressName ?: pressName
}
