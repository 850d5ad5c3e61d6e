/*
 * Supplies a device's energy readings: a one-shot request for hundred-day kWh data, plus streams
 * of its day and month kWh properties, all keyed by the thing ID. getKwh builds its request with
 * getKWhParams and then unwraps the config map from the reply. The flows go through the inherited
 * getPropertyFlow and ignore the online status.
 */
package com.galrenex.common.protocol.delegate

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.utils.OperatorUtil
import kotlinx.coroutines.flow.Flow

class ElectricityDelegate : BaseDelegate(), ElectricityFunction {

    companion object {
        const val GET_KEY = "hundredDaysKwh"
        const val KEY = "hundredDaysKwhData"
        const val DATA_SLICE_COUNT = 6
    }

    override suspend fun getKwh(context: Context, thingID: String): Map<String, String>? {
        val kWhParams = getKWhParams()
        val res = OperatorUtil.sendRequestToDevice(context, thingID, kWhParams) as Map<*, *>
        // A reply without a map under "config" yields null, so callers get no kwhData entry at
        // all.
        val config = res["config"] as? Map<*, *> ?: return null
        @Suppress("UNCHECKED_CAST")
        return mapOf("kwhData" to config[KEY]) as Map<String, String>
    }

    /**
     * Yields {"hundredDaysKwh" to "get"}, the request body getKwh sends.
     */
    fun getKWhParams(): Map<String, String> {
        return mapOf(GET_KEY to "get")
    }

    override fun getDayKwhFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        return getPropertyFlow(thingID, "dayKwh")
    }

    override fun getMonthKwhFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        return getPropertyFlow(thingID, "monthKwh")
    }

    /**
     * The model is ignored, so every product gets 6 slices.
     */
    override fun getDataSliceCount(productModel: String?): Int {
        return DATA_SLICE_COUNT
    }
}
