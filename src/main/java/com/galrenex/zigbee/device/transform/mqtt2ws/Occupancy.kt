/*
 * Maps an occupancy report to human and trigTime fields and to a per-zone status list under
 * detectionArea. Each part is written only when its message key is present.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

internal fun transformOccupancyDetectMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val occupancy = updateStatus.message["occupancy"] as? Boolean?
    val zoneStatus = updateStatus.message["occupancy_zone_status"] as? Map<String, Any>?
    val time = System.currentTimeMillis()

    if (occupancy != null) {
        websocketParams["human"] = if (occupancy) 1 else 0
        websocketParams["trigTime"] = time
    }

    if (zoneStatus != null) {
        val list = mutableListOf<Int>()

        // Zones are read as zone_1 to zone_N, where N is the map size. A missing or unknown status
        // becomes 2, the same as disabled.
        for (i in 1..zoneStatus.size) {
            val statusName = zoneStatus["zone_$i"]

            val zoneStatusEnum = when (statusName) {
                "clear" -> 0
                "occupied" -> 1
                "disabled" -> 2
                else -> 2
            }

            list.add(i - 1, zoneStatusEnum)
        }

        websocketParams["detectionArea"] = list
    }
}
