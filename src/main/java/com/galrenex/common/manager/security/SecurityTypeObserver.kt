/*
 * Collects the repository's security type flow for as long as the calling coroutine runs and
 * forwards each value to the given listener.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.model.ISecurityTypeChangedListener
import com.galrenex.common.repository.security.SecurityRepository

/** 安防类型变化收集器 */
internal class SecurityTypeObserver(
    private val listener: ISecurityTypeChangedListener
) {
    suspend fun run() {
        val collector = SecurityTypeFlowCollector(listener)
        SecurityRepository.securityTypeFlow.collect(collector)
    }
}
