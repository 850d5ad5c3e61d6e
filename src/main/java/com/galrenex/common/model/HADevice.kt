/*
 * Models a device and its entities; every field has a default, so none is required.
 */
package com.galrenex.common.model

data class HADevice(
    val device_id: String = "",
    val device_name: String = "",
    val domain: String = "",
    val is_supported: Boolean = false,
    val created_at: Number = 0,
    val entities: List<HAEntity> = emptyList(),
)
