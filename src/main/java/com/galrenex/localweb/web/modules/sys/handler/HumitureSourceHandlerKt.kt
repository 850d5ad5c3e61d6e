/*
 * Builds a HumitureSourceRequest from a JSON object, reading only its "deviceid" string field.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.requireString
import kotlinx.serialization.json.JsonObject

internal fun JsonObject.toHumitureSourceRequest(): HumitureSourceRequest {
    return HumitureSourceRequest(this.requireString("deviceid"))
}
