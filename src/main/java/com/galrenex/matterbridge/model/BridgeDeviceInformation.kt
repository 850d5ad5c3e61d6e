/*
 * Describes one bridged device: names in two languages, identity and firmware details, display
 * category, its capabilities and whether it syncs to Matter; optional fields default to null.
 */
package com.galrenex.matterbridge.model

import com.galrenex.common.service_manager.BaseCapability

data class BridgeDeviceInformation(
    val nameZh: String,
    val nameEn: String,
    val friendlyName: String? = null,
    val type: String,
    val serialNumber: String,
    val firmwareVersion: String,
    val displayCategory: String,
    val manufacturer: String? = null,
    val model: String? = null,
    val linkLayerType: String? = null,
    val count: Int? = null,
    val isRemote: Int? = null,
    val capabilities: List<BaseCapability>,
    val isSyncMatter: Boolean,
)
