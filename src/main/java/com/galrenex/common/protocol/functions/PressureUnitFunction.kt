/*
 * Provides a device's pressure unit both as a current value and as a flow that also takes the
 * online status.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import kotlinx.coroutines.flow.Flow

/**
 * 获取气压的数值单位
 */
interface PressureUnitFunction {
    fun getCurrentPressureUnit(thingID: String): PressureUnit
    fun getCurrentPressureUnitFlow(onlineStatus: OnlineStatus, thingID: String): Flow<PressureUnit>
}
