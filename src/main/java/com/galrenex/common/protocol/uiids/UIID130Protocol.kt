/*
 * Exposes switch control and electricity readings for a multi-channel device by forwarding every
 * call to one of two delegates. Switch calls go to a MultiSwitchDelegate built with the
 * constructor's size, which defaults to 4. Electricity calls go to a private delegate that queries
 * the WebSocket service once per kWh key and merges the replies.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.service_manager.ServiceManager

class UIID130Protocol(val size: Int = 4) : BaseProtocol(), MultiSwitchFunction, ElectricityFunction{

    companion object {
        private val TAG = "UIID130Protocol"
    }

    /**
     * Built eagerly with size, so switch counts and per-channel parameters follow the constructor
     * argument.
     */
    private val switchDelegate = MultiSwitchDelegate(size)
    /**
     * Created only on the first electricity call, so instances used just for switching never build
     * it.
     */
    private val electricityDelegate by lazy {
        UID130ElectricityDelegate()
    }

    // --- MultiSwitchFunction Implementation ---
    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ) = switchDelegate.getSwitchFlow(onlineStatus, thingID)

    override fun getToggleParams(thingID: String) = switchDelegate.getToggleParams(thingID)

    override fun getSwitchCount(thingID: String?) = switchDelegate.getSwitchCount(thingID)

    override fun getChannelToggleParams(
        thingID: String,
        outlet: Int
    ) = switchDelegate.getChannelToggleParams(thingID, outlet)

    // --- ElectricityFunction Implementation ---
    override fun getDataSliceCount(productModel: String?) =
        electricityDelegate.getDataSliceCount()

    /**
     * Only thingID reaches the delegate; the context argument is not used.
     */
    override suspend fun getKwh(
        context: Context,
        thingID: String
    ) = electricityDelegate.getKwh(thingID)

    // --- DELEGATE CLASS DEFINITION ---
    /**
     * Dedicated delegate for electricity monitoring for the 130 device variant.
     */
    private class UID130ElectricityDelegate {

        companion object {
            private val KWH_KEYS = listOf(
                "getKwh_00",
                "getKwh_01",
                "getKwh_02",
                "getKwh_03"
            )
            private const val DATA_SLICE_COUNT = 4 // Number of data slices
        }

        // Sends one request per entry in KWH_KEYS, in list order, and merges the entries of each
        // reply's "config" map into one map of strings.
        suspend fun getKwh(thingID: String): Map<String, String>? {
            val response = mutableMapOf<String, String>()
            try {
                KWH_KEYS.forEach { key ->
                    try {
                        Log.d(TAG, "Fetching kWh data for key: $key")
                        ServiceManager.webSocketService?.sendRelationalRequest(thingID,
                            mapOf(key to 2) as Map<String, String>)?.also {
                            (it["config"] as? Map<*, *>)?.forEach { (k, v) ->
                                if (k != null) {
                                    // Null values become empty strings. If two replies carry the
                                    // same key, the later one wins: getKwh_01's value replaces
                                    // getKwh_00's.
                                    response[k.toString()] = v?.toString() ?: ""
                                }
                            }
                        }?:run {
                            // A missing service skips only this key. If it is missing for all four
                            // keys, nothing is collected and the method returns null.
                            Log.w(TAG, "WebSocket service unavailable for key: $key")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error fetching kWh data for key: $key", e)
                    }
                }
                // Returns null rather than an empty map when no reply added any entry.
                return response.ifEmpty{
                    null
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get kWh data for device: $thingID", e)
            }
            return null
        }

        /**
         * Generates the parameter map for fetching accumulated electricity data from a single channel/outlet.
         * @param payload Parameters map containing the key of the data slice to request.
         * @return A Map ready to be used for sending a command.
         */
        fun getKWhParams(payload: Map<String, String>?): Map<String, Int> {
            return payload?.get("key")?.let { key ->
                mapOf(key to 2)
            } ?: emptyMap()
        }

        /**
         * Returns the number of time-based data slices available.
         */
        fun getDataSliceCount(): Int {
            // A fixed 4, equal to the number of KWH_KEYS; the productModel argument is never
            // consulted.
            return DATA_SLICE_COUNT
        }
    }
}
