/*
 * Turns the device properties switch and actionTime into the maps a message-style info card shows,
 * once as a snapshot and then as a live flow. Both card paths report the time under trigTime, tag
 * the card with type message and flag it through isException. Security settings and push
 * parameters share one on/off list, and local messages are never stored.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.utils.DateTimeUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UIID154 协议实现类
 */
open class UIID154Protocol : BaseProtocol(),
    InfoShowCardFunction,
    SecuritySettingFunction,
    LocalFunction {

    companion object {
        const val TAG = "UIID154Protocol"
        
        // 属性 key
        const val TRIG_TIME = "actionTime"
        const val STATE_VALUE = "switch"
        
        // 触发类型
        const val TRIG_TYPE = "message"
    }

    /**
     * 获取触发时间
     */
    override fun getTrigTime(thingID: String): String? {
        // Returns null when there is no status or no actionTime entry; otherwise the raw entry
        // goes through DateTimeUtil.parseTime and that result's string form is returned.
        val deviceStatusMap = getDeviceStatus(thingID)
        if (deviceStatusMap != null) {
            val trigTime = when (val item = deviceStatusMap[TRIG_TIME]) {
                null -> null
                else -> {
                    val dataTime = DateTimeUtil.parseTime(item)
                    dataTime.toString()
                }
            }
            if (trigTime == null) {
                return null
            }
            return trigTime
        }
        return null
    }

    override fun isException(statusValue: Any): Boolean {
        // Only the exact string on counts; off, an empty string or any non-string value gives
        // false.
        return statusValue == "on"
    }

    /**
     * 获取卡片初始化信息
     */
    override fun getCardInitShowInfo(thingID: String): Map<String, out Any?>? {
        var info: Map<String, Any?>? = null
        val deviceStatusMap = getDeviceStatus(thingID)
        Log.d(TAG, "getCardInitShowInfo: $deviceStatusMap")
        if (deviceStatusMap != null) {
            // A non-string switch value becomes null here, so the card shows an empty string and
            // isException is false.
            val stateValue = deviceStatusMap[STATE_VALUE] as? String
            // A missing actionTime makes the whole snapshot null even when switch is present, and
            // the time is passed on unparsed, unlike in getTrigTime.
            val trigTime = deviceStatusMap[TRIG_TIME] ?: return null

            val params = mapOf<String, Any>(
                STATE_VALUE to (stateValue ?: ""),
                "trigTime" to trigTime,
                "type" to TRIG_TYPE,
                "isException" to isException(stateValue ?: "")
            )

            return params
        }
        return info
    }

    /**
     * 获取卡片展示信息
     */
    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any?>?>? {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, STATE_VALUE),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map { (stateValue, trigTime) ->
            Log.i(TAG, "combineFlows(): stateValue: $stateValue, trigTime: $trigTime")
            // A null property turns into the text null through toString, so isException is false
            // and trigTime shows that text.
            return@map mapOf(
                STATE_VALUE to stateValue.toString(),
                "trigTime"  to trigTime.toString(),
                "isException" to isException(stateValue.toString()),
                "type"      to TRIG_TYPE,
            )
        }
    }

    /**
     * 保存本地消息
     */
    override fun saveLocalMessage(deviceid: String, messageInfo: List<NotifyInfo>) {
        // 不存储本地消息
    }

    /**
     * 清空本地数据
     */
    override fun clearLocalData(deviceid: String) {
        // 空实现
    }

    /**
     * Built fresh on each read: one map for switch on and one for off.
     */
    override val securitySettingParams: List<Map<String, Any?>> get() {
        val onParams = mapOf<String, Any?>(STATE_VALUE to "on")
        val offParams = mapOf<String, Any?>(STATE_VALUE to "off")

        return listOf(onParams, offParams)
    }

    override fun getNotifyPushParams(): List<Map<String, Any?>> {
       // Push parameters are the same on/off pair as the security settings.
       return securitySettingParams
    }

    override fun isSupperNotificationTypeRelationDevice(): Boolean? {
        return true
    }
}
