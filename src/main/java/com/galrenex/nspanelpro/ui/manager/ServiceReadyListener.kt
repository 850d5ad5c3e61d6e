/*
 * Resumes a waiting coroutine once the given service reports it is bound. It unregisters itself
 * first, so a later bind callback cannot resume the same continuation twice.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import kotlinx.coroutines.CancellableContinuation

/** 服务就绪监听器，绑定后自行注销 */
internal class ServiceReadyListener(
    private val serviceType: ServiceType,
    private val continuation: CancellableContinuation<Unit>
) : ServiceBindStateListener {
    override fun onBound() {
        ServiceManager.unregisterServiceBindStateListener(serviceType, this)
        continuation.resume(Unit, null)
    }
}
