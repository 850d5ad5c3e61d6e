/*
 * Maps curtain commands for UIID 258 devices to parameter maps: open, pause and close each send a
 * value under the "switch" key, while position is written and read through "setclose". The percent
 * flow comes from the base property flow for that key, with non-numeric values turned into 0.
 * Calibration counts as done only when the stored "calibState" is a number whose integer value is
 * 1.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UIID 258 协议实现
 * 继承 BaseProtocol，实现 CurtainFunction
 *
 * 说明：
 * - 开/暂停/关 通过 switch 键下发（on/pause/off）
 * - 百分比通过 setclose 键下发与读取
 * - calibState 为 1 时表示设备已校准
 */
class UIID258Protocol : BaseProtocol(), CurtainFunction {

    companion object {
        /**
         * The same key is used both to send a target percent and to read the current one.
         */
        private const val SETCLOSE_KEY = "setclose"
    }

    override fun getOpenParams(): Map<String, Any> = mapOf("switch" to "on")
    override fun getPauseParams(): Map<String, Any> = mapOf("switch" to "pause")
    override fun getCloseParams(): Map<String, Any> = mapOf("switch" to "off")

    /**
     * The percent is passed on unchanged with no clamping, so a value such as 150 is sent as 150.
     */
    override fun getPercentParams(percent: Int): Map<String, Any> =
        mapOf(SETCLOSE_KEY to percent)

    /** setclose：百分比 Flow，非数值时为 0 */
    override fun getPercentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int>? =
        getPropertyFlow(onlineStatus, thingID, SETCLOSE_KEY)
            ?.map { if (it is Number) it.toInt() else 0 }

    /** calibState：校准状态 */
    override fun getCalibState(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Boolean =
        (DeviceStatusManager.getStatusProperty(thingID, "calibState") as? Number)?.toInt() == 1
}
