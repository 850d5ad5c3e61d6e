package com.galrenex.zigbee.device

import com.galrenex.common.manager.device.DeviceStatusManager

/**
 * 配置验证器对象
 */
object ConfigurationValidator {

    /**
     * 验证和更新设备配置
     * @param updatedConfig 更新后的配置
     * @param expectedSize 期望的大小
     * @param requiredKeys 必需的键
     * @param deviceId 设备ID
     * @param propertyName 属性名称
     * @param webSocketParams WebSocket参数
     */
    fun validateAndUpdateConfiguration(
        updatedConfig: List<Map<String, Any>>,
        expectedSize: Int,
        requiredKeys: List<String>,
        deviceId: String,
        propertyName: String,
        webSocketParams: MutableMap<String, Any>
    ) {
        // A size mismatch skips key checks entirely and writes the config straight to local status
        // instead of the outgoing parameters.
        if (updatedConfig.size != expectedSize) {
            DeviceStatusManager.updateStatusProperty(deviceId, propertyName, updatedConfig)
            return
        }

        // With an empty requiredKeys list every config passes, so only the size check applies.
        val isValidConfiguration = updatedConfig.all { config ->
            requiredKeys.all { key -> config.containsKey(key) }
        }

        if (isValidConfiguration) {
            // Only a fully valid config is queued for sending; otherwise it is stored as status
            // alone.
            webSocketParams[propertyName] = updatedConfig
        } else {
            DeviceStatusManager.updateStatusProperty(deviceId, propertyName, updatedConfig)
        }
    }

    /**
     * 验证和更新设备配置（重载方法）
     * @param updatedConfig 更新后的配置
     * @param expectedSize 期望的大小
     * @param deviceId 设备ID
     * @param propertyName 属性名称
     * @param webSocketParams WebSocket参数
     */
    fun validateAndUpdateConfiguration(
        updatedConfig: List<Map<String, Any>>,
        expectedSize: Int,
        deviceId: String,
        propertyName: String,
        webSocketParams: MutableMap<String, Any>
    ) {
        // Delegates with no required keys, making this a size-only check.
        validateAndUpdateConfiguration(
            updatedConfig = updatedConfig,
            expectedSize = expectedSize,
            requiredKeys = emptyList(),
            deviceId = deviceId,
            propertyName = propertyName,
            webSocketParams = webSocketParams
        )
    }
}
