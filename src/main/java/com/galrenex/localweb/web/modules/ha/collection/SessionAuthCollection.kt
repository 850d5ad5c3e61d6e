/*
 * Launches a coroutine on the IO dispatcher that waits for local web sessions to authenticate and
 * then pushes HA state to that session only. Each SessionAuthenticated event triggers three
 * notifications in order (auth status, MQTT devices, auth devices), each given the event's
 * sessionId.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.ha.notifier.authDevicesNotify
import com.galrenex.localweb.web.modules.ha.notifier.authStatusNotify
import com.galrenex.localweb.web.modules.ha.notifier.mqttDevicesNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterIsInstance

private const val TAG = "HAModule.SessionAuthCollection"

/** 本地网页鉴权后推送 HA 状态的监听 */
fun CoroutineScope.startSessionAuthCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            SessionEventBus.events
                .filterIsInstance<SessionEventBus.SessionAuthenticated>()
                .collect {
                    // 只有 HA 同步到 Matter 与子设备同步 HA 的服务都已绑定时才推送
                    if (ServiceManager.isServiceBound(ServiceType.SyncHAToMatterService) &&
                        ServiceManager.isServiceBound(ServiceType.SyncDevicesToHAService)
                    ) {
                        Logger.d(TAG, "session authenticated, pushing HA state to sessionId=${it.sessionId}")
                        authStatusNotify(it.sessionId)
                        mqttDevicesNotify(it.sessionId)
                        authDevicesNotify(it.sessionId)
                    }
                }
        } catch (e: CancellationException) {
            // Cancelling the returned Job lands here. The exception is swallowed, so the coroutine
            // completes normally after logging.
            Log.w(TAG, "关闭 HA 模块本地网页鉴权状态监听")
        }
    }
}
