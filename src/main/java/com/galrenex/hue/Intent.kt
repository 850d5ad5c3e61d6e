/*
 * Holds one light as parsed from bridge JSON; uniqueid links it to a device.
 */
package com.galrenex.hue

data class Intent(
    val uniqueid: String,              // 唯一标识符（唯一）
    val state: State,                 // 设备状态
    val name: String? = null,        // 设备名称（可选）
    val type: String? = null        // 设备类型（可选）
)
