/*
 * Sets up the matterBridge module: on init it starts three listeners inside the given scope and
 * registers three request handlers.
 */
package com.galrenex.localweb.web.modules.matterBridge

import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.matterBridge.collection.startCommissionCollection
import com.galrenex.localweb.web.modules.matterBridge.collection.startFabricInfoCollection
import com.galrenex.localweb.web.modules.matterBridge.collection.startSessionAuthCollection
import com.galrenex.localweb.web.modules.matterBridge.handler.DelFabricsHandler
import com.galrenex.localweb.web.modules.matterBridge.handler.RefreshFabricListHandler
import com.galrenex.localweb.web.modules.matterBridge.handler.SetCommissionStateHandler
import kotlinx.coroutines.CoroutineScope

class MatterBridgeModule : BaseWsModule("matterBridge") {
    /**
     * Mount and unmount are left empty, so all setup happens once in onInit and nothing is torn
     * down here.
     */
    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
    }

    override suspend fun onUnMount() {
    }

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        // The base init runs first, before any listener or handler is added.
        super.onInit(manager, scope)

        // 启动会话认证状态监听
        scope.startSessionAuthCollection()

        // 启动配对状态监听
        scope.startCommissionCollection(manager)

        // 启动 Fabric 信息监听
        scope.startFabricInfoCollection(manager)

        // 注册消息处理器
        registerRequest(SetCommissionStateHandler)
        registerRequest(DelFabricsHandler)
        registerRequest(RefreshFabricListHandler)
    }
}
