/*
 * Forwards a commissioning request to the bridge and returns the Boolean that
 * launchWithAwaitResult yields for the callback.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.utils.CoroutineScopeUtils
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.matterPairBody(
    matterBridgeService: IMatterBridgeService,
    state: String,
    duration: Int
): Boolean = CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
    matterBridgeService.handleCommission(state == "on", duration, callback)
}
