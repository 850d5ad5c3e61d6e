/*
 * Suspends until a service type reports it is bound, using a listener that resumes the coroutine
 * and a cancellation handler that unregisters it. After resuming, it marks the manager as
 * registered and adds a connect-status listener that calls reportWhenConnected.
 */
package com.galrenex.nspanelpro.ui.manager

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun awaitServiceReady(
    serviceType: ServiceType,
    manager: BleRemoteDeviceManager
) = suspendCancellableCoroutine<Unit> { continuation ->
    val listener = ServiceReadyListener(serviceType, continuation)

    ServiceManager.registerServiceBindStateListener(serviceType, listener)

    continuation.invokeOnCancellation(
        ServiceReadyTimeoutHandler(serviceType, listener)
    )
}.also {
    Logger.i("ServiceManager", "绑定成功后执行")

    Log.d("BleRemoteDeviceManager", "WebSocketService已可用，开始注册监听器")
    // The also block runs only after normal resumption, because cancellation throws.
    // alreadyRegister is set even if webSocketService is null and no listener gets added.
    manager.alreadyRegister = true
    ServiceManager.webSocketService?.registerConnectStatusListener(
        ConnectStatusCallback({ manager.reportWhenConnected() })
    )
}
