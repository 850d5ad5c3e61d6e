/*
 * Lets a protocol test a scene condition's key and value against old and new device status; by
 * default keys pass unchanged and last-status recording does nothing.
 */
package com.galrenex.common.protocol.functions

interface SceneRangeValueFunction {
    fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean

    fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean

    /**
     * 转换参数key
     */
    fun paramsKeyTransform(key: String): String {
        return key
    }

    /**
     * 记录上次条件状态
     */
    fun recordLastConditionStatus(key: String, status: Boolean) {

    }
}
