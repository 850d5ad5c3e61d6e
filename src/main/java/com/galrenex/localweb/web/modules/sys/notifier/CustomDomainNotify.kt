/*
 * Sends the custom domain state to the frontend, either from a given CustomDomainInfo or from
 * CommonDataRepository. Any exception is logged under "SysModule" rather than rethrown, so callers
 * never see a failure.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.model.CustomDomainInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun customDomainNotify(customDomainInfo: CustomDomainInfo?, sessionId: String? = null) {
    try {
        WsSessionManager.notify(
            SysActions.CUSTOM_DOMAIN_NOTIFY,
            buildJsonObject {
                // A null info still sends a complete payload, with enable set to false and domain
                // set to "".
                put("enable", customDomainInfo?.enable ?: false)
                put("domain", customDomainInfo?.domain ?: "")
            },
            sessionId = sessionId
        )
    } catch (e: Exception) {
        Logger.e("SysModule", "SysModule Fail: $e")
    }
}

suspend fun customDomainNotify(sessionId: String?) {
    try {
        // The inner overload catches its own notify failures, so this catch mainly covers errors
        // thrown by getCustomDomainInfo.
        customDomainNotify(CommonDataRepository.getCustomDomainInfo(), sessionId)
    } catch (e: Exception) {
        Logger.e("SysModule", "SysModule Fail: $e")
    }
}
