/*
 * Hands a ZigBee sub-device to MatterBridgeDeviceManager for its Matter sync support check,
 * suspending until that check completes.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager

/**
 * 检查 ZigBee 子设备是否支持 Matter 同步。
 */
internal suspend fun checkZigbeeDeviceMatterSyncSupportTask(subDevice: SubDevice) {
    MatterBridgeDeviceManager.checkZigbeeDeviceMatterSyncSupport(subDevice)
}
