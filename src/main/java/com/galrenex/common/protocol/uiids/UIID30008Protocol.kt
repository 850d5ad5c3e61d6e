/*
 * Builds display data for a card about a wireless switch's last trigger, read from the device
 * status entry under position_0. getCardInitShowInfo makes a one-time snapshot, while
 * getCardShowInfo maps a property flow into the same three-key shape: the position map, a fixed
 * type label and an HH:mm time. Both paths call getTrigTime, which reads the stored device status,
 * and then format that time with getHourAndMinuteFormat. getNotifyPushParams returns three
 * parameter maps, each holding one event code under the same key.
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

class UIID30008Protocol : BaseProtocol(), InfoShowCardFunction, LocalFunction {
    companion object {
        const val TAG = "UIID30008Protocol"
        const val PROTOCOL_KEY = "position_0"
        const val TRIG_TYPE = "wirelessSwitchType"
    }

    // trigTime may be reported either as a numeric string or as a number
    override fun getTrigTime(thingID: String): Long? {
        // A string that does not parse also fails the Number cast, so the result is null.
        return getDeviceStatus(thingID)?.let { showStatus ->
            (showStatus[PROTOCOL_KEY] as? Map<*, *>)?.let { positionInfoMap ->
                (positionInfoMap["trigTime"] as? String)?.toLongOrNull()?:(positionInfoMap["trigTime"] as? Number)?.toLong()
            }
        }
    }

    override fun getNotifyPushParams(): List<Map<String, Any>> {
        // Each map nests its event code under PROTOCOL_KEY, in the same shape as the status entry.
        val event3Params = mapOf<String, Any>(PROTOCOL_KEY to mapOf("event" to 3))
        val event4Params = mapOf<String, Any>(PROTOCOL_KEY to mapOf("event" to 4))
        val event6Params = mapOf<String, Any>(PROTOCOL_KEY to mapOf("event" to 6))
        return listOf(event3Params, event4Params, event6Params)
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        return getDeviceStatus(thingID)?.let { showStatus ->
            val positionInfo = showStatus[PROTOCOL_KEY] as? Map<*, *>
            Log.i(TAG, "positionInfoMap is $positionInfo")
            positionInfo?.let { positionInfoMap ->
                val trigTime = getTrigTime(thingID)
                // A missing trigger time gives an empty string, so the timeFormat key is always
                // present.
                val sdf = if (trigTime != null){
                    getHourAndMinuteFormat(trigTime)
                }else{
                    ""
                }
                mapOf(
                    PROTOCOL_KEY to positionInfoMap,
                    "type" to TRIG_TYPE,
                    "timeFormat" to sdf
                )
            }
        }
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?>? {
        return getPropertyFlow(onlineStatus, thingID, PROTOCOL_KEY)
            ?.map { positionInfoMap ->
                Log.i(TAG, "flow positionInfoMap is $positionInfoMap")
                if (positionInfoMap is Map<*, *>) {
                    // The time is read from the stored device status, not from the value the flow
                    // emitted.
                    val trigTime = getTrigTime(thingID)
                    val sdf = if (trigTime != null){
                        getHourAndMinuteFormat(trigTime)
                    }else{
                        ""
                    }
                    mapOf(PROTOCOL_KEY to positionInfoMap, "type" to TRIG_TYPE, "timeFormat" to sdf)
                } else {
                    // Values that are not maps are emitted as null, not filtered out.
                    null
                }
            }
    }

    fun getHourAndMinuteFormat(timeStamp:Long):String{
        val date = Date(timeStamp)
        // Date takes milliseconds and the formatter uses the default time zone, so 0 in a UTC zone
        // gives "00:00".
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)

    }
}
