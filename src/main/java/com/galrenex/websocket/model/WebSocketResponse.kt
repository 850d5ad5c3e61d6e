/*
 * Holds one websocket reply: error code, message, sequence, apikey and deviceid.
 */
package com.galrenex.websocket.model

data class WebSocketResponse(
    val error: Int,
    val msg: String,
    val sequence: String,
    val apikey: String,
    val deviceid: String
)
