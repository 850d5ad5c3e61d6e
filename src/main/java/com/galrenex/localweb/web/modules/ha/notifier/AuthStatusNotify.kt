/*
 * Pushes the object from buildAuthStatusJsonObject under AUTH_STATUS_NOTIFY to the given session,
 * or with a null sessionId otherwise, and logs any exception instead of throwing it.
 */
package com.galrenex.localweb.web.modules.ha.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.modules.ha.protocol.buildAuthStatusJsonObject

private const val TAG = "HAModule.lanScanNotify"

suspend fun authStatusNotify(sessionId: String? = null) {
    try {
        val jsonObject = buildAuthStatusJsonObject()
        WsSessionManager.notify(HAActions.AUTH_STATUS_NOTIFY, jsonObject, sessionId = sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
