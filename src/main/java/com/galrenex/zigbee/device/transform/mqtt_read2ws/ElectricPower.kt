/*
 * Fills the maintenanceTimeInfo websocket field for an electric-power read, either from the
 * reminder status carried in the MQTT message or, when that status is absent, from the device's
 * cached status property.
 */
package com.galrenex.zigbee.device.transform.mqtt_read2ws

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transformElectricPowerRead(
    subDevice: SubDevice,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    Log.d("TAG", "transformElectricPowerRead updateStatus: $updateStatus")
    (updateStatus.message["maintenanceReminderStatus"] as? Map<*, *>)?.let {
        val params = mutableMapOf<String, Any>()

       ( it["accumulatedTime"] as? Number)?.let { accumulateTime ->
            params["accumulateTime"] = accumulateTime.toLong() / 60

        }
        (it["remainingTime"] as? Number)?.let { remainTime ->
            params["remainTime"] = remainTime.toLong() / 60
        }

        // A reminder map holding neither number leaves websocketParams untouched, because the
        // cached fallback runs only when the map itself is missing.
        if (params.isNotEmpty()){
            websocketParams["maintenanceTimeInfo"] =  params
        }
    } ?: kotlin.run {
        // No reminder status in the message: fall back to the cached device status
        val statusProperty = getMaintenanceTimeInfo(subDevice)
        // An empty string is written when no cached map exists.
        websocketParams["maintenanceTimeInfo"] = statusProperty ?: ""
        Log.d("TAG", "transformElectricPowerRead getMaintenanceTimeInfo: $statusProperty")
    }

}

fun getMaintenanceTimeInfo(subDevice: SubDevice) : Map<*, *>? {
    val statusProperty = DeviceStatusManager.getStatusProperty(
        subDevice.deviceid,
        "maintenanceTimeInfo",
    )
   return statusProperty as? Map<*, *>
}
