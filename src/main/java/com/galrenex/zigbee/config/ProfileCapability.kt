package com.galrenex.zigbee.config

import com.galrenex.common.service_manager.BaseCapability

/**
 * Profile capability for ZigBee sub-device
 * ZigBee 子设备的 Profile 能力配置数据类
 *
 * Represents a single capability (profile) supported by the device.
 * 表示设备支持的单个能力（配置文件）。
 *
 * @property capability Capability name
 * @property settings Capability-specific configuration data
 * @property name Capability group name
 * @property permission Permission level
 */
data class ProfileCapability(
    override val capability: String,
    override val settings: Any? = null,
    override val name: String? = null,
    override val permission: String? = null,
) : BaseCapability
