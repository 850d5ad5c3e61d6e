/*
 * Helpers for scene triggers and actions that classify devices and choose which stored status
 * reflects a device's current state.
 */
package com.galrenex.localscene.utils

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.localscene.config.rangeKeys

/**
 * A device trigger counts as a range device when any of its parameter keys is in rangeKeys;
 * missing parameters or a non-device type give false.
 */
val TriggerSource.isRangeDevice
    get() = if (type == "device"){
        deviceParams?.keys?.any { it in rangeKeys }
    }else{
        false
    } ?: false

//动作是否是开关控制
suspend fun Action.isSwitchDevice(context: Context): Boolean {
    return if (this.type == ActionType.Device){
        // An unknown device id gives false rather than an error.
        val entity = DeviceRepository.getInstance(context).getDeviceById(this.deviceId.toString())
        if (entity != null) {
            val protocol = UIIDCommonConfig.createProtocol(entity.uiId)
            protocol is SwitchFunction
        }else{
            false
        }
    }else{
        false
    }
}

//取当前设备状态
fun getEffectiveStatus(deviceid: String, onlineStatus: DeviceStatusManager.OnlineStatus, status: DeviceStatusManager.DeviceStatus?): Map<String, Any?>? {
    return status?.let{
        when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> { //LAN在线：局域网控制被禁用时用设备状态，否则用LAN状态
                // When LAN control is disabled, the general status is used even though the device
                // is online over LAN.
                if (DeviceStatusManager.isLANControlDisabled(deviceid)){
                    status.status
                }else{
                    status.lanStatus
                }
            }
            DeviceStatusManager.OnlineStatus.Online -> { //其它在线，使用设备状态
                status.status
            }
            else -> {
                // For any other online state, no status is returned, and a null status also gives
                // null.
                null
            }
        }
    }
}
