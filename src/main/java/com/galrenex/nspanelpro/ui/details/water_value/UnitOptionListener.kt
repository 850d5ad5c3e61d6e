/*
 * Handles a unit choice on the water-value screen by mapping the option key to a VolumeUnit and
 * showing it on the unit row, then, in a coroutine tied to the activity lifecycle, passing the
 * matching protocol parameters to DeviceStatusManager and on to the device.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.nspanelpro.ui.details.common.OnOptionSelectedListener
import com.galrenex.nspanelpro.utils.DeviceUtils
import kotlinx.coroutines.launch

class UnitOptionListener(private val activity: SmartWaterValue7048Activity) : OnOptionSelectedListener {

    override fun onOptionSelected(key: Int) {
        Log.d("SmartWaterValue7048Activity", "onOptionSelected: $key")
        // Keys 0 and 1 pick L and GAL; every other key, negatives included, falls through to
        // IM_GAL.
        activity.volumeUnit = when (key) {
            0 -> VolumeUnit.L
            1 -> VolumeUnit.GAL
            else -> VolumeUnit.IM_GAL
        }
        activity.binding.touchableUnit.setRightDesc(with(activity) { volumeUnit.toDisplayString() })
        activity.lifecycleScope.launch {
            val deviceId = activity.deviceId
            // A device with no status yet counts as offline, so the update below keeps whatever
            // online flag was already known.
            val currentStatus = DeviceStatusManager.getDeviceStatus(deviceId)?.isOnline ?: false
            DeviceStatusManager.updateDeviceStatus(deviceId, currentStatus, (activity.protocol as IrrigationFunction).getVolumeUnitParams(key))
            val params = (activity.protocol as IrrigationFunction).getVolumeUnitParams(key)
                ?: emptyMap<String, Any?>()
            // A local Zigbee device gets the params over the websocket and skips the error-handled
            // path unless its protocol reports imperial gallons; a protocol that is not an
            // IrrigationFunction also takes the websocket route.
            if (DeviceUtils.isLocalZigbeeDevice(deviceId)) {
                val localDevice = activity.protocol as? IrrigationFunction
                if(localDevice?.isImperialGal(deviceId) != true){
                    ServiceManager.webSocketService?.reportDeviceMessage(
                        deviceId,
                        IWebSocketService.ReportType.Update,
                        params
                    )
                    return@launch
                }
            }
            activity.changeDeviceStatusWithErrorHandle(
                activity, deviceId, params
            )
        }

    }

}
