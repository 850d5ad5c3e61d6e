/*
 * Maps a device's "human" status and "trigTime" values onto the app's security, info-card,
 * local-scene, scene-range and key-filter features. Card info comes from either of two sources: a
 * one-off read of the cached device status, which falls back to the time of the latest local
 * message, or a flow that combines the two property flows. All scene-range calls go to one shared
 * SceneRangeValueDelegate. A scene delay is cancelled once the new status no longer matches the
 * status stored on the trigger source.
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

class UIID7055Protocol : BaseProtocol(),
    SecuritySettingFunction,
    InfoShowCardFunction,
    LocalFunction,
    LocalSceneDelayFunction,
    SceneRangeValueFunction,
    FilterKeyFunction {
    companion object {
        const val TAG = "UIID7055Protocol"
        const val STATUS_KEY = "human"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"

    }

    /**
     * All four scene-range overrides forward to this one instance, so any state it keeps is shared
     * between those calls.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    /**
     * The security setting is expressed as the status value 1.
     */
    override val securitySettingParams: List<Map<String, Any?>> get() {
        return listOf(
            mapOf(STATUS_KEY to 1)
        )
    }

    override fun getTrigTime(thingID: String): String? {
        return getDeviceStatus(thingID)?.let {
            it[TRIG_TIME] as? String
        }
    }

    /**
     * Two parameter sets are returned, so pushes cover both status 1 and status 0.
     */
    override fun getNotifyPushParams(): List<Map<String, Any?>> {
        return listOf(
            mapOf(
                STATUS_KEY to 1,
            ), mapOf(
                STATUS_KEY to 0,
            )
        )
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        return getDeviceStatus(thingID)?.let {
            val statusValue = it[STATUS_KEY]
            // If the cached status has no trigTime, the trigTime of the newest local message is
            // used instead. If neither exists, the result is null.
            val trigTime = it[TRIG_TIME] ?: getLocalMessage(thingID).lastOrNull()?.trigTime
            // For example, status 1 with a trigTime gives a card with isException true, and status
            // 0 gives false. A non-numeric status gives null.
            if (trigTime != null && statusValue is Number) {
                mapOf(
                    STATUS_KEY to statusValue.toInt(),
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "isException" to isException(statusValue.toInt())
                )
            } else {
                null
            }
        }
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?> {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, STATUS_KEY),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME),
        ).map { (statusValue, trigTime) ->
            Log.i(TAG, "combineFlows(): statusValue: $statusValue, trigTime: $trigTime")
            // Unlike getCardInitShowInfo, this path has no local-message fallback, and trigTime
            // must be a String. Any other combination emits null.
            if (statusValue is Number && trigTime is String) {
                mapOf(
                    STATUS_KEY to statusValue.toInt(),
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "isException" to isException(statusValue.toInt())
                )
            } else {
                null
            }
        }
    }


    private fun isException(statusValue: Number): Boolean {
        // Callers pass toInt() values, so only a status of exactly 1 counts as an exception.
        return statusValue == 1
    }

    override fun shouldCancelDelay(
        triggerSource: TriggerSource,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        // A trigger source without device params never cancels the delay.
        val deviceParams = triggerSource.deviceParams ?: return false
        // Both sides are compared as Floats, so "1" and 1.0 match. For example, a new status of 0
        // against a stored 1 gives true. A missing new status makes the left side null, which also
        // gives true.
        val shouldCancel =
            newDeviceStatus[STATUS_KEY]?.toString()
                ?.toFloat() != deviceParams[STATUS_KEY].toString().toFloat()
        Log.d(TAG, "是否取消场景触发定时器：$shouldCancel")
        return shouldCancel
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

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        // Only notification text is prefixed with the device name.
        return if (from == "notification") device.name + " " + des else des
    }

    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any> {
        // Hands back the incoming status map itself, cast to non-null values.
        return deviceStatus as Map<String, Any>
    }

}
