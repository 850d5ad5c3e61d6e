/*
 * Maps uiid numbers to extra-message configs, and a lookup returns null for an unregistered uiid.
 * Both 7038 and 7047 use the same config class, each with its own instance.
 */
package com.galrenex.zigbee.device.transform.extra_ws_message

object UIIDExtraWsMessageConfig {
    private val _extraParamsConfigMap: Map<Int, IExtraWsMessageConfig> = mapOf(
        // 温湿度传感器 (追加温度与湿度上报)
        7038 to UIID7038ExtraWsMessageConfig(),
        // 温湿度传感器 (追加温度与湿度上报)
        7047 to UIID7038ExtraWsMessageConfig()
    )

    fun getExtraParamsConfig(uiid: Int) : IExtraWsMessageConfig? {
        return _extraParamsConfigMap[uiid]
    }

    val extraParamsConfigMap: Map<Int, IExtraWsMessageConfig>
        get() {
            return _extraParamsConfigMap
        }
}
