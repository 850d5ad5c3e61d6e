/*
 * Turns a device notification, made of a code string and a numeric value, into websocket params.
 * Each known code sets a devPushType number and an output key for the value. The four threshold
 * codes (voltage_min, voltage_max, current and power) set devPushType only when
 * ThresholdCrossingManager returns true for a per-device key. Results are gathered in a local map
 * and merged into websocketParams at the end, so an unknown or missing code adds nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.protocol.manager.ThresholdCrossingManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformDeviceNotificationMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val message = updateStatus.message
    val code: String? = message["code"] as? String
    val value: Number? = message["value"] as? Number
    // Results are gathered here and merged once at the end, so nothing reaches websocketParams
    // until the matching branch has run.
    val params = mutableMapOf<String, Any>()
    val deviceid = subDevice.deviceid

    code?.let {
        when (it) {
            "voltage_min" -> {
                // The key joins deviceid and the metric, e.g. "abc-voltageMin", so each device and
                // metric is checked on its own; a false or null result leaves devPushType unset,
                // but the value is still forwarded.
                val isCrossing = ThresholdCrossingManager.isCrossing("${deviceid}-voltageMin", true)
                Log.d("transformDeviceNotificationMqtt2WebSocket", "阈值触发消息推送 voltageMin isCrossing：$isCrossing")
                if (isCrossing == true)
                    params["devPushType"] = 2
                value?.let { params["voltageMin"] = it }
            }

            "voltage_max" -> {
                val isCrossing = ThresholdCrossingManager.isCrossing("${deviceid}-voltageMax", true)
                Log.d("transformDeviceNotificationMqtt2WebSocket", "阈值触发消息推送 voltageMax isCrossing：$isCrossing")
                if (isCrossing == true)
                    params["devPushType"] = 1
                value?.let { params["voltageMax"] = it }
            }

            "current" -> {
                val isCrossing = ThresholdCrossingManager.isCrossing("${deviceid}-current", true)
                Log.d("transformDeviceNotificationMqtt2WebSocket", "阈值触发消息推送 current isCrossing：$isCrossing")
                if (isCrossing == true)
                    params["devPushType"] = 0
                value?.let { params["current"] = it }
            }

            "power" -> {
                val isCrossing = ThresholdCrossingManager.isCrossing("${deviceid}-power", true)
                Log.d("transformDeviceNotificationMqtt2WebSocket", "阈值触发消息推送 power isCrossing：$isCrossing")
                if (isCrossing == true)
                    params["devPushType"] = 3
                value?.let { params["power"] = it }
            }

            "daily_energy" -> {
                // The energy and cost codes set devPushType with no crossing check and add the
                // value only if it is numeric.
                params["devPushType"] = 4
                value?.let { params["electricityDay"] = it }
            }

            "monthly_energy" -> {
                params["devPushType"] = 5
                value?.let { params["electricityMonth"] = it }
            }

            "daily_cost" -> {
                params["devPushType"] = 6
                value?.let { params["costDay"] = it }
            }

            "monthly_cost" -> {
                params["devPushType"] = 7
                value?.let { params["costMonth"] = it }
            }

            "daily_output_energy" -> {
                params["devPushType"] = 8
                value?.let { params["exportDay"] = it }
            }

            "monthly_output_energy" -> {
                params["devPushType"] = 9
                value?.let { params["exportMonth"] = it }
            }

            "run_completion_reminder" -> {
                // Reminder codes ignore value and send only fixed fields.
                params["devPushType"] = 10
                params["triggerType"] = 0x22
            }

            "maintenance_reminder" -> {
                params["devPushType"] = 11
            }
        }
    }
    // putAll overwrites keys already present, such as devPushType, and leaves every other entry in
    // websocketParams as it was.
    websocketParams.putAll(params)
}
