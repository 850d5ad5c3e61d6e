/*
 * Subscribes to the local scene service's log event flow and sends each event through a
 * LocalSceneLogCollector to the manager.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.service_manager.ServiceManager

/** 收集本地场景日志 */
internal class OnBoundLocalSceneCollector(
    private val manager: SecurityManager
) {
    suspend fun collect() {
        // Returns without collecting when the service or its flow is not available yet.
        val localSceneService = ServiceManager.localSceneService ?: return
        val flow = localSceneService.localSceneLogEvents ?: return
        val collector = LocalSceneLogCollector(manager)
        flow.collect(collector)
    }
}
