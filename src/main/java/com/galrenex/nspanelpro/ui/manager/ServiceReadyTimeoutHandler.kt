/*
 * Runs when the service wait is cancelled, for example by a timeout. It logs and unregisters the
 * bind listener, so that listener cannot fire later.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType

/** 超时处理 */
internal class ServiceReadyTimeoutHandler(
    private val serviceType: ServiceType,
    private val listener: ServiceReadyListener
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        Logger.i("ServiceManager", "超时")
        ServiceManager.unregisterServiceBindStateListener(serviceType, listener)
    }
}
