/*
 * Builds card display data from two device properties, occupancy and trigger time, either once
 * from the stored device status or as a live stream. Both paths need occupancy to be a number and
 * the trigger time to be a string of epoch milliseconds, and give null otherwise. The time is
 * formatted as local hours and minutes. Only the live stream adds the isException flag.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID30007Protocol : BaseProtocol(), InfoShowCardFunction, LocalFunction {

    /**
     * Returns null when there is no status or either field has the wrong type. A trigTime that is
     * not a decimal number makes toLong() throw rather than return null.
     */
    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val status = getDeviceStatus(thingID)
        status?.let {
            val occupancy = it[OCCUPANCY] as? Number
            val trigTime = it[TRIG_TIME] as? String
            if (trigTime != null && occupancy != null) {
                return mapOf(
                    OCCUPANCY to occupancy,
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "timeFormat" to getHourAndMinuteFormat(trigTime.toLong())
                )
            }
            return null
        }
        return null
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?> {
        // Each emission pairs the latest occupancy (first) with the latest trigTime (second). For
        // example, (1, "1700000000000") yields a map with isException true.
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, OCCUPANCY),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map {
            Log.i(TAG, "combineFlows(): occupancy: ${it.first}, trigTime: ${it.second}")
            if (it.first is Number && it.second is String) {
                mapOf(
                    OCCUPANCY to it.first as Number,
                    TRIG_TIME to it.second as String,
                    "type" to TRIG_TYPE,
                    "timeFormat" to getHourAndMinuteFormat((it.second as String).toLong()),
                    "isException" to isException((it.first as Number).toInt())
                )
            } else {
                null
            }
        }
    }

    override fun getTrigTime(thingID: String): String? = getDeviceStatus(thingID)?.get(TRIG_TIME) as? String

    /**
     * This is equality with the Int 1, so a Long 1L or a Double 1.0 passed in directly gives
     * false.
     */
    override fun isException(statusValue: Any): Boolean = statusValue == 1

    /**
     * A new formatter is built on every call. It uses the default time zone and locale, so the
     * same timestamp can show different times on different devices.
     */
    private fun getHourAndMinuteFormat(timeStamp: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeStamp))

    /**
     * Returns one parameter map for each occupancy value, 1 first and then 0.
     */
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return listOf(mapOf(OCCUPANCY to 1), mapOf(OCCUPANCY to 0))
    }

    companion object {
        const val TAG = "UIID30007Protocol"
        const val OCCUPANCY = "occupancy"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "occupancyType"
    }
}
