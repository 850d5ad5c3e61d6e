/*
 * Collects the known screens from PannelsRepository into a screenInfos array and pushes it as a
 * SCREEN_INFO_NOTIFY message, logging the payload first. Each entry pairs the screen's list id,
 * looked up in screenListMap by serial number, with a name resolved from the screen id. A null
 * sessionId is passed unchanged to WsSessionManager.notify.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun screenInfoNotify(
    sessionId: String? = null
) = catching {
    val screenInfoArray = buildJsonArray {
        PannelsRepository.screenNameMap.forEach { (screenSN, screenID) ->
            // screens without a list id are not reported
            val screenListID = PannelsRepository.screenListMap[screenSN] ?: return@forEach
            val screenName = PannelsRepository.getScreenName(screenID)
            add(
                buildJsonObject {
                    // The list id, not the serial number or the screen id, becomes the entry's
                    // key.
                    put("key", screenListID)
                    put("name", screenName)
                }
            )
        }
    }

    val json: JsonObject = buildJsonObject {
        put("screenInfos", screenInfoArray)
    }
    Logger.d("SysModule", "分屏信息更新，通知本地网页：${json}")
    WsSessionManager.notify(
        SysActions.SCREEN_INFO_NOTIFY,
        json,
        true,
        sessionId = sessionId
    )
}
