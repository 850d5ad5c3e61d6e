/*
 * Maps the JSON data object to a SwitchZigbeeNetworkRoleRequest, reading zigbeeNetworkRole through
 * requireString. A RequestParamException raised here is caught by the handler.
 */
@file:JvmName("SwitchZigbeeNetworkRoleHandlerKt")

package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.localweb.web.util.requireString
import kotlinx.serialization.json.JsonObject

internal fun JsonObject.toSwitchZigbeeNetworkRoleRequest(): SwitchZigbeeNetworkRoleRequest {
    return SwitchZigbeeNetworkRoleRequest(
        zigbeeNetworkRole = requireString("zigbeeNetworkRole")
    )
}
