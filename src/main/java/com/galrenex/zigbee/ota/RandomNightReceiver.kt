/*
 * Handles the broadcast this receiver gets: if MQTT is connected, it runs Cube.silentCheck on the
 * shared OTA scope, and it then books the next run through AlarmHelper.
 */
package com.galrenex.zigbee.ota

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrenex.common.log.Logger
import com.galrenex.zigbee.AlarmHelper
import com.galrenex.zigbee.ZigbeeManager
import kotlinx.coroutines.launch

class RandomNightReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.d(TAG, " 每天凌晨 2~3 点随机时间进行静默 check 更新")
        SubDeviceOTAManager.scope?.launch {
            if (ZigbeeManager.isMqttConnected()) {
                Cube.silentCheck()
            }
        }
        // This runs outside the coroutine, so the next run is booked even when scope is null or
        // MQTT is down.
        AlarmHelper.scheduleNext(context)
    }
}
