/*
 * Brightness capability: builds change parameters from a raw value with optional extra data,
 * exposes a brightness flow, and reports a default range of 1 to 100.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow

interface BrightFunction {

    fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?=null): Map<String, Any?>

    fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    /**
     * 获取亮度最大值
     */
    fun getBrightMaxValue(): Float {
        return 100f
    }

    /**
     * 获取亮度最小值
     */
    fun getBrightMinValue(): Float {
        return 1f
    }
}
