/*
 * Keeps a device active by sending a uiActive request on a repeating coroutine loop. activeDevice
 * cancels any running loop and starts a new one on the IO dispatcher. Each pass builds the payload
 * with getActiveParams, sends it through OperatorUtil and then waits getActiveInterval.
 * deactiveDevice cancels the loop.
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
 * 定时向设备发送激活指令（uiActive，按插孔或全部）
 */
class ActiveDelegate : ActiveFunction {
    companion object {
        private const val TAG = "ActiveDelegate"
    }

    /**
     * There is one loop handle per instance, so activating a second device replaces the first
     * device's loop; the thingID passed to deactiveDevice is only logged.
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
        // This scope is not tied to any lifecycle, so the loop ends only when this Job is
        // cancelled; the first request is sent before the first delay.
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
     * 获取激活参数
     * @param thingID 设备ID
     * @param outlet 插孔编号
     * @return 激活参数
     */
    override fun getActiveParams(
        thingID: String,
        outlet: Int?
    ): Map<String, Any> {
        val time: Int = 60
        // An outlet of -1 selects every outlet and gives {uiActive: {all: 1, time: 60}}; any other
        // value, for example 2, gives {uiActive: {outlet: 2, time: 60}}.
        if (outlet == -1) {
            return mapOf(
                "uiActive" to
                        mapOf(
                            "all" to 1,
                            "time" to time
                        )
            )
        }
        return mapOf("uiActive" to mapOf("outlet" to outlet, "time" to time))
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
