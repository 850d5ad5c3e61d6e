/*
 * Filters local scene log events and hands security setting entries to the security manager.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.model.LocalSceneLog
import kotlinx.coroutines.flow.FlowCollector

/** 本地场景日志收集器 */
internal class LocalSceneLogCollector(
    private val manager: SecurityManager
): FlowCollector<LocalSceneLog> {
    override suspend fun emit(value: LocalSceneLog) {
        // A prefix match, so any id starting with "securitySetting" passes.
        if (!value.relatedId.startsWith("securitySetting")) return
        manager.onSecurityExecuted(value)
    }
}
