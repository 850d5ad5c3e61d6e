/*
 * Runs when the coroutine waiting for a service to bind is cancelled, and removes the bind
 * listener so it cannot fire on a dead wait.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType

internal class ServiceBindTimeoutHandler(
    private val serviceType: ServiceType,
    private val listener: ServiceBoundListener
): (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        Logger.i("ServiceManager", "超时")
        ServiceManager.unregisterServiceBindStateListener(serviceType, listener)
    }
}
