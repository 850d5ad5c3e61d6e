/*
 * Fetches the local scenes, wraps each scene's JSON in a "scenes" array in fetched order, and
 * pushes it through WsSessionManager as a scene notification that needs auth, with the optional
 * session id passed through unchanged.
 */
package com.galrenex.localweb.web.modules.ewelink.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ewelink.EwelinkActions
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchLocalEwelinkScenes
import com.galrenex.localweb.web.modules.ewelink.protocol.toJson
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

private const val TAG = "EwelinkModule.sceneNotify"

internal suspend fun sceneNotify(sessionId: SessionId? = null) {
    try {
        val scenes = fetchLocalEwelinkScenes()
        Logger.d(TAG, "pushing sceneNotify, count=${scenes.size}")

        val payload = buildJsonObject {
            put("scenes", buildJsonArray {
                for (scene in scenes) add(scene.toJson())
            })
        }
        WsSessionManager.notify(
            action = EwelinkActions.SCENE_NOTIFY,
            data = payload,
            needAuth = true,
            sessionId = sessionId,
        )
    } catch (e: Exception) {
        // A failed fetch or push is logged and swallowed; an empty scene list is not a failure and
        // still sends an empty array.
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
