package com.galrenex.common.protocol.functions

import kotlinx.coroutines.flow.Flow

/**
 * Unlike the humidity flow of LocalProtocolFunction, this takes no online status.
 */
interface HumidityFunction {
    /**
     * (supported, humidity) of the device, or null while no reading is known.
     */
    fun getHumidityFlow(thingID: String): Flow<Pair<Boolean, Float>?>
}
