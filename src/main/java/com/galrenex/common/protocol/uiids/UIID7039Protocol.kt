/*
 * Describes a key-press device whose status carries the pressed key, the action time and the
 * outlet. Card content is built from the same three fields in two ways: as a live flow that
 * re-emits on any change, and as a one-shot map from the current status. Change detection and the
 * displayed time both depend on the action time field alone.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.SingleKeyType
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.StatelessFunction
import com.galrenex.common.utils.DateTimeUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class UIID7039Protocol
    : BaseProtocol(),
    InfoShowCardFunction,
    LocalFunction,
    LocalSceneFunction,
    StatelessFunction {

    // The status field read is "actionTime", but the card maps publish its parsed value under
    // "trigTime".
    companion object {
        const val TAG = "UIID7039Protocol"
        private const val KEY = "key"
        private const val TRIG_TIME = "actionTime"
        private const val OUTLET_KEY = "outlet"
    }

    // The same three status fields are declared as stateless parameters.
    override val statelessParamKeys: List<String> = listOf(
        KEY,
        TRIG_TIME,
        OUTLET_KEY
    )

    // Returns null if any one of the three property flows is unavailable, so no partial card flow
    // is ever built.
    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<*, *>>? {
        // 组合所有需要的属性的响应式数据流
        val keyFlow = getPropertyFlow(onlineStatus, thingID, KEY)
            ?: return null
        val trigTimeFlow = getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
            ?: return null
        val outletFlow = getPropertyFlow(onlineStatus, thingID, OUTLET_KEY)
            ?: return null

        // 响应式组合所有属性，当任何属性变化时返回完整的初始化信息
        return combine(keyFlow, trigTimeFlow, outletFlow) { key, trigTime, outlet ->
            Log.i(TAG, "combineFlows(): key: $key, trigTime: $trigTime, outlet:$outlet")
            // combine emits only after all three flows have produced a value, then again on each
            // change. A time that is not a String yields a null trigTime rather than an error.
            mapOf(
                "type" to "message",
                KEY to key,
                "trigTime" to if (trigTime is String) DateTimeUtil.parseToTimestamp(trigTime).toString() else null,
                OUTLET_KEY to outlet
            )
        }
        
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val status = getDeviceStatus(thingID)
        Log.d(TAG, "getCardInitShowInfo: $status")
        if (status != null) {
            val key = status[KEY]
            val time = status[TRIG_TIME]
            val outlet = status[OUTLET_KEY]
            // Without an action time no card is built, even if a key and outlet are present.
            // Unlike the flow version, trigTime here holds the parsed value itself, not its string
            // form.
            if(time!=null){
                return mapOf(
                    "type" to "message",
                    KEY to key,
                    "trigTime" to DateTimeUtil.parseToTimestamp(time.toString()),
                    OUTLET_KEY to outlet
                )
            }
        }
        return null
    }

    override fun getTrigTime(thingID: String): String? {
        val status = getDeviceStatus(thingID)
        if (status != null) {
            val time = status[TRIG_TIME]
            if(time!=null){
                // The raw time is parsed to a timestamp, then formatted through parseTime, and the
                // string form of that result is returned.
                val timeStamp = DateTimeUtil.parseToTimestamp(time.toString())
                val myTime = DateTimeUtil.parseTime(timeStamp)
                return myTime.toString()
            }
        }
        return null

    }

    // Only the action time decides a change, so the key argument and the key and outlet values are
    // ignored. Both sides compare as strings: a missing old status with a present new time counts
    // as changed, while both missing counts as unchanged.
    override fun hasStatusChanged(key: String, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        val trigTimeChanged = oldStatus?.get(TRIG_TIME)?.toString() != newStatus[TRIG_TIME]?.toString()
        return trigTimeChanged
    }

    // There is one parameter map per press kind (click, double click, long press and triple
    // press), each under the same key field.
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return listOf(
            mapOf(KEY to SingleKeyType.CLICK.id),
            mapOf(KEY to SingleKeyType.DOUBLE_CLICK.id),
            mapOf(KEY to SingleKeyType.LONG_PRESS.id),
            mapOf(KEY to SingleKeyType.TRIPLE_PRESS.id)
        )
    }

}
