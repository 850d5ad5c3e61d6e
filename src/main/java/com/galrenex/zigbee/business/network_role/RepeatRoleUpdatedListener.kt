package com.galrenex.zigbee.business.network_role

/**
 * Callbacks RepeatRoleManager invokes after pairing progress changes, a gateway pairs, or it
 * unpairs.
 */
interface RepeatRoleUpdatedListener {
    // 配对状态改变时的回调
    fun onGatewayPairing(pairing: Boolean, countdown: Int?, startTime: Long?)

    // 配对网关成功的回调
    fun onGatewayPaired(data: PairedGatewayInfo)

    // 取消配对网关成功的回调
    fun onGatewayUnpaired()
}
