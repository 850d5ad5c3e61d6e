/*
 * Maps a JSON data object to SetNameRequest, reading only the "name" key.
 */
@file:JvmName("SetNameHandlerKt")

package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.stringOrNull
import kotlinx.serialization.json.JsonObject

/**
 * 解析 set_name 的 request。
 */
fun JsonObject.toSetNameRequest(): SetNameRequest {
    // A null name passes through here; SetNameHandler rejects it.
    return SetNameRequest(
        name = stringOrNull("name"),
    )
}
