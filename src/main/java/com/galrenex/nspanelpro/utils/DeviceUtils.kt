/*
 * Decides whether a device is this panel itself or is handled locally over Bluetooth, Zigbee,
 * Matter or as a child of this panel, and opens a device's detail screen. `isLocalDevice` ORs the
 * individual checks, stopping at the first true one. `startDeviceDetailActivity` resolves an
 * activity class name, fills an intent with the device's identifying fields and starts it with a
 * fade animation.
 */
package com.galrenex.nspanelpro.utils

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.zigbee.device.ZigbeeDeviceManager

object DeviceUtils {
    /**
     * True only when the id equals the one `StaticDataManager` reports for this panel.
     */
    fun isNSPPro(deviceid: String): Boolean {
       return StaticDataManager.getDeviceID()==deviceid
    }

    fun isLocalBleDevice(deviceid: String): Boolean {
        return BleRemoteDeviceRepository.isLocalBleRemoteDevice(deviceid)
    }

    fun isLocalZigbeeDevice(deviceid: String): Boolean {
       return ZigbeeDeviceManager.isLocalZigbeeDevice(deviceid)
    }

    fun isLocalOpenAPIDevice(deviceid: String): Boolean {
        return false
    }

    /**
     * Local Matter when both node and fabric ids are set, or when the cached status map contains a
     * `subDeviceEndpointValue` key; a missing status makes the second test false.
     */
    fun isLocalMatterDevice(device: DeviceEntity): Boolean {
        return (device.matterNodeId != null && device.matterFabricId != null) ||
                DeviceStatusManager.getDeviceStatus(device.deviceId)?.status?.get("subDeviceEndpointValue") != null
    }

    /**
     * The last clause treats devices whose `parentid` is this panel's id as local.
     */
    fun isLocalDevice(device: DeviceEntity): Boolean {
        return isLocalBleDevice(device.deviceId) ||
                isLocalZigbeeDevice(device.deviceId) ||
                isLocalMatterDevice(device) ||
                isLocalOpenAPIDevice(device.deviceId) ||
                device.parentid == StaticDataManager.getDeviceID()
    }
    /**
     * `duration` defaults to -1 and is passed through unchanged as an intent extra.
     */
    fun startDeviceDetailActivity(
        context: Context,
        device: DeviceEntity,
        targetClass: String? = null,
        duration: Long = -1
    ){
        // An explicit `targetClass` overrides the `uiId` mapping; if neither gives a name, nothing
        // is launched or logged.
        val targetClass = targetClass ?: UIIDConfig.getActivityClass(device.uiId)?.name
        if (targetClass != null) {
            Log.d("DeviceCardUtils", "launchDetailActivity device: $device")
            try {
                val intent = Intent(context, Class.forName(targetClass)).apply {
                    // Starting from a non-Activity context needs `FLAG_ACTIVITY_NEW_TASK`; the
                    // assignment replaces any other flags.
                    if (context !is Activity || isAppInBackground(context)) {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    putExtra("uiId", device.uiId)
                    putExtra("deviceId", device.deviceId)
                    putExtra("familyId", device.familyId)
                    putExtra("familyName", device.familyName)
                    putExtra("deviceName", device.name)
                    putExtra("duration", duration)
                }
                context.startActivity(
                    intent,
                    ActivityOptions.makeCustomAnimation(
                        context,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    ).toBundle()
                )
            } catch (e: Exception) {
                // A class name that cannot be loaded, or a failed start, is only logged here.
                Log.e("DeviceCardUtils", "startDeviceDetailActivity error: $e")
            }
        }
    }

}
