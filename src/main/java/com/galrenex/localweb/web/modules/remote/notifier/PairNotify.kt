/*
 * Sends the current pairing state with needAuth set, either to one session when sessionId is given
 * or to all sessions when it is null.
 */
package com.galrenex.localweb.web.modules.remote.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.remote.RemoteActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 推送配对状态变更通知（remote.pairNotify）。
 * @param sessionId 若指定，仅发给该会话；null 则广播所有
 */
suspend fun pairNotify(
    pairing: Boolean,
    startTime: Long? = null,
    countdown: Int? = null,
    reason: String? = null,
    sessionId: String? = null
) {
    Logger.d("RemoteModule", "pushing pairNotify pairing=$pairing reason=$reason")
    WsSessionManager.notify(
        action = RemoteActions.PAIR_NOTIFY,
        data = buildJsonObject {
            put("pairing", pairing)
            // A null optional value leaves its key out of the JSON. For example, pairing=false
            // alone gives only that key, while startTime=1000 and countdown=60 add those two keys.
            startTime?.let { put("startTime", it) }
            countdown?.let { put("countdown", it) }
            reason?.let { put("reason", it) }
        },
        needAuth = true,
        sessionId = sessionId
    )
}
