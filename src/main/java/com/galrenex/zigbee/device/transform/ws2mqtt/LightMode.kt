/*
 * Converts light-control requests from WebSocket parameters into MQTT control messages for a
 * Zigbee device, each sent on a topic under zigbee/device/<mac>/. The colour and
 * colour-temperature builders fill each missing value from the request first, then from the status
 * stored in DeviceStatusManager, then from a fixed default. transformLightModeWebSocket2Mqtt
 * splits by ltype: configurable scene modes go to a configure topic with nested settings from
 * convertWebSocketToMqttLightModeParams. Every other mode goes to an update topic with flat
 * settings chosen by getUpdateLightModeParams.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.ColorUtils
import com.galrenex.zigbee.device.MqttControlMessage
import com.galrenex.zigbee.getColorModelValue

/**
 * Zigbee light mode transformation.
 * Handles: color/rgb, colorTemp, mode/transform via WebSocket to MQTT
 */

val ConfigurableLightModes: Set<String> = setOf(
    "partyRGB",
    "softRGB",
    "colorfulRGB",
    "leisureRGB"
)

/**
 * Its keys match ConfigurableLightModes, so the lookup in transformLightModeWebSocket2Mqtt finds
 * every configurable mode, for example softRGB becomes soft.
 */
val ServerToZigbeeNameKeyMap: Map<String, String> = mapOf(
    "colorfulRGB" to "colorful",
    "softRGB" to "soft",
    "leisureRGB" to "leisure",
    "partyRGB" to "party"
)

/**
 * Transform color (Colour Picker mode) -> publish current rgb color on Zigbee + brightness
 */
fun transformColorRgbToLightModeWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Fallback order is request rgbBrightness, request brightness, stored rgbBrightness, stored
    // brightness, then 100. A request with brightness 40 and no rgbBrightness gives 40, even if
    // the stored rgbBrightness is 80.
    val rgbBrightness = websocketParams["rgbBrightness"]
        ?: websocketParams["brightness"]
        ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "rgbBrightness")
        ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "brightness")
        ?: 100
    
    // Hue and saturation have no default. If neither the request nor the stored status holds one,
    // the !! throws.
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/update/light-mode",
        params = mapOf(
            "mode" to "rgb",
            "brightness" to rgbBrightness,
            "hue" to (websocketParams["hue"] ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "hue"))!!,
            "saturation" to (websocketParams["saturation"] ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "saturation"))!!
        )
    )
}

/**
 * Transform color (Colour Picker mode) -> publish current color on Zigbee as rgb, hsv or xy,
 * depending on the device's color model
 */
fun transformColorRgbToXYModeWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // A null colour model is treated as rgb. Any model other than rgb or hsv is sent as xy.
    val colorModelValue = getColorModelValue(subDevice) ?: "rgb"
    
    val h = (websocketParams["hue"] ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "hue")).toString().toDouble().toInt()
    val s = (websocketParams["saturation"] ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "saturation")).toString().toDouble().toInt()
    
    // The HSV value is fixed at 100, so the rgb and xy outputs describe the colour at full value,
    // and brightness is not part of this message.
    val hsv = ColorUtils.Hsv(h, s, 100)
    val rgb = ColorUtils.hsvToRgb(hsv)
    val xy = ColorUtils.rgbToXy(rgb)
    
    // For xy, each coordinate is scaled to a 0..65535 integer, so x = 0.3 gives 19660.
    val data = when (colorModelValue) {
        "rgb" -> mapOf(
            "red" to rgb.r,
            "green" to rgb.g,
            "blue" to rgb.b
        )
        "hsv" -> mapOf(
            "hue" to h,
            "saturation" to s
        )
        else -> mapOf(
            "x" to (xy.x * 65535).toInt(),
            "y" to (xy.y * 65535).toInt()
        )
    }
    
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/update/color-rgb",
        params = data
    )
}

/**
 * Transform cct (Colour Temperature mode) -> publish colorTemp, brightness
 */
fun transformColorTempWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Same fallback chain as the RGB builder, using the cct-prefixed keys. An absent colorTemp
    // falls back to 100.
    val cctBrightness = websocketParams["cctBrightness"]
        ?: websocketParams["brightness"]
        ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "cctBrightness")
        ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "brightness")
        ?: 100
    
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/update/light-mode",
        params = mapOf(
            "mode" to "cct",
            "brightness" to cctBrightness,
            "colorTemperature" to (websocketParams["colorTemp"]
                ?: DeviceStatusManager.getStatusProperty(subDevice.deviceid, "colorTemp")
                ?: 100)
        )
    )
}

