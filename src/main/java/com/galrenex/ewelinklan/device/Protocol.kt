/*
 * Chooses the parameter conversion between WebSocket and LAN forms by uiId: uiId 34 goes through
 * the fan-light transforms, and every other device gets its map back unchanged.
 */
package com.galrenex.ewelinklan.device

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.ewelinklan.device.transform.transformFanLight2MdnsParams
import com.galrenex.ewelinklan.device.transform.transformFanLightMdnsParams2WSParams

/**
 * 将WebSocket协议参数转换为局域网协议参数
 * @param device 设备实体
 * @param websocketParams WebSocket协议参数
 * @return 局域网协议参数
 */
fun transformWebSocket2Lan(device: DeviceEntity, websocketParams: Map<String, String>): Map<String, Any> {
    return when (device.uiId) {
        // For uiId 34 the result holds only the light, fan and speed keys derived from switches.
        34 -> transformFanLight2MdnsParams(websocketParams, device)
        else -> {
            websocketParams
        }
    }
}

/**
 * 将局域网协议参数转换为WebSocket协议参数
 * @param device 设备实体
 * @param lanParams 局域网协议参数
 * @return WebSocket协议参数
 */
fun transformLan2WebSocket(device: DeviceEntity, lanParams: Map<String, Any>): Map<String, Any> {
    return when (device.uiId) {
        34 -> transformFanLightMdnsParams2WSParams(lanParams)
        else -> {
            lanParams
        }
    }
}
