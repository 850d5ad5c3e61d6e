/*
 * Adapts a device whose status key "human" holds 0 or 1 to the card, notification and local scene
 * interfaces it implements. Card data comes from the cached device status or from two live
 * property flows. When no trigger time is reported, the trigger time of the last local message is
 * used instead. A status of 1 is flagged as an exception everywhere, and delayed scene triggers
 * are cancelled when the reported status differs from the one that armed them.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID7051Protocol : BaseProtocol(), 
    SecuritySettingFunction, InfoShowCardFunction, LocalFunction, 
    LocalSceneDelayFunction, SceneRangeValueFunction, FilterKeyFunction {

    companion object {
        const val TAG = "UIID7051Protocol"
        const val STATUS_KEY = "human"
        const val TRIG_TYPE = "message"
        const val TRIG_TIME = "trigTime"
    }

    /**
     * One instance serves all four scene range calls below, so whatever recordLastConditionStatus
     * stores in it is what isInRangeAndCrossValues later sees for this protocol object.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    override val securitySettingParams: List<Map<String, Any>> get() = listOf(mapOf(STATUS_KEY to 1))

    override fun getTrigTime(thingID: String): Number? {
        val deviceStatus = getDeviceStatus(thingID)
        // Null when the status is missing or the value is not a Number.
        return deviceStatus?.get(TRIG_TIME) as? Number
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val deviceStatus = getDeviceStatus(thingID)
        if (deviceStatus != null) {
            // Any numeric type is narrowed to Int so isException sees 1 and not 1.0. A missing or
            // non-numeric value counts as 0.
            val status = (deviceStatus[STATUS_KEY] as? Number)?.toInt() ?: 0
            // The cached trigTime wins, and the last local message supplies one only when it is
            // absent.
            val trigTime = deviceStatus[TRIG_TIME] ?: getLocalMessage(thingID).lastOrNull()?.trigTime
            Log.i(TAG, "getCardInitShowInfo(): status: $deviceStatus, trigTime: $trigTime")
            return mapOf(
                STATUS_KEY to status,
                TRIG_TIME to trigTime,
                "type" to TRIG_TYPE,
                "isException" to isException(status),
            )
        }
        return null
    }

    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<*, *>?>? {
        val statusFlow = getPropertyFlow(onlineStatus, thingID, STATUS_KEY)
        val trigTimeFlow = getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        // Each emission pairs the latest status and trigTime. Status accepts numbers or numeric
        // strings, so "1.0" becomes 1 before the exception check.
        return combineFlows(statusFlow, trigTimeFlow).map { (statusValue, trigTime) ->
            Log.i(TAG, "combineFlows(): statusValue: $statusValue, trigTime: $trigTime")
            val trigTimeStr = trigTime?.toString() ?: getLocalMessage(thingID).lastOrNull()?.trigTime
            val status = statusValue?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            mapOf(
                STATUS_KEY to status,
                TRIG_TIME to trigTimeStr.toString(),
                "type" to TRIG_TYPE,
                "isException" to isException(status),
            )
        }
    }

    /**
     * Both transitions, to 1 and back to 0, produce a push.
     */
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return listOf(
            mapOf(STATUS_KEY to 1),
            mapOf(STATUS_KEY to 0)
        )
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun isInRange(key: String, value: Any, oldDeviceStatus: Map<String, Any?>?, newDeviceStatus: Map<String, Any?>): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }


    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun shouldCancelDelay(triggerSource: TriggerSource, newDeviceStatus: Map<String, Any?>): Boolean {
        // Without stored device params there is nothing to compare, so the delay stands.
        val oldParams = triggerSource.deviceParams ?: return false
        // Both sides are compared as floats, so 1 and "1.0" match. For example, a delay armed with
        // 1 is cancelled when the device now reports 0.
        val isCanceled = newDeviceStatus[STATUS_KEY]?.toString()?.toFloat() != oldParams[STATUS_KEY].toString().toFloat()
        Log.d(TAG, "是否取消场景触发定时器：$isCanceled")
        return isCanceled
    }

    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        // Only notification text gets the device name and a space in front of des.
        return if (from == "notification") "${device.name} $des" else des
    }

    override fun isException(statusValue: Any): Boolean {
        // This is equality with the Int 1, so callers above pass values already narrowed to Int.
        return statusValue == 1
    }

    override fun getFilterKeyDeviceStatus(deviceStatus: Map<String, Any?>, keyList: Map<String, Any?>): Map<String, Any?> {
        // The full status is returned unchanged, whatever keys are asked for.
        return deviceStatus
    }
}
