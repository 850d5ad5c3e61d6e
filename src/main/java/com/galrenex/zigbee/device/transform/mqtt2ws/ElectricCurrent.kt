/*
 * Scales a reported electric current and decides whether to push it over the websocket or only
 * store it locally. The device is looked up by MAC. If its protocol implements
 * DevPushTypeFunction, a push type is derived from the scaled current, optionally gated by
 * ThresholdCrossingManager. The value is then sent with that push type, sent alone for a read
 * result or an active device UI, or otherwise written only to DeviceStatusManager.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceUIActiveManager
import com.galrenex.common.protocol.functions.DevPushTypeFunction
import com.galrenex.common.protocol.manager.ThresholdCrossingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

private const val TAG = "transformElectricCurrentMqtt2WebSocket"

fun transformElectricCurrentMqtt2WebSocket(
    threshold: Float, // multiplier applied to the reported current
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    isReadResult: Boolean,
    useCrossing: Boolean = false
) {
    val message = updateStatus.message
    val current = message["electric-current"] as? Number ?: return
    // E.g. a reading of 150 with threshold 0.01 gives 1.5.
    val realCurrent = current.toFloat() * threshold
    val deviceMac = updateStatus.deviceMac
    val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
    var deviceUIActive = false;
    var devPushType: Int? = null
    zigbeeDevice?.let {
        val uiid = it.uiid
        val deviceid = it.deviceid
        val protocol = UIIDCommonConfig.createProtocol(uiid)
        (protocol as? DevPushTypeFunction)?.let {
            devPushType = it.getDevPushType(deviceid, "current", realCurrent)
            if (useCrossing) {
                // With useCrossing, a push type is kept only when isCrossing returns true; the
                // second argument tells it whether a push type was found.
                val isCrossing = ThresholdCrossingManager.isCrossing("${deviceid}-current", devPushType != null)
                Log.d(TAG, "阈值触发消息推送 $devPushType isCrossing：$isCrossing")
                if (isCrossing != true)
                    devPushType = null
            }
        }
        deviceUIActive = DeviceUIActiveManager.isDeviceUIActive(deviceid)
    }

    // Order matters: a push type takes precedence over isReadResult, which takes precedence over
    // the UI check.
    if (devPushType != null) {
        webSocketParams.putAll(mapOf("devPushType" to devPushType!!, "current" to realCurrent))
    } else if (isReadResult) {
        webSocketParams.putAll(mapOf("current" to realCurrent))
    } else if (deviceUIActive) { // report only while the device UI is active
        webSocketParams.putAll(mapOf("current" to realCurrent))
    } else {
        Log.i(TAG, "电流改变，但不上报云端")
        DeviceStatusManager.updateStatusProperty(zigbeeDevice?.deviceid ?: "", "current", realCurrent)
    }
}