/**
 * Transform light mode from WebSocket format to MQTT format.
 */
fun transformLightModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // A missing or non-string ltype yields a message with an empty topic and no params.
    val ltype = websocketParams["ltype"] as? String ?: return MqttControlMessage("", emptyMap())
    
    if (ltype in ConfigurableLightModes) {
        // The settings are read from the entry whose key is the mode name itself, so ltype softRGB
        // reads websocketParams["softRGB"]. A missing entry sends only update and mode.
        val configData = websocketParams[ltype] as? Map<String, Any?> ?: emptyMap()
        val mode = ServerToZigbeeNameKeyMap[ltype] ?: ltype
        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/configure/light-mode",
            params = mapOf(
                "update" to true,
                "mode" to mode
            ) + convertWebSocketToMqttLightModeParams(configData)
        )
    } else {
        // Null values are removed because the chosen branch may copy absent brightness or colour
        // fields as nulls.
        val updateParams = getUpdateLightModeParams(websocketParams)
        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/update/light-mode",
            params = updateParams.filterValues { it != null }
        )
    }
}

/**
 * Checks run in a fixed priority: any non-normal ltype is sent as its mode alone. Then come
 * top-level colorTemp, normal.ct, normal hue with saturation, and finally top-level hue with
 * saturation. If none match, the result is an empty map.
 */
private fun getUpdateLightModeParams(params: Map<String, Any?>): Map<String, Any?> {
    val ltype = params["ltype"] as? String ?: return emptyMap()
    
    if (ltype != "normal") {
        return mapOf("mode" to ltype)
    }
    
    val normalParams = params["normal"] as? Map<String, Any?>
    
    // containsKey picks cct even when colorTemp is present but null. Its null fields are dropped
    // later.
    if (params.containsKey("colorTemp")) {
        return mapOf(
            "mode" to "cct",
            "brightness" to (params["cctBrightness"] ?: params["brightness"]),
            "colorTemperature" to params["colorTemp"]
        )
    }
    
    if (normalParams != null && normalParams.containsKey("ct")) {
        return mapOf(
            "mode" to "cct",
            "brightness" to normalParams["br"],
            "colorTemperature" to normalParams["ct"]
        )
    }
    
    if (normalParams != null && normalParams.containsKey("hue") && normalParams.containsKey("saturation")) {
        return mapOf(
            "mode" to "rgb",
            "brightness" to normalParams["br"],
            "hue" to normalParams["hue"],
            "saturation" to normalParams["saturation"]
        )
    }
    
    if (params.containsKey("hue") && params.containsKey("saturation")) {
        return mapOf(
            "mode" to "rgb",
            "brightness" to (params["rgbBrightness"] ?: params["brightness"]),
            "hue" to params["hue"],
            "saturation" to params["saturation"]
        )
    }
    
    return emptyMap()
}

/**
 * Convert WebSocket light mode params to MQTT format.
 */
fun convertWebSocketToMqttLightModeParams(params: Map<String, Any?>): Map<String, Any?> {
    // With tf, for example {tf: t, sp: 5, br: 60}, the result is {"transform": {"type": t,
    // "speed": {"value": 5}, "brightness": 60}}. Here br is unwrapped and placed inside transform.
    // Without tf, br becomes a top-level {"value": br}.
    val br = params["br"]
    val ct = params["ct"]
    val hue = params["hue"]
    val sat = params["saturation"]
    val tf = params["tf"]
    val sp = params["sp"]
    val colorList = params["colorList"]
    
    val mqttParams = mutableMapOf<String, Any>()
    
    // Each present scalar is wrapped as {"value": x}. Null entries are left out.
    if (ct != null) mqttParams["colorTemperature"] = mapOf("value" to ct)
    if (hue != null) mqttParams["hue"] = mapOf("value" to hue)
    if (sat != null) mqttParams["saturation"] = mapOf("value" to sat)
    
    if (tf != null) {
        val transform = mutableMapOf<String, Any>("type" to tf)
        if (colorList != null) transform["colors"] = colorList
        if (sp != null) transform["speed"] = mapOf("value" to sp)
        if (br != null) transform["brightness"] = br
        mqttParams["transform"] = transform
    } else {
        if (br != null) mqttParams["brightness"] = mapOf("value" to br)
    }
    
    return mqttParams
}
