/*
 * Turns stored device status properties into work mode, calibration and curtain state values, and
 * builds the command maps that drive the curtain motor. Work mode reads go straight to
 * DeviceStatusManager, while calibration and curtain flows go through inherited helpers that take
 * the online status. Numeric values become Int and non-numbers become null, except percent, which
 * falls back to 0.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UIID 211 设备协议
 *
 * 继承自 UIID209，在其基础上实现工作模式和窗帘控制。
 */
class UIID211Protocol(size: Int) : UIID209Protocol(size),
    WorkModeFunction, CurtainFunction {

    override fun getWorkMode(thingID: String): Int? {
        val raw = DeviceStatusManager.getStatusProperty(thingID, "workMode")
        // A non-Number value, such as the string "1", yields null rather than being parsed.
        return (raw as? Number)?.toInt()
    }

    override fun getWorkModeFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Int?> {
        // onlineStatus is not used here, so this flow follows the stored property whatever the
        // connection state.
        return DeviceStatusManager.observeStatusProperty(thingID, "workMode")
            .map { raw -> (raw as? Number)?.toInt() }
    }

    override fun getCalibState(onlineStatus: OnlineStatus, thingID: String): Boolean {
        // Only a Boolean true counts. A null value, or a non-Boolean such as 1, gives false.
        return getDeviceStatusProperty(onlineStatus, thingID, "calibState") == true
    }

    // CurtainFunction

    override fun getOpenParams(): Map<String, Any> = mapOf("electromotor" to 0)
    /**
     * Open, pause and close share the electromotor key with values 0, 1 and 2, and
     * getCurtainStatusFlow reads that same key.
     */
    override fun getPauseParams(): Map<String, Any> = mapOf("electromotor" to 1)
    override fun getCloseParams(): Map<String, Any> = mapOf("electromotor" to 2)
    override fun getPercentParams(percent: Int): Map<String, Any> = mapOf("percentageControl" to percent)

    // 非数值时按 0 处理
    override fun getPercentFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Int>? {
        // A null helper result passes through as no flow. A value of 42.7 becomes 42, because
        // toInt truncates.
        return getPropertyFlow(onlineStatus, thingID, "percentageControl")
            ?.map { raw -> (raw as? Number)?.toInt() ?: 0 }
    }

    override fun getCurtainStatusFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        // Unlike percent, a non-numeric value here stays null.
        return getPropertyFlow(onlineStatus, thingID, "electromotor")
            ?.map { raw -> (raw as? Number)?.toInt() }
    }
}
