/*
 * Turns a device's stored and live "human" status and trigger time into the data for security
 * settings, push notifications, info cards and local scene delays. Card data comes two ways: a
 * one-shot map built from the stored device status, and a live flow that combines the "human" and
 * "trigTime" property flows and wraps them in UIID7016CardShowInfoFlow with this protocol and the
 * thing ID. A human value of 1 counts as the exception state.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import kotlinx.coroutines.flow.Flow

class UIID7016Protocol : BaseProtocol(),
    SecuritySettingFunction,
    InfoShowCardFunction,
    LocalFunction,
    LocalSceneDelayFunction, FilterKeyFunction {

    companion object {
        const val STATUS_KEY = "human"
        const val TAG = "UIID7016Protocol"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"
    }

    /**
     * Only the human = 1 state is offered as a security setting.
     */
    override val securitySettingParams: List<Map<String, Any>> get() {
        return listOf(
            mapOf(
                STATUS_KEY to 1
            )
        )
    }

    override fun getNotifyPushParams(): List<Map<String, Any>> {
        // Both human states, 1 and 0, are listed as push conditions.
        return listOf(
            mapOf(STATUS_KEY to 1),
            mapOf(STATUS_KEY to 0)
        )
    }

    override fun getTrigTime(thingID: String): Number? {
        val status = getDeviceStatus(thingID) ?: return null
        // Returns the trigger time only when it is stored as a Number; a string or missing value
        // gives null.
        return if (status[TRIG_TIME] is Number) status[TRIG_TIME] as Number else null
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        // falls back to the trigTime of the last local message
        val status = getDeviceStatus(thingID) ?: return null
        // A missing or non-numeric status falls back to 0, the non-exception state; a stored 1.0
        // becomes 1 through toInt.
        val statusValue = (status[STATUS_KEY] as? Number) ?: 0
        val trigTime = status[TRIG_TIME] ?: getLocalMessage(thingID).lastOrNull()
            ?.trigTime
        Log.i(TAG, "getCardInitShowInfo(): status: $status, trigTime: $trigTime")
        return mapOf(
            STATUS_KEY to statusValue.toInt(),
            TRIG_TIME to trigTime,
            "type" to TRIG_TYPE,
            "isException" to isException(statusValue.toInt())
        )
    }

    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<*, *>> {
        val flowHuman = getPropertyFlow(onlineStatus, thingID, STATUS_KEY)
        val flowTrigTime = getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        val combineFlow = combineFlows(flowHuman, flowTrigTime)
        return UIID7016CardShowInfoFlow(combineFlow, this, thingID)
    }

    override fun isException(statusValue: Any): Boolean {
        // Uses equals on a boxed value, so only an Int 1 matches; a Long 1L or Double 1.0 is not
        // treated as an exception.
        return statusValue == 1
    }

    override fun shouldCancelDelay(triggerSource: TriggerSource, newDeviceStatus: Map<String, Any?>): Boolean {
        // With no stored device params, the delay is never cancelled.
        val currentDeviceParams = triggerSource.deviceParams ?: return false
        // Both values go through toString().toFloat(), so 1 and 1.0 compare equal; a missing new
        // value gives null, which differs from the stored value and cancels the delay.
        val newHuman = newDeviceStatus[STATUS_KEY]?.toString()?.toFloat()
        val human = currentDeviceParams[STATUS_KEY].toString().toFloat()
        return newHuman != human
    }

    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        return if ("notification" == from) {
            device.name + " " + des // 如果来自推送的消息，加上设备名
        } else {
            des
        }
    }

    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any?> {
        // Returns the status unchanged; keyList is not applied.
        return deviceStatus
    }
}
