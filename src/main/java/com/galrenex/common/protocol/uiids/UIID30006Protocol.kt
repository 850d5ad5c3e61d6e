/*
 * Describes a sensor protocol whose card shows a boolean state, its trigger time and an HH:mm form
 * of that time. getCardInitShowInfo builds the first card map from stored device status.
 * getCardShowInfo combines the live state and time property flows and hands them to
 * CardShowInfoFlow, which builds the same map shape through getHourAndMinuteFormat and
 * isException.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * 传感-门磁 UIID30006
 */
class UIID30006Protocol :
    BaseProtocol(),
    InfoShowCardFunction,
    LocalFunction {

    /**
     * Push notifications are registered for both state values, true and false.
     */
    override fun getNotifyPushParams(): List<Map<String, Any>> = listOf(
        mapOf(STATE_VALUE to true),
        mapOf(STATE_VALUE to false)
    )

    override fun getTrigTime(thingID: String): String? {
        getDeviceStatus(thingID)?.let { deviceStatus ->
            deviceStatus[TRIG_TIME]?.let { trigTime ->
                return trigTime as? String
            }
        }
        return null
    }

    override fun isException(statusValue: Any): Boolean {
        // Only an explicit false counts as an exception; true or any non-Boolean value does not.
        return statusValue == false
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        getDeviceStatus(thingID)?.let { deviceStatus ->
            val stateValue = deviceStatus[STATE_VALUE] == true
            val trigTime = deviceStatus[TRIG_TIME] as? String
            // No map is returned unless the stored time is a String; a missing status also gives
            // null.
            if (trigTime != null) {
                return mapOf(
                    STATE_VALUE to stateValue,
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "timeFormat" to getHourAndMinuteFormat(trigTime.toLong()),
                    "isException" to isException(stateValue)
                )
            }
        }
        return null
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?> {
        val flow = combineFlows(
            getPropertyFlow(onlineStatus, thingID, STATE_VALUE),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        )
        return CardShowInfoFlow(flow, this)
    }

    internal fun getHourAndMinuteFormat(timeStamp: Long): String {
        // The time is taken as epoch milliseconds and shown in the default time zone. For example,
        // 3600000 gives "01:00" when that zone is UTC.
        val date = Date(timeStamp)
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(date)
    }

    companion object {
        const val TAG = "UIID30006Protocol"
        const val STATE_VALUE = "stateValue"    // 状态值
        const val TRIG_TIME = "trigTime"        // 状态改变的触发时间。
        const val TRIG_TYPE = "doorMagnet"      // 触发功能类型，表示是门磁触发事件。
    }
}
