/*
 * Sends a fixed uiActive request to one device every minute until stopped. activeDevice cancels
 * any running loop and launches a new one on the IO dispatcher that sends and then sleeps for
 * getActiveInterval. deactiveDevice cancels that loop.
 */
package com.galrenex.common.protocol.delegate

import android.content.Context
import android.util.Log
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.utils.OperatorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 通用激活：定时向设备发送 uiActive 指令
 */
class CommonActiveDelegate : ActiveFunction {

    companion object {
        private const val TAG = "CommonActiveDelegate"
        /**
         * 60 * 1000 ms = 60000 ms, so there is one minute between sends.
         */
        const val COMMON_DEFAULT_INTERVAL = 60 * 1000L
    }

    /**
     * There is one Job per instance, so activating another thingID cancels the current device's
     * loop.
     */
    private var activeTimer: Job? = null

    /**
     * 激活设备，发送激活指令
     * @param thingID 设备ID
     * @param context Android上下文
     */
    override fun activeDevice(
        thingID: String,
        context: Context
    ) {
        Log.d(TAG, "activeDevice: thingID=$thingID")
        activeTimer?.cancel()
        // The scope has no owner, so the loop runs until this Job is cancelled; the first request
        // goes out immediately, before the first delay.
        activeTimer = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                activeDeviceInternal(thingID, context)
                delay(getActiveInterval())
            }
        }
    }

    /**
     * 停止激活定时器
     * @param thingID 设备ID
     */
    override fun deactiveDevice(thingID: String) {
        Log.d(TAG, "deactiveDevice: thingID=$thingID")
        activeTimer?.cancel()
        activeTimer = null
    }

    /**
     * 激活间隔，默认1分钟
     */
    override fun getActiveInterval(): Long = COMMON_DEFAULT_INTERVAL

    /**
     * 获取激活参数
     * @param thingID 设备ID
     * @param outlet 插孔编号
     * @return 激活参数
     */
    override fun getActiveParams(
        thingID: String,
        outlet: Int?
    ): Map<String, Any> {
        // thingID and outlet are ignored, and the payload is always the flat {uiActive: 60} rather
        // than a per-outlet map.
        return mapOf(
            "uiActive" to 60
        )
    }

    /**
     * 内部激活方法，发送激活指令
     * @param thingID 设备ID
     * @param context Android上下文
     */
    private suspend fun activeDeviceInternal(
        thingID: String,
        context: Context
    ) {
        Log.d(TAG, "activeDeviceInternal: 发送激活指令")
        OperatorUtil.sendRequestToDevice(context, thingID, getActiveParams(thingID))
    }

}
