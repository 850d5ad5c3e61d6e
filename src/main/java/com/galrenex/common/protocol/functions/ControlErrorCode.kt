package com.galrenex.common.protocol.functions

/**
 * @Description 设备控制接口错误码
 */
object ControlErrorCode {

    /**
     * 保护值
     */
    const val THRESHOLD_PROTECTED = 7032000;
}
