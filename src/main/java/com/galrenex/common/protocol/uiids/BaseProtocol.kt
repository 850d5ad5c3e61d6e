/*
 * Base for device protocols that read device properties through DeviceStatusManager and choose
 * between LAN and cloud data by online status. Property flows and snapshots branch the same way:
 * LanOnline uses the LAN source, Online uses the cloud source, and any other status yields null.
 * combineFlows merges two optional property flows into pairs, and getDeviceStatus returns the
 * whole status map, preferring LAN.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

/**
 * 设备协议基础实现。
 *
 * 提供常用的 Flow 获取与设备状态读取方法，供协议层复用。
 *
 * 注意事项：
 * - LanOnline/Online 以外的在线状态返回 null，不抛异常。
 */
open class BaseProtocol {
    companion object {
        val gson: Gson = Gson()
    }

    /**
     * 根据在线状态选择局域网或云端的属性流。
     */
    open fun getPropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String,
    ): Flow<Any?>? {
        Log.d("getPropertyFlow", "getPropertyFlow: $onlineStatus $key")
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline ->
                DeviceStatusManager.observeLanStatusProperty(thingID, key)
            DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.observeStatusProperty(thingID, key)
            else -> null
        }
    }

    /**
     * 获取设备属性快照。
     */
    protected open fun getDeviceStatusProperty(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String,
    ): Any? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline ->
                DeviceStatusManager.getLanStatusProperty(thingID, key)
            DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.getStatusProperty(thingID, key)
            else -> null
        }
    }

    /**
     * 组合两个 Flow，输出成对数据。
     */
    open fun combineFlows(flow1: Flow<Any?>?, flow2: Flow<Any?>?): Flow<Pair<Any?, Any?>> {
        return if (flow1 != null && flow2 != null) {
            // Pairs appear only after both flows have emitted, then on each new value from either
            // one. For example, 1 and "a" give (1,"a"), and a later 2 gives (2,"a").
            combine(flow1, flow2) { value1, value2 ->
                Pair(value1, value2)
            }
        } else if (flow1 != null) {
            // If one flow is missing, its slot is always null, so callers still receive pairs.
            flow1.map { Pair(it, null) }
        } else if (flow2 != null) {
            flow2.map { Pair(null, it) }
        } else {
            // If both flows are missing, the returned flow completes without emitting.
            emptyFlow()
        }
    }

    /**
     * 获取设备状态快照（局域网优先，其次云端）。
     */
    open fun getDeviceStatus(thingID: String): Map<String, Any>? {
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        if (deviceStatus != null){
            // LAN is checked first, so a device that is online both ways returns its LAN status.
            if (deviceStatus.lanOnline){
                return deviceStatus.lanStatus
            } else if (deviceStatus.isOnline) {
                return deviceStatus.status
            } else {
                return null
            }
        }
        return null
    }
}
