/*
 * Routes one MQTT update to a transformer chosen by a substring match on the topic. Every
 * transformer writes into the same websocketParams map, which is then handed back. Most branches
 * pass the topic and subDevice through. The thermostat branches pass only the map and the update,
 * plus a float argument for some of them.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun handleMqttUpdated(
    topic: String,
    updateStatus: UpdateStatus,
    websocketParams: MutableMap<String, Any>,
    subDevice: SubDevice,
) : MutableMap<String, Any> {
    // Only the first branch whose substring matches runs, so order matters: a topic containing two
    // of these fragments goes to the earlier one. A topic matching none returns the map untouched.
    when {
        topic.contains("/updated/water-valve-stats/") -> {
            transformWaterValveStatsMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/water-valve-schedule/") -> {
            transformWaterValveScheduleMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/power-exported") -> {
            transformPowerExportedMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/working-runtime") -> {
            transformWorkingRuntimeMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/electric-cost") -> {
            transformElectricCostMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/toggle-relay-separate") -> {
            // A handler registered for this subDevice.uiid takes priority; when no entry exists
            // for the uiid, the generic toggle-relay-separate transformer is used instead.
            getToggleRelaySeparateMap()[subDevice.uiid]?.invoke(topic, websocketParams, updateStatus, subDevice) ?: transformToggleRelaySeparateMqtt2WebSocket(
                topic,
                websocketParams,
                updateStatus,
                subDevice
            )
        }
        topic.contains("/updated/device-notification") -> {
            transformDeviceNotificationMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/ultraviolet-index") -> {
            transformUltravioletIndexMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/wind-direction") -> {
            transformWindDirectionMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/wind-speed") -> {
            transformWindSpeedMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/thermostat-comfort-preset") -> {
            transformThermostatComfortPresetMqtt2WebSocket(topic, websocketParams, updateStatus, subDevice)
        }
        topic.contains("/updated/thermostat/temperature-hysteresis") -> {
            // The 10f argument is passed through unchanged to the thermostat transformers; its
            // handling lives in those functions.
            transformTemperatureHysteresisMqtt2WebSocket(websocketParams, updateStatus, 10f)
        }
        topic.contains("/updated/thermostat/relay-output") -> {
            transformRelayOutputMqtt2WebSocket(websocketParams, updateStatus)
        }
        topic.contains("/updated/thermostat/ntc-sensor") -> {
            transformNtcTemperatureMqtt2WebSocket(websocketParams, updateStatus, 10f)
        }
        topic.contains("/updated/thermostat/overheat-protection") -> {
            transformOverheatProtectionMqtt2WebSocket(websocketParams, updateStatus)
        }
    }
    // This is the same map instance the caller passed in, already changed in place, not a copy.
    return websocketParams
}
