package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.zigbee.UpdateStatus

/**
 * The irrigation work status as the 7027 card reads it: the last run's start and end times and the
 * volume it delivered, in litres and gallons.
 */
fun transformWorkStatus(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val message = updateStatus.message
    // Missing times become empty strings, so both keys are always written.
    val status = IrrigationStatus(
        lastIrrigationTime = message["lastIrrigationTime"]?.toString() ?: "",
        endIrrigationTime = message["endIrrigationTime"]?.toString() ?: ""
    )
    websocketParams["lastIrrigationTime"] = status.lastIrrigationTime
    websocketParams["endIrrigationTime"] = status.endIrrigationTime
    (message["realIrrigationVolume"] as? Number)?.let {
        websocketParams["realIrrigationVolume"] = it.toInt()
        websocketParams["realIrrigationVolumeGal"] = convertLToGallons(it.toInt())
    }
}
