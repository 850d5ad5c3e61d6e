/*
 * Converts a parsed JSON object into a GuestModeRequest, reading only its "enable" field.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.requireBoolean
import kotlinx.serialization.json.JsonObject

fun JsonObject.toGuestModeRequest(): GuestModeRequest {
    return GuestModeRequest(this.requireBoolean("enable"))
}
