@file:JvmName("WsContextExtKt")

package com.galrenex.localweb.web.util

import com.galrenex.localweb.web.WsMessageContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 从 WS message 里取 seq
 */
fun WsMessageContext.seq(): Long? =
    message["seq"]?.jsonPrimitive?.contentOrNull?.toLongOrNull()

/**
 *从 WS message 里取 data 为 JsonObject
 */
fun WsMessageContext.dataObject(): JsonObject? {
    val data = message["data"]
    // A data field that is an array, primitive or JSON null gives null.
    return data as? JsonObject
}
