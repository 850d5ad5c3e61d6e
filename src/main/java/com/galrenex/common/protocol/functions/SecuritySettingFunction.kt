package com.galrenex.common.protocol.functions

/**
 * 管理设备设定
 */
interface SecuritySettingFunction {
    /**
     * 设备设定
     */
    val securitySettingParams: List<Map<String, Any?>>
}
