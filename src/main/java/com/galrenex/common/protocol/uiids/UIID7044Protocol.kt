/*
 * Maps a smoke detector's status keys onto device card display, alarm state, push subscriptions
 * and scene trigger checks. Card info comes from buildCardInfo, fed either by one status snapshot
 * in getCardInitShowInfo or by five combined property flows in getCardShowInfo. That flow diffs
 * each emission against previousState and passes unchanged fields as null. Scene range and
 * condition recording go to a SceneRangeValueDelegate held by this instance. Trigger matching and
 * change detection compare the integer smoke and smokeAlarm values directly.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.DeviceCardAlarmFunction
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class UIID7044Protocol: BaseProtocol(),InfoShowCardFunction, LocalFunction,SceneRangeValueFunction,FilterKeyFunction,LocalSceneFunction,
    DeviceCardAlarmFunction {

    companion object {
        const val SMOKE = "smoke"
        const val SMOKE_ALARM = "smokeAlarm"
        const val SMOKE_VALUE = "smokeValue"
        const val SMOKE_UNIT = "smokeUnit"
        const val TRIG_TIME = "trigTime"
        /**
         * Not a status key; it is only written as the card's "type" value.
         */
        const val TRIG_TYPE = "message"
        const val TAG = "UIID7044Protocol"
    }

    val sceneDelegate = SceneRangeValueDelegate()

    /**
     * A status value that is not a Boolean makes this cast throw ClassCastException.
     */
    override fun isException(statusValue: Any) = statusValue as Boolean

    override fun getCardAlarmState(triggerParams: Map<String, Any>): Boolean? {
        Log.d("UIID7044Alarm", "getCardAlarmState")
        // A missing or non-numeric value, or any integer other than 0 or 1, gives null. toInt
        // truncates, so 1.7 counts as 1 and gives true.
        val v = (triggerParams[SMOKE_ALARM] as? Number)?.toInt()
        return when {
            v == 1 -> true
            v == 0 -> false
            else -> null
        }
    }

    override fun getCancelAlarmParams(): Map<String, Any> {
        Log.d("UIID7044Alarm", "getCancelAlarmParams")
        return mapOf("cancelAlarm" to true)
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        Log.d("UIID7044Alarm", "getCardInitShowInfo")
        // With no status snapshot for thingID there is no initial card.
        val deviceStatus = getDeviceStatus(thingID) ?: return null
        return buildCardInfo(
            deviceStatus[SMOKE],
            deviceStatus[SMOKE_ALARM],
            deviceStatus[TRIG_TIME],
            deviceStatus[SMOKE_VALUE],
            deviceStatus[SMOKE_UNIT]
        )
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?>? {
        // If any one of the five property flows is unavailable, the whole card flow is null.
        val smoke = getPropertyFlow(onlineStatus, thingID, SMOKE) ?: return null
        val alarm = getPropertyFlow(onlineStatus, thingID, SMOKE_ALARM) ?: return null
        val trigTime = getPropertyFlow(onlineStatus, thingID, TRIG_TIME) ?: return null
        val smokeValue = getPropertyFlow(onlineStatus, thingID, SMOKE_VALUE) ?: return null
        val smokeUnit = getPropertyFlow(onlineStatus, thingID, SMOKE_UNIT) ?: return null

        // combine waits until every flow has emitted once, then re-emits when any of them changes.
        return combine(smoke, alarm, trigTime, smokeValue, smokeUnit) { s, a, t, sv, su ->
            SmokeCardState(s, a, t, sv, su)
        }.map { state ->
            val prev = previousState
            // Smoke is resent if it or smokeValue changed. For example, prev smoke 1 at 30 and new
            // smoke 1 at 45 sends smoke 1 again. On the first emission prev is null, so a null
            // smoke and a null smokeValue still count as unchanged.
            val changedSmokeValue = if (prev?.statusValue == state.statusValue && prev?.smokeValue == state.smokeValue) {
                // 状态和smokeValue没变化，统一返回null（不传数据）
                null
            } else {
                state.statusValue
            }
            val changedSmokeAlarm = if (prev?.smokeAlarm == state.smokeAlarm) {
                null
            } else {
                state.smokeAlarm
            }
            val changedSmokeVal = if (prev?.smokeValue == state.smokeValue) {
                null
            } else {
                state.smokeValue
            }
            // The baseline moves even when the built map below turns out null.
            previousState = state
            // When smoke, alarm and value are all unchanged, buildCardInfo returns null and the
            // flow emits null. Otherwise plus replaces isException with one computed from the full
            // state.
            buildCardInfo(
                changedSmokeValue,
                changedSmokeAlarm,
                state.trigTime,
                changedSmokeVal,
                state.smokeUnit
            )?.plus("isException" to ((state.statusValue as? Number)?.toInt() == 1 || (state.smokeAlarm as? Number)?.toInt() == 1))
        }
    }

    /**
     * One baseline per protocol instance, shared by every card flow this instance builds.
     */
    var previousState: SmokeCardState? = null

    fun buildCardInfo(
        smoke: Any?,
        alarm: Any?,
        trigTime: Any?,
        smokeValue: Any?,
        smokeUnit: Any?
    ): Map<String, Any>? {
        Log.d("UIID7044Alarm", "buildCardInfo")
        val smokeLevel = (smoke as? Number)?.toInt()
        val smokeVal = (smokeValue as? Number)?.toDouble()
        val alarmFlag = (alarm as? Number)?.toInt()
        // trigTime or a unit alone makes no card; at least one numeric field is needed.
        if (smokeLevel == null && smokeVal == null && alarmFlag == null) {
            return null
        }
        // A numeric time is truncated to Long before becoming text, e.g. 123.9 becomes "123".
        val triggerTime = when (trigTime) {
            is Number -> trigTime.toLong().toString()
            is String -> trigTime
            else -> null
        }
        // A blank unit is dropped, the same as a missing one.
        val unit = smokeUnit?.toString()?.takeIf { it.isNotBlank() }
        val cardInfo = buildMap<String, Any> {
            smokeLevel?.let { put(SMOKE, it) }
            alarmFlag?.let { put(SMOKE_ALARM, it) }
            smokeVal?.let { put(SMOKE_VALUE, it) }
            unit?.let { put(SMOKE_UNIT, it) }
            triggerTime?.let { put(TRIG_TIME, it) }
            put("type", TRIG_TYPE)
            // An omitted field counts as not 1. getCardShowInfo omits unchanged fields, so it sets
            // isException again from the full state.
            put("isException", smokeLevel == 1 || alarmFlag == 1)
        }
        return cardInfo
    }

    override fun getNotifyPushParams(): List<Map<String, Any>> {
        // One parameter map per value of smoke and of smokeAlarm, four in all.
        return listOf(
            mapOf(SMOKE to 1),
            mapOf(SMOKE to 0),
            mapOf(SMOKE_ALARM to 1),
            mapOf(SMOKE_ALARM to 0)
        )
    }

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun customCheckDeviceTriggerConditions(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean? {
        // smoke wins if both keys are present. A non-numeric target against a missing current
        // value compares null to null and counts as a match.
        return when {
            triggerParams.containsKey(SMOKE) -> {
                val targetSmoke = (triggerParams[SMOKE] as? Number)?.toInt()
                val currentSmoke = (newStatus[SMOKE] as? Number)?.toInt()
                targetSmoke == currentSmoke
            }
            triggerParams.containsKey(SMOKE_ALARM) -> {
                val targetAlarm = (triggerParams[SMOKE_ALARM] as? Number)?.toInt()
                val currentAlarm = (newStatus[SMOKE_ALARM] as? Number)?.toInt()
                targetAlarm == currentAlarm
            }
            else -> null
        }
    }

    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        return when (key) {
            // A smoke change is judged by trigTime or smokeValue, not smoke itself. For example,
            // smoke staying 1 while smokeValue goes from 30 to 45 counts as changed. A null
            // oldStatus makes both old values null.
            SMOKE -> {
                val oldTrigTime = oldStatus?.get(TRIG_TIME)
                val newTrigTime = newStatus[TRIG_TIME]
                val oldSmokeValue = (oldStatus?.get(SMOKE_VALUE) as? Number)?.toDouble()
                val newSmokeValue = (newStatus[SMOKE_VALUE] as? Number)?.toDouble()

                // trigTime和smokeValue中任意一个发生变化，smoke属性才发生变化
                oldTrigTime != newTrigTime || oldSmokeValue != newSmokeValue
            }
            SMOKE_ALARM -> {
                // Integer comparison, so 1 and 1.0 count as the same alarm state.
                val oldAlarm = (oldStatus?.get(SMOKE_ALARM) as? Number)?.toInt()
                val newAlarm = (newStatus[SMOKE_ALARM] as? Number)?.toInt()
                oldAlarm != newAlarm
            }
            else -> oldStatus?.get(key) != newStatus[key]
        }
    }

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any?> {
        // Trigger keys are copied first, so status values added below overwrite any same-named
        // trigger entries.
        val tempMap = mutableMapOf<String, Any?>()
        tempMap.putAll(keyList)
        Log.d("getFilterKeyDeviceStatus", "本次触发条件keyList:$keyList deviceStatus:$deviceStatus")
        // smoke为1时，将传感器状态的smokeValue和smokeUnit一起传下去
        if (keyList.containsKey(SMOKE)) {
            val smokeValue = (keyList[SMOKE] as? Number)?.toInt()
            // Only a smoke trigger of 1 carries the reading; a smoke trigger of 0 passes no value
            // or unit.
            if (smokeValue == 1) {
                // 报警，需要上报烟雾值
                deviceStatus[SMOKE_VALUE]?.let { tempMap[SMOKE_VALUE] = it }
                deviceStatus[SMOKE_UNIT]?.let { tempMap[SMOKE_UNIT] = it }
            }
        }
        // trigTime is copied for every trigger whenever the status has one.
        deviceStatus[TRIG_TIME]?.let { tempMap[TRIG_TIME] = it }
        return tempMap
    }

    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        // Only the "notification" source gets the device name and a space in front.
        return if (from == "notification") {
            device.name + " " + des
        } else des
    }
}
