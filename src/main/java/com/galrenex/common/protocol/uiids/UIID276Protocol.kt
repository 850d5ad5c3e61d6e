/*
 * Adapts one device kind on top of UIID190Protocol, adding checks for electricity and tariff
 * support, weekly history fetches, tariff property flows, and activation. The two support checks
 * read cached status properties from DeviceStatusManager. A history fetch builds a nested request
 * map, sends it through OperatorUtil.sendRequestToDevice, and turns the reply into a typed
 * response by writing it to JSON with Gson and reading it back. The reply's integer samples are
 * then scaled down by 100. Activation and deactivation are passed to a CommonActiveDelegate.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.CommonActiveDelegate
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.delegate.PowerDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.SendRequestToDeviceApiResponse
import com.galrenex.common.utils.generateLast7Days
import com.google.common.reflect.TypeToken
import com.google.gson.Gson

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The same multiSwitchDelegate instance goes to the superclass and is also kept here, so
 * getToggleParams can use it directly.
 */
open class UIID276Protocol(
    electricityDelegate: ElectricityDelegate = ElectricityDelegate(),
    private val multiSwitchDelegate: MultiSwitchDelegate = MultiSwitchDelegate(1),
    powerDelegate: PowerDelegate = PowerDelegate()
): UIID190Protocol(electricityDelegate, multiSwitchDelegate, powerDelegate), ActiveFunction {

    /**
     * Both history fetches use this one Gson instance for their JSON round trip.
     */
    val gson = Gson()

    private val activeDelegate = CommonActiveDelegate()

    companion object {
        private const val TAG = "UIID276Protocol"
        private const val IS_SUPPORT_ELECTRIC = "isSupportElectric"
        private const val TARIFF_KEY = "tariff"
        private const val UNIT_KEY = "unit"
    }


    override fun getToggleParams(thingID: String): Map<String, Any> {
        return multiSwitchDelegate.getToggleParams(thingID)
    }

    /**
     * A missing property, or one that is not a Boolean, reads as false.
     */
    override fun isSupportElectric(thingID: String): Boolean {
        val property = DeviceStatusManager.getStatusProperty(thingID, IS_SUPPORT_ELECTRIC)
        return (property as? Boolean) ?: false
    }

    /**
     * Tariff counts as supported only when tariff.general.cost is a Number whose integer part is
     * above zero. For example, a cost of 0.5 truncates to 0 and gives false, and so does any
     * missing or non-map level.
     */
    override fun isSupportTariff(thingID: String): Boolean {
        val property = DeviceStatusManager.getStatusProperty(thingID, TARIFF_KEY)
        val tariff = property as? Map<*, *>
        val general = tariff?.get("general") as? Map<*, *>
        val costNumber = general?.get("cost") as? Number
        return costNumber?.let{ it.toInt() > 0 } ?: false
    }

    /**
     * The request range runs from the first to the last entry of generateLast7Days, and NO_SAVE_DB
     * is set to true.
     */
    private fun getWeekKwhParams(): Map<String, Any> {
        val last7Days = generateLast7Days("yyyy-MM-dd")
        return mapOf(
            "NO_SAVE_DB" to true,
            "history" to mapOf(
                "source" to "electricity",
                "type" to "week",
                "range" to mapOf(
                    "start" to last7Days.first(),
                    "end" to last7Days.last()
                )
            )
        )
    }

    /**
     * This matches getWeekKwhParams except that source is "tariff".
     */
    private fun getWeekTariffParams(): Map<String, Any> {
        val last7Days = generateLast7Days("yyyy-MM-dd")
        return mapOf(
            "NO_SAVE_DB" to true,
            "history" to mapOf(
                "source" to "tariff",
                "type" to "week",
                "range" to mapOf(
                    "start" to last7Days.first(),
                    "end" to last7Days.last()
                )
            )
        )
    }

    override suspend fun getKwhData(context: Context, thingID: String): Map<String, Any?>? {
        val param = getWeekKwhParams()

        val result = OperatorUtil.sendRequestToDevice(
            context,
            thingID,
            param
        )
        // The TypeToken keeps the generic argument HistoryConfig so Gson can build the nested
        // types.
        val itemType = object : TypeToken<SendRequestToDeviceApiResponse<HistoryConfig>>() {}.type
        // The device reply is serialized and parsed again so that whatever structure
        // sendRequestToDevice returns becomes a SendRequestToDeviceApiResponse.
        val jsonResponse = gson.toJson(result)
        val response = gson.fromJson<SendRequestToDeviceApiResponse<HistoryConfig>>(jsonResponse, itemType)
        Log.d(TAG, "getKwhData response: $response")
        // Any non-zero error code gives null before the config is read.
        if (response.error != 0) {
            return null
        }
        // A null config or an empty data list also gives null, so callers get either a non-empty
        // series or null.
        return response.config?.let { config ->
            val data = config.history.data
            if (data.isNotEmpty()) {
                val step = 100
                // Samples are whole hundredths, so a raw 1234 becomes 12.34.
                val floatData = data.map { it.toFloat() / step }
                mapOf(
                    "kwhDataType" to "week",
                    "data" to floatData
                )
            }
            else {
                null
            }
        }
    }

    override suspend fun getTariffData(context: Context, thingID: String): Map<String, Any>? {
        val param = getWeekTariffParams()

        val result = OperatorUtil.sendRequestToDevice(
            context,
            thingID,
            param
        )

        val itemType = object : TypeToken<SendRequestToDeviceApiResponse<HistoryConfig>>() {}.type
        val jsonResponse = gson.toJson(result)
        val response = gson.fromJson<SendRequestToDeviceApiResponse<HistoryConfig>>(jsonResponse, itemType)
        Log.d(TAG, "getTariffData response: $response")
        if (response.error != 0) {
            return null
        }
        // The tariff series is handled just like the kWh series but tagged with tariffDataType.
        return response.config?.let { config ->
            val data = config.history.data
            if (data.isNotEmpty()) {
                val step = 100
                val floatData = data.map { it.toFloat() / step }
                mapOf(
                    "tariffDataType" to "week",
                    "data" to floatData
                )
            }
            else {
                null
            }
        }
    }

    /**
     * The device's current online status is passed in, and a flow of "-" stands in when
     * getPropertyFlow returns null.
     */
    override fun getTariffUnitFlow(thingID: String): Flow<*> {
        return getPropertyFlow(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
            thingID,
            UNIT_KEY
        ) ?: flowOf("-")
    }


    /**
     * Online is passed whatever the device's actual status, and a null from getPropertyFlow is
     * returned unchanged.
     */
    override fun getTariffFlow(thingID: String): Flow<*>? {
        return getPropertyFlow(DeviceStatusManager.OnlineStatus.Online, thingID, TARIFF_KEY)
    }

    override fun activeDevice(thingID: String, context: Context) {
        activeDelegate.activeDevice(thingID, context)
    }

    override fun deactiveDevice(thingID: String) {
        activeDelegate.deactiveDevice(thingID)
    }

    /**
     * Gson fills this from the reply's history object, and data holds the raw integer samples.
     */
    data class HistoryData(
        val source: String,
        val type: String,
        val data: List<Int>
    )

    /**
     * The single history field matches the "history" key of the config in the reply.
     */
    data class HistoryConfig(
        val history: HistoryData
    )
}
