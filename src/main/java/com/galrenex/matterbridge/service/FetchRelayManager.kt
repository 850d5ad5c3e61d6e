/*
 * Awaits the relay manager binder from MatterBridgeService and returns it wrapped as an
 * IRelayManager.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.manager.hardware.relay.IRelayManager

/**
 * 获取RelayManager
 * 
 * @return IRelayManager 继电器管理器接口
 */
internal suspend fun fetchRelayManager(): IRelayManager {
    val binder = MatterBridgeService.relayManagerBinderDeferred.await()
    return IRelayManager.Stub.asInterface(binder)
}
