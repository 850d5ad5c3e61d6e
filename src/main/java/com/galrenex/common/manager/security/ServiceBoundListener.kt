/*
 * Resumes a suspended coroutine once the given service reports it is bound, and unregisters itself
 * from the service manager before resuming.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import kotlinx.coroutines.CancellableContinuation

/** 服务绑定状态监听 */
internal class ServiceBoundListener(
    private val serviceType: ServiceType,
    private val cont: CancellableContinuation<Unit>,
) : ServiceBindStateListener {
    override fun onBound() {
        ServiceManager.unregisterServiceBindStateListener(serviceType, this)
        // If the wait was already cancelled, this resume is ignored rather than throwing.
        cont.resume(Unit, null)
    }
}
