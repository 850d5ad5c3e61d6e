/*
 * Once the websocket service is bound, registers a connect-status callback that reports the
 * binding relation list; unbinding does nothing.
 */
package com.galrenex.common.manager.binding_relation

import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager

/**
 * 长连接绑定监听器
 */
class WebsocketServiceBindStateListener : ServiceBindStateListener {

    override fun onBound() {
        val connectStatusCallback = ConnectStatusCallback(::reportGatewayBindRelationsOnBound)

        // If the service is still null, nothing is registered.
        ServiceManager.webSocketService?.registerConnectStatusListener(connectStatusCallback)
    }

    override fun onUnbound() {
        // NOOP
    }
}
