/*
 * Awaits the security manager binder from MatterBridgeService, so callers suspend until it
 * arrives, then wraps it as ISecurityManager.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.manager.security.ISecurityManager

/**
 * 获取SecurityManager
 * 
 * @return ISecurityManager 安全管理器接口
 */
internal suspend fun fetchSecurityManager(): ISecurityManager {
    val binder = MatterBridgeService.securityManagerBinderDeferred.await()
    return ISecurityManager.Stub.asInterface(binder)
}
