package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.localweb.web.WsHandleResult
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Any failed serial number makes the whole result code 500 with them under "failedIds"; an empty
 * list gives code 0 with no data.
 */
internal fun buildSyncDevicesToMatterResult(failedSerialNumbers: List<String>): WsHandleResult {
    return if (failedSerialNumbers.isNotEmpty()) {
        WsHandleResult(
            code = 500,
            data = Json.encodeToJsonElement(mapOf("failedIds" to failedSerialNumbers)).jsonObject,
            action = "zigbee.syncDevicesToMatterRsp",
        )
    } else {
        WsHandleResult(
            code = 0,
            action = "zigbee.syncDevicesToMatterRsp",
        )
    }
}
