/*
 * Turns the "smoke" and "trigTime" entries of a device's status into a card map that holds the
 * integer status, the trigger time, a fixed "type" of "message" and an exception flag. Status
 * value 1 is the exception. The one-off version reads the stored status map. The flow version
 * combines two property flows, picked by online status, and emits null when either value is
 * unusable. Both status values are also offered as security and push settings. Messages from
 * notifications get the device name in front, and status filtering passes the map through
 * unchanged.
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

class UIID5026Protocol : BaseProtocol(), InfoShowCardFunction, LocalFunction,
    SecuritySettingFunction, FilterKeyFunction {
    companion object {
        const val STATUS_KEY = "smoke"
        /**
         * STATUS_KEY and TRIG_TIME are keys into the device status map. TRIG_TYPE is not a key: it
         * is only written as the "type" value.
         */
        const val TRIG_TIME = "trigTime"
        const val TRIG_TYPE = "message"
        const val TAG = "UIID5026Protocol"
    }

    override fun getTrigTime(thingID: String): String? {
        val deviceStatus = getDeviceStatus(thingID)
        // Returns null if there is no status for the thing or if trigTime is not a String.
        return deviceStatus?.get(TRIG_TIME) as? String
    }

    override fun isException(statusValue: Any): Boolean {
        // Boxed equality matches only an Int 1, so callers here convert with toInt() first. For
        // example, 1.0 becomes 1 and is flagged, while 0 is not.
        return statusValue == 1
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val deviceStatus = getDeviceStatus(thingID)
        if (deviceStatus != null) {
            // Any Number is accepted and then truncated by toInt(), so 1.7 would be stored as 1.
            val statusValue = deviceStatus[STATUS_KEY] as? Number
            val trigTime = deviceStatus[TRIG_TIME] as? String
            // Both values are required, so a partial map is never returned.
            if (trigTime == null || statusValue == null) {
                return null
            }
            return mapOf(
                STATUS_KEY to statusValue.toInt(),
                TRIG_TIME to trigTime,
                "type" to TRIG_TYPE,
                "isException" to isException(statusValue.toInt())
            )
        }

        return null
    }

    /**
     * 获取状态变化Flow，包含statusValue和trigTime
     * @param thingID 设备 id
     * @return 设备状态变化
     */
    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>?> {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, STATUS_KEY),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map { (newValue, trigTime) ->
            Log.i(TAG, "combineFlows(): statusValue: $newValue, trigTime: $trigTime")
           // Emits null whenever either value is absent or has the wrong type, so collectors must
           // handle null.
           if(newValue is Number && trigTime is String) {
               mapOf(
                   STATUS_KEY to newValue.toInt(),
                   TRIG_TIME to trigTime,
                   "type" to TRIG_TYPE,
                   "isException" to isException(newValue.toInt())
               )
            }else {
               null
            }
        }
    }

    override fun getPropertyFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, key: String) : Flow<Any?>? {
        // Only LanOnline and Online get an observer. Every other status yields null.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager
                .observeLanStatusProperty(thingID, key)

            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager
                .observeStatusProperty(thingID, key)

            else -> null
        }
    }

    override fun getNotifyPushParams(): List<Map<String, Any>>? {
        return securitySettingParams
    }

    /**
     * A new two-entry list, for status 1 and status 0, is built on each access.
     */
    override val securitySettingParams: List<Map<String, Any>> get() {
        return listOf(
            mapOf(STATUS_KEY to 1),
            mapOf(STATUS_KEY to 0)
        )
    }

    /**
     * 获取自定义消息描述
     * @param des 当前描述
     * @param device 设备信息
     * @param from 来源
     * @return 自定义消息描述
     */
    override fun getCustomMessageDes(des: String, device: DeviceEntity, from: String): String {
        // Only the exact source "notification" adds the device name in front. For example, name
        // "Hall" and des "alarm" give "Hall alarm".
        return if (from == "notification") {
            "${device.name} $des"
        } else {
            des
        }
    }

    /**
     * 返回设备状态，不做过滤
     * @param deviceStatus 设备状态
     * @param keyList 筛选条件
     * @return 原设备状态
     */
    override fun getFilterKeyDeviceStatus(
        deviceStatus: Map<String, Any?>,
        keyList: Map<String, Any?>
    ): Map<String, Any?> {
        // keyList is ignored, and the same map is returned unchanged.
        return deviceStatus
    }
}
