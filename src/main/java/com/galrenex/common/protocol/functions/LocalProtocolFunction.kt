package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.FaultState
import java.math.BigDecimal
import kotlinx.coroutines.flow.Flow

/**
 * A device whose values arrive raw with a separate scale config.
 */
interface LocalProtocolFunction {
    fun getTargetTemperatureFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Number>?

    fun getTargetTemperatureConfigFlow(thingID: String): Flow<ValueConfig?>?

    fun getCurrentTemperatureFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Number>?

    fun getCurrentTemperatureConfigFlow(thingID: String): Flow<ValueConfig?>?

    fun getHumidityFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Number>?

    fun getFaultStatusFlow(thingID: String): Flow<FaultState?>

    /**
     * Scaling lives here, not in the value flows, which emit raw numbers.
     */
    interface ValueConfig {
        // Turns a raw value from the matching flow into its scaled form; null gives no result.
        fun getScaledBigDecimal(value: Number): BigDecimal?

        fun getTimestamp(): Long?
    }
}
