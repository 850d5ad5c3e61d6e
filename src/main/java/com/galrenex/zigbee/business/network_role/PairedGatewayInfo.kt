/*
 * Value holding a paired gateway's panID and channel; RepeatRoleManager persists it as JSON.
 */
package com.galrenex.zigbee.business.network_role

data class PairedGatewayInfo(
    val panID: String,
    val channel: Int,
)
