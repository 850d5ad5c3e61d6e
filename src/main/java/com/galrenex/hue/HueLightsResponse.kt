package com.galrenex.hue

import com.galrenex.common.http.base.BaseResponse

/**
 * Holds the bridge light map; the key is the tempId used in per-light URLs.
 */
class HueLightsResponse : BaseResponse() {
    /**
     * Map结构: { "1": philipsLight1, "2": philipsLight2, ... }
     * 其中 key 为 tempId (字符串), value 为 Intent
     */
    var data: Map<String, Intent>? = null

    override fun toString(): String {
        return "PhilipsLightsResponse(" + super.toString() + ", data=$data)"
    }

}
