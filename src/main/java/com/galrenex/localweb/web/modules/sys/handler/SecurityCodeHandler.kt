/*
 * Builds a SecurityCodeRequest by reading the "securityCode", "disarmed" and "reset" keys as
 * nullable strings.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.stringOrNull

import kotlinx.serialization.json.JsonObject

internal fun JsonObject.toSecurityCodeRequest(): SecurityCodeRequest {
    return SecurityCodeRequest(
        stringOrNull("securityCode"),
        stringOrNull("disarmed"),
        stringOrNull("reset")
    )
}
