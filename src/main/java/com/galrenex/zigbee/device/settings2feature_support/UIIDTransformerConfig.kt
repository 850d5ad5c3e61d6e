/*
 * Looks up the feature-support transformer for a device UIID in a single process-wide object.
 * Callers pass a UIID to getFeatureSupportTransformer and get back the matching
 * IFeatureSupportTransformer, or null. Each transformer instance is built once, when the object is
 * first initialized, and every caller asking for that UIID shares it. The map is private and the
 * object exposes only this lookup, so callers cannot change which UIIDs are supported. Fifteen
 * UIIDs are registered, and their order in the list has no effect on lookup.
 */
package com.galrenex.zigbee.device.settings2feature_support

import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7004Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7010Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7032Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7034Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7037Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7038Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7040Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7041Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7042Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7043Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7044Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7049Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7052Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7056Transformers
import com.galrenex.zigbee.device.settings2feature_support.transformers.UIID7059Transformers

/**
 * UIID转换器配置
 *
 * 用于管理不同UIID对应的功能支持转换器
 */
object UIIDTransformerConfig {

    // UIID到转换器的映射表
    private val _transformerMap: MutableMap<Int, IFeatureSupportTransformer> = mutableMapOf(
        7041 to UIID7041Transformers(),
        7042 to UIID7042Transformers(),
        7043 to UIID7043Transformers(),
        7040 to UIID7040Transformers(),
        7049 to UIID7049Transformers(),
        7004 to UIID7004Transformers(),
        7010 to UIID7010Transformers(),
        7032 to UIID7032Transformers(),
        7034 to UIID7034Transformers(),
        7037 to UIID7037Transformers(),
        7038 to UIID7038Transformers(),
        7044 to UIID7044Transformers(),
        7052 to UIID7052Transformers(),
        7056 to UIID7056Transformers(),
        7059 to UIID7059Transformers(),
    )

    /**
     * 获取指定UIID的转换器
     *
     * @param uiId 设备UIID
     * @return 对应的转换器，如果不存在则返回null
     */
    fun getFeatureSupportTransformer(uiId: Int): IFeatureSupportTransformer? {
        // The lookup needs an exact key match, so an unlisted UIID such as 7039 returns null and
        // the caller must handle that case.
        return _transformerMap[uiId]
    }
}
