package com.galrenex.common.protocol.functions

interface CalibrationFunction {
    /**
     * 判断参数是否代表开始校准
     * @param params 参数
     * @return true 表示开始校准指令
     */
    fun isCalibrationStart(params: Map<String, Any?>): Boolean

    /**
     * 发送校准指令后调用
     * @param deviceId 设备ID
     * @param params 参数
     * @return Map<String, Any?> 返回需要追加的参数
     */
    fun onCalibrationCommandSent(
        deviceId: String,
        params: Map<String, Any?>
    ): Map<String, Any?>

    /**
     * 获取校准超时（ms），默认 3 分钟
     */
    fun getCalibrationTimeoutMs(): Long = DEFAULT_CALIBRATION_TIMEOUT_MS

    /**
     * 获取校准超时时上报的参数
     * @param deviceId 设备ID
     * @return Map<String, Any?> 返回需要上报的参数
     */
    fun getCalibrationTimeoutReportParams(deviceId: String): Map<String, Any?>

    companion object {
        // This is 180000 ms, which is 3 × 60 × 1000, or three minutes.
        const val DEFAULT_CALIBRATION_TIMEOUT_MS = 180000L
    }
}
