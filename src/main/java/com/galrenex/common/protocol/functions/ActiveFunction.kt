/*
 * Optional device activation hooks whose defaults do nothing and return null or empty parameter
 * maps, so implementations override only what they need.
 */
package com.galrenex.common.protocol.functions

import android.content.Context

interface ActiveFunction {
    suspend fun handleDeviceUIActive(context: Context, thingID: String): Unit? {
        return null
    }

    /**
     * 获取请求时AT的参数
     */
    fun getActiveParams(thingID: String, outlet: Int? = -1): Map<String, Any?> {
        return mapOf<String, Any?>()
    }

    fun activeDevice(thingID: String, context: Context): Unit? {
        return null
    }

    fun deactiveDevice(thingID: String): Unit? {
        return null
    }

    /**
     * 主动获取状态的间隔时间
     */
    fun getActiveInterval(): Long {
        return DEFAULT_INTERVAL
    }

    /**
     * 获取激活时上报的参数
     */
    fun getActiveReportParams(thingId: String): Map<String, Any?> {
        return mapOf()
    }

    companion object {
        /**
         * 120000 ms, or two minutes, returned by getActiveInterval unless overridden.
         */
        const val DEFAULT_INTERVAL = 2 * 60 * 1000L
    }
}
