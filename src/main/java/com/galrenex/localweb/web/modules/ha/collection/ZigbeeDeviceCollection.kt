/*
 * Starts a coroutine on the IO dispatcher that listens to the Zigbee event bus and, on each
 * device-list-changed event, pushes the list of devices that can sync to HA again. The caller owns
 * the returned Job, and cancelling it ends the listening.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.modules.ha.notifier.mqttDevicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

private const val TAG = "HAModule.ZigbeeDeviceCollection"

/**
 * 监听 Zigbee 子设备数量变化，变化后重新推送支持同步 HA 的设备列表。
 * 仅通过事件总线获取变化，不直接依赖 matter/zigbee 模块。
 */
fun CoroutineScope.startZigbeeDeviceCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            ZigbeeWsEventBus.events
                .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.DeviceListChanged>()
                .collectLatest {
                    Logger.d(TAG, "Zigbee 子设备数量变化，重新请求支持同步 HA 子设备列表")
                    // collectLatest cancels a notify that is still running when a newer change
                    // event arrives, so only the latest list is pushed.
                    mqttDevicesNotify()
                }
        } catch (e: CancellationException) {
            // Cancellation is logged and not rethrown, and the job still ends.
            Log.w(TAG, "关闭 Zigbee 子设备数量变化监听")
        }
    }
}
