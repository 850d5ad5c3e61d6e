/*
 * Maps a numeric UI id to the transformer that fills its feature-support entries. Lookup returns
 * null for any id that is not registered.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

object UIIDTransformerConfig {

    /**
     * Each transformer is built once when the object is first accessed and is shared by every
     * lookup, so transformers must not keep per-call state.
     */
    private val _transformerMap = mutableMapOf<Int, IFeatureSupportTransformer>(
        7004 to UIID7004Transformers(),
        7010 to UIID7010Transformers(),
        7034 to UIID7034Transformers(),
        7041 to UIID7041Transformers(),
        7042 to UIID7042Transformers(),
        7043 to UIID7043Transformers(),
        7040 to UIID7040Transformers(),
        7049 to UIID7049Transformers(),
        7059 to UIID7059Transformers(),
        7038 to UIID7038Transformers(),
        7044 to UIID7044Transformers(),
        7032 to UIID7032Transformers(),
        7037 to UIID7037Transformers(),
        7052 to UIID7052Transformers(),
        7056 to UIID7056Transformers(),
    )

    fun getFeatureSupportTransformer(uiId: Int): IFeatureSupportTransformer? {
        return _transformerMap[uiId]
    }

}
