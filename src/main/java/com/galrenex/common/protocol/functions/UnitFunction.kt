/*
 * Supplies a device's temperature unit; by default neither flow is provided and the unit is the
 * Celsius symbol.
 */
package com.galrenex.common.protocol.functions

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface UnitFunction {
    fun getUnitFromTagsFlow(context: Context, thingID: String): Flow<Any?>? = null
    fun getUnitFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? = null
    fun getUnit(thingID: String): String = TemperatureUnitText.Celsius.value
}
