/*
 * When the WebSocket service is bound, registers a connect-status callback that reports fabrics
 * through the owning service's coroutine scope. Unbinding does nothing.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import kotlinx.coroutines.launch

/**
 * WebSocket 服务绑定状态监听
 */
class WebsocketServiceBindStateListener(private val service: FabricManagerService) : ServiceBindStateListener {

    /**
     * 已绑定
     */
    override fun onBound() {
        // If webSocketService is null at bind time, no callback is registered and fabrics are not
        // reported.
        ServiceManager.webSocketService?.registerConnectStatusListener(
            ConnectStatusCallback(
                {
                    // Launched in the service's scope so the callback returns without waiting for
                    // the report to finish.
                    service.scope.launch {
                        service.reportFabricsOnBound()
                    }
                }
            )
        )
    }

    /**
     * 已解绑
     */
    override fun onUnbound() {
    }
}
