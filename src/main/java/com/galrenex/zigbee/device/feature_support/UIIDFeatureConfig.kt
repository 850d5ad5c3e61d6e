/*
 * Maps each registered UIID to a feature config instance that is created once, when the object is
 * initialized. A lookup returns null for an unregistered UIID.
 */
package com.galrenex.zigbee.device.feature_support

/**
 * @Description: 每个UIID对应的子设备版本组件配置
 */
object UIIDFeatureConfig {

    private val _featureConfigMap = mapOf(
        7003 to UIID7003FeatureConfig(),
        7017 to UIID7017FeatureConfig(),
        7034 to UIID7034FeatureConfig(),
        7047 to UIID7047FeatureConfig(),
        7048 to UIID7048FeatureConfig(),
        7051 to UIID7051FeatureConfig(),
        7054 to UIID7054FeatureConfig(),
        7055 to UIID7055FeatureConfig(),
    )

    /**
     * A non-null result can still give null from getFeatureSupport, as the 7003, 7017, 7034 and
     * 7055 configs do.
     */
    fun getFeatureConfig(uiid: Int): ISubDeviceFeatureConfig? = _featureConfigMap[uiid]

    fun getFeatureConfigMap(): Map<Int, ISubDeviceFeatureConfig> = _featureConfigMap
}
