/*
 * Empties each of the six flow caches kept on DeviceStatusManager, all in one call.
 */
package com.galrenex.common.manager.device

/**
 * Internal, so only code in this module can call it.
 */
internal fun clearDeviceCaches() {
    DeviceStatusManager.deviceStatusFlowCache.clear()
    DeviceStatusManager.deviceLanStatusFlowCache.clear()
    DeviceStatusManager.deviceLanOnlineFlowCache.clear()
    DeviceStatusManager.deviceOnlineFlowCache.clear()
    DeviceStatusManager.deviceStatusPropertyFlowCache.clear()
    DeviceStatusManager.deviceLanStatusPropertyFlowCache.clear()
}
