package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context

/**
 * Turns one history record's params into a single display line; which implementation is used
 * depends on the device UIID.
 */
interface DeviceHistoryListDescriptionConfig {
    /**
     * Generate a history description based on the parameters and device ID
     * @param context Context used to load string resources
     * @param params Request parameter mapping
     * @param deviceId Device ID
     * @return The corresponding description text
     */
    suspend fun generateDescription(
        context: Context,
        params: Map<*, *> , 
        deviceId: String
    ): String

    companion object {
        fun getConfig(uiid: Int): DeviceHistoryListDescriptionConfig?{
            // This table is separate from the filter table, so adding a UIID to one does not add
            // it to the other; for example 102, 154 and 155 appear only here.
            return when (uiid) {
                7001,1770,7057
                ,7033, 7014, 7017 ->  TempHumidityConfig

                102 ->  SwitchDeviceConfig
                
                155 ->  PresenceSensorConfig
                154 ->  SwitchDeviceConfig
                
                // Multi-channel device
                174, 177 -> MultiChannelDeviceConfig
                
                // Motion sensor
                2026,7002 -> MotionSensorDescriptionConfig
                
                // Contact sensors
                3026,7003 -> DoorWindowSensorConfig
                
                // WaterSensor
                4026, 7019 -> WaterSensorDescriptionConfig
                
                // Smoke Sensor
                5026 -> SmokeSensorDescriptionConfig
                
                // Smoke alarm sensor
                7044 -> SmokeAlarmSensorDescriptionConfig
                
                // Wireless Button
                7039,1001,1000
                ,1003,1004,1002
                ,1005,1006,7000 -> WirelessButtonConfig
                // Human presence sensor
                 7051,7055,7016 -> HumanSensorConfig
                else -> {
                    // With null, the caller has no device-specific text for this UIID.
                    null
                }
            }
        }
    }
}
