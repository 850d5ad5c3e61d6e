/*
 * Builds notification details for a device. The protocol is resolved from the device's uiId, and
 * only a LocalFunction protocol is asked for the notification type and trigger time. The UI
 * delegate supplies the message text, and both the protocol and the assembled NotifyInfo are
 * returned.
 */
package com.galrenex.common.repository.message_center

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.ui_delegate.CommonUIDelegateManager

/**
 * 获取设备的通知详情
 * @param device 设备实体
 * @param triggerSource 触发来源（可选）
 * @param from 来源标识（可选）
 */
fun getDeviceNotifyInfo(
    device: DeviceEntity,
    triggerSource: TriggerSource? = null,
    from: String? = null
): Pair<LocalFunction, NotifyInfo>? {
    // 根据设备 uiid 创建对应的 Protocol
    val protocol = UIIDCommonConfig.createProtocol(device.uiId)
    // Any other protocol yields null, so callers must handle a missing result.
    if (protocol !is LocalFunction) {
        Logger.d("getDeviceNotifyInfo", " ${device.deviceId}_${device.uiId} 没有LocalFunction")
        return null
    }
    val notificationType = protocol.getNotificationType(device.deviceId)
    // 触发时间无法解析时使用当前时间
    val trigTime = protocol.getTrigTime(device.deviceId, triggerSource?.deviceParams)?.let { (it as? String)?.toLongOrNull() ?: (it as? Number)?.toLong() } ?: System.currentTimeMillis()
    // The trigger time is accepted as a numeric String or any Number, so "1700" and 1700 both give
    // 1700L. The delegate is force-unwrapped, so an unset delegate throws here.
    return Pair(protocol, NotifyInfo(
        id = device.deviceId,
        message =  CommonUIDelegateManager.getDelegate()!!.getSensorDeviceNotifyMessage(device, triggerSource, from),
        trigTime = trigTime,
        type = notificationType,
        payload = triggerSource?.deviceParams
    ))
}
