/*
 * Watches the HA service's MQTT broker config on an IO coroutine in the caller's scope and
 * re-sends auth status on every emission; cancelling the returned Job ends it.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.ha.notifier.authStatusNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val TAG = "HAModule.MQTTBrokerConfigCollection"

/**
 * MQTT Broker config 已改变
 */
fun CoroutineScope.startMQTTBrokerConfigCollection() = launch(Dispatchers.IO) {
    try {
        ServiceManager.syncToHAService!!.getCurrentMQTTBrokerConfigFlow().collect {
            Logger.d(TAG, "HA Mqtt 配置改变: $it")
            // 通知连接状态
            authStatusNotify()
        }
    } catch (e: CancellationException) {
        // Cancellation ends here with only a warning logged; other exceptions still propagate.
        Log.w(TAG, "关闭 HA Mqtt 配置监听")
    }
}
