package com.galrenex.localweb.web.util

import com.galrenex.common.db.entity.DeviceEntity

/**
 * 设备集合类型配置
 *
 * @param tag 用于日志标识
 * @param isModuleDevice 模组设备判断函数（集合类型特有）
 * @param getAddress 获取设备地址的函数
 * @param onStatusChanged 状态变化后的回调（集合类型特有逻辑）
 */
data class DeviceCollectionConfig(
    val tag: String,
    val isModuleDevice: (DeviceEntity) -> Boolean,
    val getAddress: suspend (String) -> String?,
    val onStatusChanged: suspend (String) -> Unit
)
