/*
 * Exposes switch, power and electricity capabilities for UIID 5 devices by forwarding each call to
 * a delegate. Switch and electricity calls go to shared delegates. Power calls go to a private
 * nested delegate that reads the "power" status property. That delegate picks its source from the
 * device's online status: LAN-online devices use the LAN status stream, cloud-online devices use
 * the regular status stream.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow

// UIID 5
class UIID5Protocol : BaseProtocol(), SwitchFunction, PowerFunction, ElectricityFunction{

    private val powerDelegate = UID5PowerDelegate()
    private val switchDelegate = SwitchDelegate()
    private val electricityDelegate = ElectricityDelegate()

    override suspend fun getKwh(context: Context, id: String): Map<String, String>? {
        return electricityDelegate.getKwh(context, id)
    }

    /**
     * productModel is ignored; the slice count comes from the electricity delegate alone.
     */
    override fun getDataSliceCount(productModel: String?): Int {
        return electricityDelegate.getDataSliceCount()
    }

    override fun getPowerFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        deviceId: String
    ): Flow<String>? {
        return powerDelegate.getPowerFlow(onlineStatus, deviceId)
    }

    //region SwitchFunction
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, deviceId: String): Flow<String>? {
        return switchDelegate.getSwitchFlow(onlineStatus, deviceId)
    }

    override fun getToggleParams(deviceId: String): Map<String, Any?> {
        return switchDelegate.getToggleParams(deviceId)
    }

    override fun getTurnOnOffParams(deviceId: String, isTurnOn: Boolean): Map<String, Any?> {
        return switchDelegate.getTurnOnOffParams(deviceId, isTurnOn)
    }
    //endregion

    private class UID5PowerDelegate {
        fun getPowerFlow(
            onlineStatus: DeviceStatusManager.OnlineStatus,
            deviceId: String
        ): Flow<String>? {
            // Any status other than LanOnline or Online returns null, so the caller gets no power
            // updates.
            return when(onlineStatus){
                DeviceStatusManager.OnlineStatus.LanOnline -> {
                    DeviceStatusManager.observeLanStatusProperty(deviceId, KEY) as Flow<String>
                }
                DeviceStatusManager.OnlineStatus.Online -> {
                    DeviceStatusManager.observeStatusProperty(deviceId, KEY) as Flow<String>
                }
                else -> null
            }
        }

        companion object {
            /**
             * Property name read for power on both the LAN and the cloud stream.
             */
            const val KEY = "power"
        }
    }

}
