/*
 * Describes an RF bridge. It offers flows for the RF list and for recording results, keyed by
 * online status, and a suspending remote-info lookup that needs a Context. It also builds transmit
 * parameters from an integer value.
 */
package com.galrenex.common.protocol.functions

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import kotlinx.coroutines.flow.Flow

interface RFBridgeFunction {

    // RF 列表信息获取
    fun getRfListFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Any?>?

    // 遥控信息获取
    suspend fun getZyxInfoFLow(context: Context, thingId: String): Flow<Any?>?

    // 信号录制结果获取
    fun getTrigFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Any?>?

    // 信号发射
    fun getTransmitParams(thingId: String, value: Int): Map<String, Any?>
}
