/*
 * Answers the timestamp action with the device's current time in epoch milliseconds, and needs no
 * authentication, so a client can read the clock before it logs in.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class GetCurrentTimestampHandle : BaseWsMessageHandler(
    SysActions.GET_CURRENT_TIMESTAMP
) {
    override val requireAuth: Boolean get() = false

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val data = buildJsonObject {
            // Epoch milliseconds are in UTC and do not depend on the time zone set elsewhere, but
            // they do follow any change to the system clock.
            put("timestamp", System.currentTimeMillis())
        }
        return ok(data)
    }
}
