/*
 * Watches the device's stored connectedState map on an IO coroutine in the caller's scope and,
 * whenever its state entry changes, re-sends both auth status and the MQTT device list; cancelling
 * the returned Job ends it.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.localweb.web.modules.ha.notifier.authStatusNotify
import com.galrenex.localweb.web.modules.ha.notifier.mqttDevicesNotify
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private val TAG = "HAModule.startMQTTConnectedStateCollection"

/**
 * MQTT 连接状态改变
 */
fun CoroutineScope.startMQTTConnectedStateCollection() = launch(Dispatchers.IO) {
    try {
        // Only the state entry is compared and consecutive repeats are dropped, so states A, A, B
        // notify twice; a null map or a missing key maps to null.
        DeviceInfoRepository.getDeviceInfoParamFlow<Map<String, String>?>(
            "connectedState", object : TypeToken<Map<String, String>>() {}.type, null
        ).map { it?.get("state") }.distinctUntilChanged().collect {
            Logger.d(TAG, "HA MQTT 连接状态改变: $it")
            // 通知连接状态
            authStatusNotify()
            // 通知设备
            mqttDevicesNotify()

        }
    } catch (e: CancellationException) {
        Log.w(TAG, "关闭 HA MQTT 连接状态监听")
    }
}
