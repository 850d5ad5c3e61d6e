/*
 * Converts an MQTT light-mode update into websocket light fields. The mode name is mapped to a
 * server light type, which is sent as ltype. That type's stored status, or its default config, is
 * merged with the message fields under server key names. Flat colour parameters such as
 * brightness, colorTemp and hue are then added to the top level of the map.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.getLightTypeDefaultConfig
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * Modes not listed here pass through under their own name; rgb and cct both collapse to "normal".
 */
val NameKeyMap = mapOf(
    "colorful" to "colorfulRGB",
    "soft" to "softRGB",
    "leisure" to "leisureRGB",
    "party" to "partyRGB",
    "rgb" to "normal",
    "cct" to "normal",
)

/**
 * Zigbee 的名称跟服务器 key 不一致, 用这个做一下转换
 */
val LightTypeZigbeeToServerMap = mapOf(
    "brightness" to "br",
    "colorTemperature" to "ct",
    "transform" to "tf",
    "speed" to "sp",
    "hue" to "hue",
    "saturation" to "saturation",
    "colorList" to "colorList"
)

/**
 * 转换 mqtt 消息到 websocket 灯光的消息格式
 */
fun transformLightModeMqttMsg2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    singleTypeLight: Boolean
) {
    // The !! throws if the MAC is unknown to ZigbeeDeviceManager, so callers must only pass
    // updates from registered devices.
    val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)!!

    // 根据灯效类型获取当前状态, 没有的话取默认配置
    fun getLightModeTransform(lightType: String): Any? {
        val device = DeviceStatusManager.getStatusProperty(zigbeeDevice.deviceid, lightType)
        if (device != null) {
            return device
        }

        return getLightTypeDefaultConfig(lightType)
    }

    val message: Map<String, Any> = updateStatus.message
    val showLightType: String = message["mode"] as? String ?: return
    // For example, mode "soft" gives ltype "softRGB", and mode "rgb" gives "normal".
    val lightType: String = NameKeyMap[showLightType] ?: showLightType
    webSocketParams["ltype"] = lightType

    // 灯效解析
    // 1. message 只有 mode colorList
    // 2. 其余是在 doamin 里面
    fun transformInner(lightType: String) {
        // 灯效, 如果 oldInfo 不存在, 那么就使用当前模式
        // 存在的话 transform colorList
        // 不存在的话取 options 的 colorList
        val oldInfoTmp = getLightModeTransform(lightType)
        // The "normal" type never reuses stored state, and a stored value that is not a Map counts
        // as absent. Copying with toMutableMap keeps the writes below from changing the stored
        // map.
        val oldInfo = if (lightType == "normal" || oldInfoTmp !is Map<*, *>) {
            mutableMapOf()
        } else {
            // 拷贝一下 oldInfo
            (oldInfoTmp as Map<String, Any>).toMutableMap()
        }

        // Each message key except mode is renamed and overwrites the old value; for example,
        // brightness 80 becomes br = 80 and colorTemperature becomes ct.
        for ((zigbeeKey, zigbeeValue) in message) {
            if (zigbeeKey == "mode") continue
            val lightTypeStatusKey = LightTypeZigbeeToServerMap[zigbeeKey] ?: zigbeeKey

            oldInfo[lightTypeStatusKey] = zigbeeValue
        }

        // The merged map is stored under the light-type name, for example
        // webSocketParams["softRGB"].
        webSocketParams[lightType] = oldInfo
    }

    transformInner(lightType)

    // 灯光的参数需要解析出来
    val transform = convertMqttToWebSocketLightModeParams(message, singleTypeLight)
    webSocketParams.putAll(transform)
}

/**
 * 把 Zigbee mqtt 的灯光参数转换成 websocket 的格式
 */
fun convertMqttToWebSocketLightModeParams(params: Map<String, Any>, singleTypeLight: Boolean): MutableMap<String, Any> {
    // Each key is read through params["mode"] rather than the loop order, so brightness handling
    // depends on the mode wherever it sits. Keys not listed below are dropped.
    val modes = mutableMapOf<String, Any>()
    for ((k, v) in params) {
        when (k) {
            "mode" -> {
                // 颜色模式, 有 RGB|CCT 两种
                if (params["mode"] == "rgb" || params["mode"] == "cct") {
                    modes["colorMode"] = params["mode"] as Any
                }
            }
            "brightness" -> {
                // Example: with {mode: "cct", brightness: 50}, singleTypeLight false gives
                // cctBrightness 50 and true gives brightness 50. A mode such as "soft" sets both
                // rgbBrightness and cctBrightness and no colorMode.
                if (params["mode"] == "rgb") {
                    modes["rgbBrightness"] = v
                } else if (params["mode"] == "cct") {
                    if (singleTypeLight) {
                        modes["brightness"] = v
                    } else {
                        modes["cctBrightness"] = v
                    }
                } else {
                    // 没有 mode 时两个亮度都更新
                    modes["cctBrightness"] = v
                    modes["rgbBrightness"] = v
                }
            }

            "colorTemperature" -> {
                modes["colorTemp"] = v
            }

            "saturation" -> {
                modes["saturation"] = v
            }
            "hue" -> {
                modes["hue"] = v
            }
        }
    }

    return modes
}
