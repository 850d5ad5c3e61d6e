/*
 * Runs the manager's rebootBle from a suspending execute in the caller's coroutine.
 */
package com.galrenex.common.ble.provider

/**
 * 重启 Bluetooth
 */
internal class RebootBleTask(
    private val manager: BleManager
) {
    suspend fun execute() {
        manager.rebootBle()
    }
}
