/*
 * Watches this device's relay channel states and forwards each changed channel list to HA, but
 * only after checking that the protocol built from the device's UIID supports multiple switches;
 * getCurrentSwitches reads the "switches" status property once, without a flow.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 继电器 相关信息收集
 */

fun CoroutineScope.startSwitchesCollection() = launch(Dispatchers.Default) {
    Logger.i("SyncNSPanelProToHAManager", "HA 监听继电器状态")
    // toInt throws NumberFormatException if the stored UIID is not a decimal number, which fails
    // this coroutine.
    val deviceUIID = StaticDataManager.getUiId().toInt()
    val deviceId = StaticDataManager.getDeviceID()
    val protocol = UIIDCommonConfig.createProtocol(deviceUIID)
    // Protocols without MultiSwitchFunction end the coroutine here, so no relay updates are sent
    // for that UIID.
    if (protocol !is MultiSwitchFunction) {
        Logger.e("SyncNSPanelProToHAManager", "uiid $deviceUIID 不支持继电器！")
        return@launch
    }
    // A null flow means nothing is collected and the coroutine finishes; distinctUntilChanged
    // drops a value equal to the previous one, so repeated identical states cause no resend.
    @Suppress("UNCHECKED_CAST")
    (protocol as SwitchFunction).getSwitchFlow(DeviceStatusManager.OnlineStatus.Online, deviceId)?.distinctUntilChanged()
        ?.collectLatest { value ->
            if (value !is List<*>) {
                Logger.w("SyncNSPanelProToHAManager", "继电器状态类型异常：value=${value}")
                return@collectLatest
            }
            Logger.i("SyncNSPanelProToHAManager", "继电器状态改变，尝试更新 HA")
            SyncNSPanelProToHAManager.sendNSPanelProInformation(newSwitches = value as List<MultiSwitchFunction.SwitchChannel>)
        }
}

// 获取当前继电器状态
fun getCurrentSwitches(): List<*>? {
    val deviceID = StaticDataManager.getDeviceID()
    val statusProperty = DeviceStatusManager.getStatusProperty(deviceID, "switches")
    // A missing property or any non-list value yields null; list elements are not checked.
    if (statusProperty is List<*>) {
        return statusProperty
    }
    return null
}
