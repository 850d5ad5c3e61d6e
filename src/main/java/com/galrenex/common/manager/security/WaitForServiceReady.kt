/*
 * Suspends until the given service is bound, then registers a WebSocket connection status listener
 * that asks the manager to schedule a delayed sync. The bind listener is registered inside
 * suspendCancellableCoroutine and is removed either when the service binds or when the wait is
 * cancelled.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import kotlinx.coroutines.suspendCancellableCoroutine

internal class WaitForServiceReady(
    private val serviceType: ServiceType,
    private val manager: SecurityManager,
) {
    suspend fun run() {
        suspendCancellableCoroutine<Unit> { cont ->
            val listener = ServiceBoundListener(serviceType, cont)
            ServiceManager.registerServiceBindStateListener(serviceType, listener)
            cont.invokeOnCancellation(ServiceBindTimeoutHandler(serviceType, listener))
        }

        Logger.i("ServiceManager", "绑定成功后执行")

        // Skipped without error when the WebSocket service is null.
        ServiceManager.webSocketService?.registerConnectStatusListener(
            ConnectStatusCallback(ScheduleSyncCallback(manager))
        )
    }
}
