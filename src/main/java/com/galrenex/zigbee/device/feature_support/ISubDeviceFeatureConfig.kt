package com.galrenex.zigbee.device.feature_support

/**
 * @Description: 子设备固件版本&功能兼容化接口
 * 不同的UIID，采用独立的类实现该接口，如：UIID7047FeatureConfig.
 *
 * 实现规则：
 * 1. 版本对比，采用统一的VersionUtils的compareVersionStr方法。如：VersionUtils.compareVersionStr(fwVersion, "1.1.0") >= 0
 * 2. 若有多机型区分，采用listOf方式，如：listOf("SWV-ZFE", "SWV-ZFU")
 * 3. 返回该固件版本及机型下的 feature(String)->值 映射，供外部使用；无支持项时可返回null
 */
interface ISubDeviceFeatureConfig {
    /**
     * Implementations receive both arguments even when they ignore one; a null return means no
     * features apply for this version and model.
     */
    fun getFeatureSupport(fwVersion: String, productModel: String): Map<String, Any>?
}
