/*
 * Answers the scene-list action. It passes an optional familyId from the message data to
 * fetchEwelinkScenes and returns the scenes under "scenes" as a JSON array.
 */
package com.galrenex.localweb.web.modules.ewelink.handler

import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ewelink.EwelinkActions
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchEwelinkScenes
import com.galrenex.localweb.web.modules.ewelink.protocol.toJson
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.stringOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

class GetSceneListHandler : BaseWsMessageHandler(EwelinkActions.GET_SCENE_LIST) {

  override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
    // familyId is null when the message has no data object; otherwise it is whatever stringOrNull
    // yields for "familyId".
    val familyId = context.dataObject()?.stringOrNull("familyId")
    val scenes = fetchEwelinkScenes(familyId)
    return ok(buildJsonObject {
      putJsonArray("scenes") {
        // Scenes keep their fetched order, and an empty result still sends an empty array.
        scenes.forEach { add(it.toJson()) }
      }
    })
  }
}
