/*
 * Carries the requested role; a null role makes the handler return fail(10002).
 */
package com.galrenex.localweb.web.modules.sys.handler

data class SwitchZigbeeNetworkRoleRequest(
    val zigbeeNetworkRole: String?
)
