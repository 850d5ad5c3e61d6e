package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

/**
 * 设备工作状态相关功能接口。
 *
 * 适用场景：
 * - 展示或监听设备的运行状态。
 * - 处理设备工作状态在局域网/云端两种在线状态下的数据来源差异。
 *
 * 注意事项：
 * - getWorkStateFlow()/getWorkState() 返回的工作状态码由具体设备定义，UI 层根据场景映射含义。
 */
interface WorkStateFunction {

    /**
     * 监听当前工作状态的 Flow。
     *
     * 协议层需要根据 OnlineStatus 选择局域网或云端数据流，
     * UI 层通过返回值展示或更新设备状态。
     */
    fun getWorkStateFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?

    /**
     * 获取当前工作状态的快照。
     */
    fun getWorkState(thingID: String): Any?
}
