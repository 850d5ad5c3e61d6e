/*
 * Answers the device-list action. It passes an optional familyId from the message data to
 * fetchEwelinkDevices and returns the devices under "devices" as a JSON array.
 */
package com.galrenex.localweb.web.modules.ewelink.handler

import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ewelink.EwelinkActions
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchEwelinkDevices
import com.galrenex.localweb.web.modules.ewelink.protocol.toJson
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.stringOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

class GetDeviceListHandler : BaseWsMessageHandler(EwelinkActions.GET_DEVICE_LIST) {

  override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
    // familyId is null when the message has no data object; otherwise it is whatever stringOrNull
    // yields for "familyId".
    val familyId = context.dataObject()?.stringOrNull("familyId")
    val devices = fetchEwelinkDevices(familyId)
    return ok(buildJsonObject {
      putJsonArray("devices") {
        // Devices keep their fetched order, and an empty result still sends an empty array.
        devices.forEach { add(it.toJson()) }
      }
    })
  }
}
