package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.utils.DateTimeUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Builds card display maps and push-filter parameters from a device's alarmType and triggerTime
 * status fields, using status lookups and property flows supplied by BaseProtocol.
 */
class UIID7056Protocol : BaseProtocol(), InfoShowCardFunction, LocalFunction, FilterKeyFunction {
    companion object {
        const val TAG = "UIID7056Protocol"

        const val ALARM_TYPE = "alarmType"

        const val TRIG_TYPE = "siren"

        const val TRIG_TIME = "triggerTime"

        const val SPLIT = "split"
    }

    /**
     * The first two maps match the alarmType values "manual" and "scene". The third only carries
     * the SPLIT key, which getTrigTime(thingID, triggerParams) checks by presence and not by
     * value.
     */
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return listOf(
            mapOf(ALARM_TYPE to "manual"),
            mapOf(ALARM_TYPE to "scene"),
            mapOf(SPLIT to 1)
        )
    }

    override fun getTrigTime(thingID: String): Any? {
        return getDeviceStatus(thingID)?.get(TRIG_TIME)
    }

    /**
     * If the params contain SPLIT, with any value, the current wall-clock millis are returned
     * instead of the stored triggerTime. Otherwise the stored triggerTime is returned, or null
     * when there is no status.
     */
    override fun getTrigTime(thingID: String, triggerParams: Map<String, Any>?): Any? {
        val deviceStatus = getDeviceStatus(thingID)
        return if (triggerParams?.containsKey(SPLIT) == true)
            System.currentTimeMillis()
        else deviceStatus?.get(TRIG_TIME)
    }

    /**
     * Only the exact string "none" counts as normal; any other value, including a non-string, is
     * an exception.
     */
    override fun isException(statusValue: Any): Boolean {
        return statusValue != "none"
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val deviceStatus = getDeviceStatus(thingID) ?: return null
        // A missing alarmType defaults to "none", so the card shows as non-exceptional. A missing
        // or non-numeric triggerTime drops the whole card.
        val alarmType = deviceStatus[ALARM_TYPE] ?: "none"
        val trigTime = deviceStatus[TRIG_TIME] as? Number ?: return null
        return mapOf(
            ALARM_TYPE to alarmType,
            "trigTime" to trigTime,
            "type" to TRIG_TYPE,
            "timeFormat" to DateTimeUtil.getHourAndMinuteFormat(trigTime.toLong()),
            "isException" to isException(alarmType),
        )
    }

    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<*, *>?> {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, ALARM_TYPE),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map {
            val alarmType = it.first
            val trigTime = it.second
            Log.i(TAG, "combineFlows(): $ALARM_TYPE: $alarmType, trigTime: $trigTime")
            // Unlike getCardInitShowInfo, there is no "none" default here, so a non-string
            // alarmType yields null. Any Number is accepted as trigTime and truncated by toLong(),
            // e.g. 1.5E12 becomes 1500000000000.
            return@map if (alarmType is String && trigTime is Number) mapOf(
                ALARM_TYPE to alarmType,
                "trigTime" to trigTime,
                "type" to TRIG_TYPE,
                "timeFormat" to DateTimeUtil.getHourAndMinuteFormat(trigTime.toLong()),
                "isException" to isException(alarmType),
            ) else null
        }
    }

    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any?> {
        // Only keyList's keys matter; its values are ignored. An empty keyList gives an empty map,
        // and keys absent from deviceStatus are not added.
        val keys = keyList.keys
        val filteredMap = mutableMapOf<String, Any?>()
        for ((key, value) in deviceStatus) {
            if (keys.contains(key))
                filteredMap[key] = value
        }
        return filteredMap
    }

    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        // The device name is prefixed only when from is "notification", e.g. name "Hall" and des
        // "alarm" give "Hall alarm".
        return if (from == "notification") "${device.name} $des" else des
    }
}
