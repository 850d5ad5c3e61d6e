/*
 * Turns BTHome device state into map payloads and hands each one to the gateway sender's socket
 * channel. A one-second throttle kept in lastPushTime lets callers skip frequent list pushes by
 * asking shouldPush first, while pushDeviceList and pushSyncResult always send.
 */
package com.galrenex.bthome.domain.sync

import com.galrenex.bthome.model.GatewaySender
import com.galrenex.common.service_manager.BTHomeDevice

class SocketPushManager(
    private val sender: GatewaySender,
) {

    private var lastPushTime: Long = 0L
    private val interval: Long = 1_000L

    fun shouldPush(): Boolean {
        val now = System.currentTimeMillis()
        // The comparison is strict: with lastPushTime at 10_000, a call at 11_000 returns false
        // and one at 11_001 returns true. A true result also restarts the window, so the caller
        // should push right away.
        if (now - lastPushTime > interval) {
            lastPushTime = now
            return true
        }
        return false
    }

    fun pushDeviceList(devices: List<BTHomeDevice>) {
        // isAdded puts each device in exactly one of the first two lists, while synced ids are
        // picked separately.
        val scanned = devices.filter { !it.isAdded }
        val added = devices.filter { it.isAdded }
        val synced = devices.filter { it.isSynced }.map { it.id }

        sender.sendSocket(
            mapOf(
                "scanBTDeviceList" to scanned.map { toPayload(it) },
                "addedBTDeviceList" to added.map { toPayload(it) },
                "syncedBTDeviceList" to synced
            )
        )
    }

    fun pushSyncResult(sequence: String, failed: List<String>) {
        sender.sendSocket(
            mapOf(
                "NO_SAVE_DB" to true,
                "syncFail" to failed,
                "ASYN_RESP" to mapOf("sequence" to sequence)
            )
        )
    }

    private fun toPayload(device: BTHomeDevice): Map<String, Any?> {
        return mapOf(
            "name" to device.name,
            "id" to device.id,
            "encrypt" to device.isEncrypted,
            "isSupport" to device.isSupport
        )
    }

}
