/*
 * Lists the memoryless parameter keys a device can send commands with.
 */
package com.galrenex.common.protocol.functions

interface StatelessFunction {
    /**
     * 当前设备的可以发送指令的无记忆参数key
     */
    val statelessParamKeys: List<String>
}
