/*
 * Wraps the repository's current securityType in a JSON object and sends it through
 * WsSessionManager under SECURITY_TYPE_NOTIFY.
 */
package com.galrenex.localweb.web.modules.security.notifier

import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.localweb.web.WsSessionManager

import com.galrenex.localweb.web.modules.security.SecurityActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun securityTypeNotify(sessionId: String? = null) {
    val data = buildJsonObject {
        put("securityType", SecurityRepository.securityType)
    }
    
    WsSessionManager.notify(SecurityActions.SECURITY_TYPE_NOTIFY, data, true, sessionId = sessionId)
}
