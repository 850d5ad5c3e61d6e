/*
 * Turns the Matter bridge's callback-based security sync into a suspend call: the work is launched
 * in the receiver scope, and the Boolean that the callback delivers is returned.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.utils.CoroutineScopeUtils

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.syncDefenseToMatterBody(
    matterBridgeService: IMatterBridgeService,
    sync: Boolean
): Boolean {
    return CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
        matterBridgeService.handleSecurityMatterSync(
            sync,
            callback
        )
    }
}
