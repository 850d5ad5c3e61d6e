/*
 * Returns two boolean flags that depend only on the model, ignoring firmware. The lists overlap,
 * so MINI-ZB1GSP gets both flags, MINI-ZB1GS only switch control, MINI-ZB1GP and MINI-ZB1SP only
 * monitoring, and any other model gets both false.
 */
package com.galrenex.zigbee.device.feature_support

/**
 * @Description: UIID7054专用
 * 不同机型支持能力不同，按机型区分
 */
class UIID7054FeatureConfig : ISubDeviceFeatureConfig {
    override fun getFeatureSupport(fwVersion: String, productModel: String): Map<String, Any> {
        val switchModelList = listOf("MINI-ZB1GSP", "MINI-ZB1GS")
        val makeupModelList = listOf("MINI-ZB1GP", "MINI-ZB1GSP", "MINI-ZB1SP")
        return mutableMapOf<String, Any>().apply {
            putAll(
                mapOf(
                    "isSupportSwitchControl" to (switchModelList.contains(productModel)),
                    "isSupportMonitor" to (makeupModelList.contains(productModel))
                )
            )
        }
    }
}
