/*
 * Builds the CO alarm fields for a WebSocket update from the message's co flag and the device's
 * previously stored status. Nothing is written unless co is a Boolean.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformCo(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val preCo = (DeviceStatusManager.getStatusProperty(subDevice.deviceid, "co") as? Number)?.toInt()
    val preCoValue = (DeviceStatusManager.getStatusProperty(subDevice.deviceid, "coValue") as? Number)?.toDouble()
    val co = updateStatus.message["co"] as? Boolean
    val seq = updateStatus.config.sequence
    if (co != null) {
        if(co == true) {
            /*
             * co: coが発生したとき
             * 対応策：1
             */
            websocketParams["co"] = 1
        } else {
            /*
             * co状態抑止済み
             * 発報の状態の場合「disAlarm=True」を送信してください
             */
            websocketParams["co"] = 0
            // disAlarm is added only when the stored status was 1, which means the alarm is being
            // cleared.
            if (preCo == 1) {
                websocketParams["disAlarm"] = true
            }
        }
        // coValueの値を含む
        if (preCoValue != null) {
            // coValue comes from the stored status, not from this message, and is left out when
            // none is stored.
            websocketParams["coValue"] = preCoValue
        }

        /*
         * 「trigTime」はシーケンスをプッシュするフィールドです
         */
        websocketParams["trigTime"] = seq
    }
}
