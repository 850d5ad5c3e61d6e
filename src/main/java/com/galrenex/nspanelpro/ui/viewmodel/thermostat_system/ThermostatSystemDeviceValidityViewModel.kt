package com.galrenex.nspanelpro.ui.viewmodel.thermostat_system

import android.content.Context

import androidx.lifecycle.ViewModel

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig

/**
 * Checks whether devices picked for a thermostat system are still valid candidates.
 */
class ThermostatSystemDeviceValidityViewModel : ViewModel() {

    /**
     * SystemDevice — the device must be visible on screen and its protocol must support
     * acting as a thermostat system exec device (per outlet for multi-channel devices).
     */
    suspend fun getSystemDevice(context: Context, deviceId: String, outlet: Int?): DeviceEntity? {
        // A device missing from the on-screen list yields null, so hidden or removed devices stop
        // being valid picks.
        val device = DeviceRepository.getInstance(context).getDeviceInScreenListById(deviceId) ?: return null
        val protocol: BaseProtocol? = UIIDCommonConfig.createProtocol(device.uiId)
        // A non-null outlet means a multi-channel device, and support is checked for that outlet
        // only; null checks the device as a whole.
        val supported = if (outlet != null) {
            // A protocol that is null or lacks the multi-switch function makes the device invalid
            // instead of falling back to the single-switch check.
            val function = protocol as? MultiSwitchFunction ?: return null
            function.isOutletSupportThermostatSystemExecDevice(deviceId, outlet)
        } else {
            // A null protocol fails this cast too, so an unknown uiId always gives null.
            val function = protocol as? SwitchFunction ?: return null
            function.isSupportThermostatSystemExecDevice(deviceId)
        }
        return if (supported) device else null
    }

    /**
     * RoomTempDevice — any screen-visible device is a valid candidate.
     */
    suspend fun getRoomTempDevice(context: Context, deviceId: String): DeviceEntity? =
        DeviceRepository.getInstance(context).getDeviceInScreenListById(deviceId)

    /**
     * RoomExecDevice — the device must be visible on screen and its protocol must support
     * acting as a thermostat system exec device (per outlet for multi-channel devices).
     */
    suspend fun getRoomExecDevice(context: Context, deviceId: String, outlet: Int?): DeviceEntity? {
        val device = DeviceRepository.getInstance(context).getDeviceInScreenListById(deviceId) ?: return null
        val protocol: BaseProtocol? = UIIDCommonConfig.createProtocol(device.uiId)
        // The same outlet rule as the system device applies here: per-outlet support for
        // multi-channel devices, whole-device support otherwise.
        val supported = if (outlet != null) {
            val function = protocol as? MultiSwitchFunction ?: return null
            function.isOutletSupportThermostatSystemExecDevice(deviceId, outlet)
        } else {
            val function = protocol as? SwitchFunction ?: return null
            function.isSupportThermostatSystemExecDevice(deviceId)
        }
        return if (supported) device else null
    }
}
