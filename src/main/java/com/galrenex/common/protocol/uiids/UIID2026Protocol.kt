/*
 * Turns the device status held under STATUS_KEY and TRIG_TIME into data for an alert card, and
 * supplies fixed parameter maps for security and push settings. Two paths build the same card map:
 * getCardInitShowInfo reads the stored status snapshot, and getCardShowInfo combines live property
 * flows. Each map holds the status as an Int, the trigger time, a "type" of TRIG_TYPE and an
 * "isException" flag.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID2026Protocol : BaseProtocol(), SecuritySettingFunction, InfoShowCardFunction,
    LocalFunction, FilterKeyFunction {

    companion object {
        const val TAG = "UIID2026Protocol"
        const val STATUS_KEY = "motion"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"
    }

    override fun getTrigTime(thingID: String): String? {
        val deviceStatus = getDeviceStatus(thingID) ?: return null
        // Returns null when the key is missing and also when its value is not a String, so a
        // numeric trigTime yields null here.
        return deviceStatus[TRIG_TIME] as? String ?: return null
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val deviceStatus = getDeviceStatus(thingID) ?: return null
        val statusValue = deviceStatus[STATUS_KEY] as? Number
        // When the snapshot has no trigTime, the trigTime of the last local message is used
        // instead; unlike the live path, any type is accepted here.
        val trigTime = deviceStatus[TRIG_TIME] ?: getLocalMessage(thingID).lastOrNull()?.trigTime
        // Both values are required, so a status with no STATUS_KEY entry gives null even when a
        // local message supplies the time.
        if (trigTime != null && statusValue != null) {
            return mapOf(
                STATUS_KEY to statusValue.toInt(), TRIG_TIME to trigTime, "type" to TRIG_TYPE,
                "isException" to isException(statusValue.toInt())
            )
        }
        return null
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?> {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, STATUS_KEY),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map { (statusValue, trigTime) ->
            Log.i(TAG, "combineFlows(): statusValue: $statusValue, trigTime: $trigTime")
            // The live path needs trigTime to be a String; any other pairing, such as a numeric
            // trigTime or a missing status, emits null for that update.
            if (statusValue is Number && trigTime is String) {
                mapOf(
                    STATUS_KEY to statusValue.toInt(), TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "isException" to isException(statusValue.toInt())
                )
            } else {
                null
            }
        }
    }

    /**
     * Callers pass statusValue.toInt(), so a status of 1.7 is truncated to 1 and counts as an
     * exception, while 0 or 2 do not.
     */
    private fun isException(statusValue: Number): Boolean {
        return statusValue == 1
    }

    override fun getCustomMessageDes(
        des: String, device: DeviceEntity, from: String
    ): String {
        // Only the "notification" source gets the device name as a prefix, for example name "Hall"
        // and des "triggered" give "Hall triggered".
        return if (from == "notification") {
            "${device.name} $des"
        } else {
            des
        }
    }

    /**
     * The getter builds a new list on every read; it holds one entry with STATUS_KEY set to 1.
     */
    override val securitySettingParams: List<Map<String, Any>> get() {
        return listOf(
            mapOf(
                STATUS_KEY to 1
            )
        )
    }

    /**
     * The order is push on (1) first, then push off (0).
     */
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return listOf(
            //推送开
            mapOf(
                STATUS_KEY to 1
            ),
            //推送关
            mapOf(
                STATUS_KEY to 0
            )
        )
    }

    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, *>, keyList: Map<String, *>
    ): Map<String, Any> {
        // keyList is not consulted; the whole status map is returned unfiltered under an unchecked
        // cast.
        return deviceStatus as Map<String, Any>
    }
}
