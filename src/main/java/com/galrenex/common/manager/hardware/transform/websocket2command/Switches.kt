/*
 * Turns a list of switch maps from a WebSocket payload into shell commands that write each relay's
 * local state to its sysfs node, one command per item in input order. Any malformed item throws
 * IllegalStateException, so no commands are returned for that batch.
 */
package com.galrenex.common.manager.hardware.transform.websocket2command

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.hardware.relay.RelayState

fun transformSwitchesWebSocket2Command(switches: Any?): List<String> {
    Logger.i(
        "HardwareOperatorManager",
        "transformSwitchesWebSocket2Command switches: $switches"
    )
    val commands = mutableListOf<String>()
    if (switches !is List<*>) {
        throw IllegalStateException("Invalid switches")
    }

    for (switch in switches) {
        if (switch !is Map<*, *>) {
            throw IllegalStateException("Invalid switch item")
        }

        @Suppress("UNCHECKED_CAST")
        switch as Map<String, Any?>

        // Any Number is accepted and truncated by toInt, so an outlet of 2.7 becomes 2 and writes
        // to relay3.
        val zeroBaseOutlet = (switch["outlet"] as? Number)?.toInt()
            ?: throw IllegalStateException("Invalid outlet")
        val switchValue = (switch["switch"] as? String)
            ?: throw IllegalStateException("Invalid switch")

        // A switch string that fromProtocol does not recognise, or that maps to no local state,
        // aborts the whole batch.
        val state =
            RelayState.fromProtocol(switchValue)?.local ?: throw IllegalStateException(
                "无法获取 switchValue: $switchValue 对应的继电器本地状态"
            )

        // 继电器节点编号从 1 开始
        commands.add("echo ${state.toInt()} > /sys/class/st_relay/relay${zeroBaseOutlet + 1}")
    }
    return commands
}
