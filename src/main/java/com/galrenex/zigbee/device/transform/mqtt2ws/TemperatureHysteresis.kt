/*
 * Reads high_threshold and low_threshold from the message's temperature_hysteresis map. Each bound
 * is multiplied by the caller's threshold factor and written to temControlMaxValue or
 * temControlMinValue; missing or non-numeric bounds are skipped.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformTemperatureHysteresisMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    threshold: Float,
) {
    val message = updateStatus.message
    val temperature_hysteresis = message["temperature_hysteresis"] as? Map<*, *>

    temperature_hysteresis?.let {
        val high = it["high_threshold"] as? Number
        val low = it["low_threshold"] as? Number
        high?.let {
            // For example, a high_threshold of 250 with a threshold of 0.1f gives 25.0.
            websocketParams["temControlMaxValue"] = it.toFloat() * threshold
        }
        low?.let {
            websocketParams["temControlMinValue"] = it.toFloat() * threshold
        }
    }
}
