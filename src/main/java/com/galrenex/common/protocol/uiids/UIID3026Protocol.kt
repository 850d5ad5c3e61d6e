/*
 * Describes a device whose status holds a numeric "lock" value and a trigger-time string, and
 * turns that status into card data. The card-building paths read either the stored status from
 * getDeviceStatus or two combined live property flows, and build the same map shape: the status as
 * an Int, the trigger time, a fixed type and an exception flag from isException. The settings,
 * push and stateless key lists reuse the same status keys.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FilterKeyFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import com.galrenex.common.protocol.functions.StatelessFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class UIID3026Protocol :
    BaseProtocol(),
    SecuritySettingFunction, InfoShowCardFunction,
    LocalFunction, StatelessFunction,
    FilterKeyFunction {

    companion object {
        const val TAG = "UIID3026Protocol"
        const val STATUS_KEY = "lock"
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"
    }
    override val statelessParamKeys = listOf(STATUS_KEY, TRIG_TIME)

    /**
     * Two settings, lock 0 and lock 1; getNotifyPushParams returns this same list.
     */
    override val securitySettingParams: List<Map<String, Any?>> = listOf(
        mapOf(STATUS_KEY to 0),
        mapOf(STATUS_KEY to 1)
    )
    override fun getNotifyPushParams(): List<Map<String, Any?>> = securitySettingParams

    override fun getCustomMessageDes(
        des: String,
        device: DeviceEntity,
        from: String
    ): String {
        // For example, des "opened" on a device named "Door" from "notification" gives "Door
        // opened"; any other source returns des unchanged.
        return if (from == "notification") {
            "${device.name} $des"
        } else {
            des
        }
    }

    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any?> {
        // Only the key set of keyList counts and its values are ignored, so an empty keyList
        // yields an empty map.
        val filterKeys = keyList.keys
        return deviceStatus.filterKeys { it in filterKeys }
    }

    override fun getTrigTime(thingID: String): String? {
        // Null when there is no status or trigTime is not a String.
        return (getDeviceStatus(thingID)?.get(TRIG_TIME) as? String)
    }

    override fun getCardInitShowInfo(thingID: String): Map<String, Any?>? {
        getDeviceStatus(thingID)?.let { status ->
            val statusValue = status[STATUS_KEY] as? Number ?: return null
            val trigTime = status[TRIG_TIME] as? String ?: return null
            return mapOf(
                STATUS_KEY to statusValue.toInt(),
                TRIG_TIME to trigTime,
                "type" to TRIG_TYPE,
                "isException" to isException(statusValue.toInt())
            )
        }
        return null
    }

    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<String, Any?>?> {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, STATUS_KEY),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map { (statusValue, trigTime) ->
            Log.i(TAG, "combineFlows(): statusValue: $statusValue, trigTime: $trigTime ${statusValue == 1}")
            // Builds the same shape as getCardInitShowInfo, so initial and live cards agree; a
            // Double 1.0 becomes 1 after toInt and is flagged as an exception.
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

    override fun isException(statusValue: Any): Boolean {
        // Uses Any equality, so an Int 1 matches but a Long 1L does not; the callers above pass
        // toInt() results.
        return (statusValue == 1)
    }
}
