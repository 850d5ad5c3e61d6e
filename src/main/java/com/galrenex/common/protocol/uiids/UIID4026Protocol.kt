/*
 * Maps a device's "water" status value and its "trigTime" into security-setting parameters, push
 * parameters, card data and notification text. Both card methods build the same four-key map.
 * getCardInitShowInfo reads one snapshot from getDeviceStatus, while getCardShowInfo emits again
 * whenever either property flow changes. Only a status of 1 counts as an exception.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID4026Protocol : BaseProtocol(), SecuritySettingFunction, InfoShowCardFunction,
    LocalFunction, FilterKeyFunction {

    override val securitySettingParams: List<Map<String, Any>> get() {
        // Security settings offer only status 1, whereas push notification parameters cover both 1
        // and 0.
        return listOf(mapOf(STATUS_KEY to 1))
    }

    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return listOf(
            mapOf(STATUS_KEY to 1),
            mapOf(STATUS_KEY to 0)
        )
    }

    override fun getTrigTime(thingID: String): String? {
        getDeviceStatus(thingID)?.let {
            val trigTime = it[TRIG_TIME]
            // A trigger time stored as any type other than String counts as absent and gives null.
            if (trigTime is String) return trigTime
        }
        return null
    }

    override fun isException(statusValue: Any): Boolean {
        // This is an equality check against the Int 1, so callers convert with toInt() first; a
        // Long or Double 1 passed unconverted would not match.
        return statusValue == 1
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        getDeviceStatus(thingID)?.let {
            val statusValue = it[STATUS_KEY] as? Number
            val trigTime = it[TRIG_TIME] as? String
            // Both fields must be present with the right types, otherwise no initial card is
            // built; an empty trigTime still passes here, unlike in getCardShowInfo.
            if (trigTime != null && statusValue != null) {
                return mapOf(
                    STATUS_KEY to statusValue.toInt(),
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "isException" to isException(statusValue.toInt())
                )
            }
        }
        return null
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?> {
        return combineFlows(
            getPropertyFlow(
                onlineStatus,
                thingID,
                STATUS_KEY
            ),
            getPropertyFlow(
                onlineStatus,
                thingID,
                TRIG_TIME
            )
        ).map { (statusValue, trigTime) ->
            Log.i(
                TAG,
                "combineFlows(): statusValue: $statusValue, trigTime: $trigTime"
            )
            // Emits null when either value is missing or has the wrong type, or when trigTime is
            // empty; for example, status 1 with trigTime "" gives null, not a card.
            if (statusValue is Number && trigTime is String && trigTime != "") {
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

    override fun getCustomMessageDes(
        des: String,
        device: DeviceEntity,
        from: String
    ): String {
        // Only notifications get the device name as a prefix; for example, name "Hall" and des
        // "Wet" give "Hall Wet".
        return if (from == "notification") "${device.name} $des" else des
    }


    override fun getFilterKeyDeviceStatus(deviceStatus: Map<String, Any?>, keyList: Map<String, Any?>): Map<String, Any?> {
        // keyList is ignored and the status map is returned unfiltered.
        return deviceStatus
    }

    companion object {
        const val TAG = "UIID4026Protocol"

        const val STATUS_KEY = "water"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"
    }
}
