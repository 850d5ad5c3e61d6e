/*
 * Defines local uiid codes for two camera kinds, and allValues lists their integer codes in
 * declaration order.
 */
package com.galrenex.nspanelpro.config

/**
 * Device LocalDeviceUiId
 */
enum class LocalDeviceUiId(val value: Int) {
    DIY_CAMERA(10001),
    RTSP_CAMERA(10002);

    companion object {
        /**
         * 获取所有定义的 DeviceUiid 值的集合
         */
        val allValues = entries.map { it.value }
    }
}
