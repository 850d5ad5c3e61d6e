/*
 * Turns one device type's status map into card data, scene-trigger decisions and notification
 * text. Card data comes either once from cached status or as a live flow of four properties, and
 * both paths end in buildCardInfo, so the map has the same shape either way. Range checks for
 * scenes are passed to a SceneRangeValueDelegate. The trigger and change checks handle the co and
 * coValue keys themselves, comparing them as Int and Double so that mixed numeric types count as
 * equal.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class UIID7037Protocol : BaseProtocol() ,
    InfoShowCardFunction,
    LocalFunction,
    FilterKeyFunction,
    SceneRangeValueFunction,
    LocalSceneFunction{

    val sceneDelegate = SceneRangeValueDelegate()


    /**
     * Truncates through toInt, so a status of 1.5 also counts as an exception, while a non-number
     * never does.
     */
    override fun isException(statusValue: Any): Boolean {
        return (statusValue as? Number)?.toInt() == 1
    }

    companion object {
        const val TAG = "UIID7037Protocol"
        const val CO = "co"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"
        const val CO_VALUE = "coValue"
        const val CO_UNIT = "coUnit"
    }


    /**
     * Returns null when no cached status exists for the thing.
     */
    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val deviceStatus = getDeviceStatus(thingID) ?: return null
        return buildCardInfo(
            statusValue = deviceStatus[CO],
            trigTime = deviceStatus[TRIG_TIME],
            coValue = deviceStatus[CO_VALUE],
            coUnit = deviceStatus[CO_UNIT],
        )
    }


    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?>? {

        // Returns null as soon as any one of the four property flows is missing. combine emits
        // only after every flow has produced a value, and then again on each later change.
        val flowStatus = getPropertyFlow(onlineStatus, thingID, CO) ?: return null
        val flowTrigTime = getPropertyFlow(onlineStatus, thingID, TRIG_TIME) ?: return null
        val flowCoValue = getPropertyFlow(onlineStatus, thingID, CO_VALUE) ?: return null
        val flowCoUnit = getPropertyFlow(onlineStatus, thingID, CO_UNIT) ?: return null
        return combine(flowStatus, flowTrigTime, flowCoValue, flowCoUnit) { statusValue, trigTime, coValue, coUnit ->
            Log.d(TAG, "statusValue=$statusValue, trigTime=$trigTime, coValue=$coValue, coUnit=$coUnit")
            buildCardInfo(statusValue, trigTime, coValue, coUnit)
        }
    }

    /**
     * Returns null only when neither co nor coValue is numeric. For example, status 1.0 with no
     * coValue gives {co=1, type=message, isException=true}.
     */
    private fun buildCardInfo(statusValue: Any?, trigTime: Any?, coValue: Any?, coUnit: Any?): Map<String, Any?>? {
            val statusInt = (statusValue as? Number)?.toInt()
            val coVal = (coValue as? Number)?.toDouble()
            if (statusInt == null && coVal == null) return null
            // A numeric time such as 1.7E12 is turned into a Long and then into its whole-number
            // string.
            val trigTimeStr = when (trigTime) {
                is String -> trigTime
                is Number -> trigTime.toLong().toString()
                else -> null
            }
            // A blank unit is dropped and not stored as an empty entry.
            val coUnitStr = coUnit?.toString()?.takeIf { it.isNotBlank() }
            return buildMap {
                statusInt?.let { put(CO, it) }
                coVal?.let { put(CO_VALUE, it) }
                coUnitStr?.let { put(CO_UNIT, it) }
                trigTimeStr?.let { put(TRIG_TIME, it) }
                put("type", TRIG_TYPE)
                // Uses the same rule as isException, so the card and the exception check agree.
                put("isException", statusInt != null && statusInt == 1)
            }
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


    /**
     * Returns true or false for co and coValue triggers and null for other keys.
     */
    override fun customCheckDeviceTriggerConditions(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean? {
        Log.d("customCheckDeviceTriggerConditions","triggerParams:$triggerParams oldStatus:$oldStatus newStatus:$newStatus")
        if (triggerParams.containsKey(CO)) {
            // Despite its name, this holds the value the trigger asks for, not a previous status.
            // Both sides are truncated to Int, so 1 and 1.0 match.
            val oldStatusValue = triggerParams[CO] as? Number
            val newStatusValue = newStatus[CO] as? Number
            return oldStatusValue?.toInt() == newStatusValue?.toInt()
        }
        if (triggerParams.containsKey(CO_VALUE)) {
            val newCoValue = newStatus[CO_VALUE]
            // A coValue trigger fires on any numeric reading and ignores the trigger's own
            // coValue.
            return newCoValue is Number
        }
        // No own rule for other keys; let the default check decide
        return null
    }



    override fun hasStatusChanged(key : String, oldStatus: Map<String, Any?>?, newStatus : Map<String, Any?>): Boolean {
        Log.d("hasStatusChanged","key:$key oldStatus:$oldStatus newStatus:$newStatus")
        if (key == CO_VALUE) {
            // Comparing as Double means 12 and 12.0 count as unchanged, and a missing old map
            // counts as null.
            val oldValue = (oldStatus?.get(CO_VALUE) as? Number)?.toDouble()
            val newValue = (newStatus[CO_VALUE] as? Number)?.toDouble()
            return oldValue != newValue
        }
        if (key == CO) {
            val oldValue = oldStatus?.get(CO) as? Number
            val newValue = newStatus[CO] as? Number
            return oldValue?.toInt() != newValue?.toInt()
        }

        val oldStatusValue = oldStatus?.get(key)
        val newStatusValue = newStatus[key]
        // Other keys use plain equals, so an Int and a Long with the same number count as changed.
        return oldStatusValue != newStatusValue
    }


    /**
     * Three push parameter sets: co at 1, co at 0 and coValue at 0.
     */
    override fun getNotifyPushParams(): List<Map<String, Any?>> {
        return listOf(
            mapOf(CO to 1),
            mapOf(CO to 0),
            mapOf(CO_VALUE to 0),
        )
    }


    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any?> {
        // Starts from the trigger keys, then overwrites coValue, coUnit and trigTime with the
        // current status where it is non-null, so live readings win over the trigger's values.
        val mutableMapStatus = mutableMapOf<String, Any?>()
        mutableMapStatus.putAll(keyList)
        Log.d("getFilterKeyDeviceStatus","本次触发条件keyList:$keyList deviceStatus:$deviceStatus")
        deviceStatus[CO_VALUE]?.let { mutableMapStatus[CO_VALUE] = it }
        deviceStatus[CO_UNIT]?.let { mutableMapStatus[CO_UNIT] = it }
        deviceStatus[TRIG_TIME]?.let { mutableMapStatus[TRIG_TIME] = it }
        return mutableMapStatus
    }

    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        // Only the notification source gets the device name put in front, joined by a space.
        if (from == "notification"){
            return "${device.name} ${des}"
        }else{
            return des
        }
    }
}
