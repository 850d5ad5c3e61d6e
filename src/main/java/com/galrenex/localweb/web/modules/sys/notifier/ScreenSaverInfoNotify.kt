/*
 * Serializes the screen saver slots from ScreenSaverRepository into a screenSaverList array and
 * sends it as a SCREEN_SAVER_INFO_NOTIFY message, logging the payload first. Unlike the screen
 * info notifier, it leaves notify's third argument at its default.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.screen_saver.ScreenSaverRepository
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Shared by the catching wrapper and the debug log, so both report under one name.
 */
private const val TAG = "SysModule.screenSaverInfoNotify"

suspend fun screenSaverInfoNotify(
    sessionId: String? = null
) = catching(TAG) {
    val repo = ScreenSaverRepository

    val screenSaverInfoList = repo.getScreenSaverList()

    val screenSaverInfos = buildJsonArray {
        screenSaverInfoList.forEach { info ->
            add(
                buildJsonObject {
                    put("slot",info.slot)
                    put("fileName",info.fileName)
                    // Falls back to the stored file name when no original name exists, e.g. an
                    // entry with fileName "a.jpg" and no original reports "a.jpg" in both fields.
                    put("originalFileName", info.originalFileName?:info.fileName)
                    put("size",info.size)
                }
            )
        }
    }

    val json: JsonObject = buildJsonObject {
        put("screenSaverList",screenSaverInfos)
    }

    Logger.d(TAG, "屏保信息更新，通知本地网页：$json")
    WsSessionManager.notify(
        SysActions.SCREEN_SAVER_INFO_NOTIFY,
        json,
        sessionId = sessionId
    )
}
