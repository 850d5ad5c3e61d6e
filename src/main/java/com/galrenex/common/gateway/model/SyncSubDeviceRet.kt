package com.galrenex.common.gateway.model

/**
 * 同步设备结果
 */
data class SyncSubDeviceRet(val deviceid: String, val online: Boolean)
