package com.galrenex.zigbee.device.transform.mqtt_read2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.transform.mqtt2ws.ChartData
import com.google.gson.Gson

/**
 * Reply to read/chart (the temperature and humidity history a thermostat keeps): the series are
 * handed on under "history" with the period type that was asked for.
 */
fun transformChartRead(
    subDevice: SubDevice,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val gson = Gson()
    // Round-tripped through JSON so the loose message map binds to ChartData's fields.
    val chartData = gson.fromJson(gson.toJson(updateStatus.message), ChartData::class.java)
    val history = mutableMapOf<String, Any>()
    (updateStatus.message["type"] as? String)?.let { history["type"] = it }
    chartData.temperatureData?.let { data ->
        history["temperature"] = data.map { it.value }
        history["time"] = data.map { it.time }
    }
    chartData.humidityData?.let { data -> history["humidity"] = data.map { it.value } }
    // History is left out when the reply carried neither a type nor a series.
    if (history.isNotEmpty()) {
        websocketParams["history"] = history
    }
}

/**
 * Reply to read/chart-v2: each series (power_consumption, power_exported, electric_cost) holds a
 * type and its values. They become the "history" the energy pages decode: kwhs in 5-hex-digit and
 * costs in 10-hex-digit chunks, both in hundredths.
 */
fun transformChartV2Read(
    subDevice: SubDevice,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message
    // power_consumption wins when both series are present. With neither present, nothing is
    // written.
    val source = listOf("power_consumption", "power_exported").firstOrNull { message[it] is Map<*, *> } ?: return
    val energy = message[source] as Map<*, *>
    val cost = message["electric_cost"] as? Map<*, *>
    websocketParams["history"] = mapOf(
        "source" to source,
        "type" to (energy["type"]?.toString() ?: ""),
        "kwhs" to toHexChunks(energy["data"], 5),
        "costs" to toHexChunks(cost?.get("data"), 10)
    )
}

private fun toHexChunks(values: Any?, width: Int): String =
    (values as? List<*>)?.joinToString("") {
        // Each value is scaled to hundredths, rounded, and zero-padded to width hex digits. For
        // example, 1.5 gives 150 = 0x96, written "00096". Non-numbers count as 0, and larger
        // values spill past the width.
        Math.round(((it as? Number)?.toDouble() ?: 0.0) * 100).toString(16).padStart(width, '0')
    } ?: ""
