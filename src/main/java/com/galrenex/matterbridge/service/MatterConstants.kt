/*
 * Holds compile-time defaults for the bridge device's name, type ID and hardware and software
 * versions.
 */
package com.galrenex.matterbridge.service

object MatterConstants {
    /** 默认设备名称 */
    const val DEFAULT_DEVICE_NAME = "eWeLink Smart Bridge"
    
    /** 默认设备类型 ID */
    const val DEFAULT_DEVICE_TYPE_ID = 14L
    
    /** 默认硬件版本 */
    const val DEFAULT_HARDWARE_VERSION = "1.0"
    
    /** 默认软件版本 */
    const val DEFAULT_SOFTWARE_VERSION = "1.0"
}
