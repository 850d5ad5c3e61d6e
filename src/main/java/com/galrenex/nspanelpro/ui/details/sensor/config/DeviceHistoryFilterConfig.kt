package com.galrenex.nspanelpro.ui.details.sensor.config

import com.galrenex.common.protocol.api.Histories

/**
 * Device history filtering configuration interface
 * Different device UIIDs can implement different filtering logic
 */
interface DeviceHistoryFilterConfig {
    
    /**
     * Filter device historical data
     * @param histories Raw list of historical data
     * @return List of historical data after filtering
     */
    fun filterHistories(histories: List<Histories>): List<Histories>
    
    companion object {
        const val TAG = "DeviceHistoryFilterConfig"
        
        /**
         * Get the corresponding filter configuration based on the device UIID
         * @param uiid Device UIID
         * @return Matching filter configs, null if no special filtering rules are available
         */
        fun getConfig(uiid: Int): DeviceHistoryFilterConfig? {
            // Several UIIDs share one config object; a UIID missing here falls through to null,
            // and the caller gets no special filtering.
            return when (uiid) {
                7044 -> SmokeAlarmSensorConfig
                // 7019 and 4026 both map to WaterSensorConfig, so a change to that filter affects
                // both device types.
                7019 -> WaterSensorConfig
                // Multi-channel devices (UIID 174, 177)
                174, 177 -> MultiChannelDeviceFilterConfig
                
                // Motion sensor (UIID 2026)
                2026 -> MotionSensorConfig
                
                // Contact sensor (UIID 3026)
                3026 -> DoorSensorConfig
                
                // Water sensor (UIID 4026)
                4026 -> WaterSensorConfig
                
                // Smoke sensor (UIID 5026)
                5026 -> SmokeSensorConfig
                
                // Wireless sensor (UIID 7000)
                7000 -> WirelessSensorConfig
                
                // 7039 is grouped with the wireless sensor UIIDs and shares their filter.
                7039 -> WirelessSensorConfig
                
                7003 -> DoorSensorConfig // Contact sensor (UIID 7003)
                7002 -> MotionSensorConfig // Motion sensor (UIID 7002)
                
                // UIID 1000-1006 Wireless sensor range
                1000,
                1001,
                1002,
                1003,
                1004,
                1005,
                1006 -> WirelessSensorConfig
                
                else -> null
            }
        }
        
        /**
         * Get default configuration (only cached historical data from previous days is removed)
         * @return DefaultDayFilterConfig
         */
        fun getDefaultConfig(): DeviceHistoryFilterConfig {
            // Returns the shared singleton, so callers always get the same instance, and it keeps
            // only today's records.
            return DefaultDayFilterConfig
        }
    }
}
