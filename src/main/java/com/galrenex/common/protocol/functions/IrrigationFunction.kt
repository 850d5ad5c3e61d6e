package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * 浇花功能相关接口
 */
interface IrrigationFunction {
    /**
     * 观察设备的是否在运行
     * @param onlineStatus 在线状态
     * @param thingID 设备号
     * @param channel 可选参数：指定渠道（可选，默认通道为0）
     * @return 运行状态 Flow
     */

    fun getIsRunning(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): kotlinx.coroutines.flow.Flow<Boolean>{
        return flowOf(false)
    }

    /**
     * A two-argument call resolves to the overload above, because Kotlin prefers the candidate
     * that needs no default. This one is reached only when a channel is passed explicitly.
     */
    fun getIsRunning(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        channel: Int = 0
    ): kotlinx.coroutines.flow.Flow<Boolean>{
        // Both defaults emit a single false and then complete, so collectors see "not running"
        // once rather than a live stream.
        return flowOf(false)
    }



    /**
     * 观察设备的计划信息
     * @param onlineStatus 在线状态
     * @param thingID 设备号
     * @return 计划信息 Flow，返回值可能为 list
     */
    fun getIrrigationInfoFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>

    /**
     * 观察设备的喷水时间
     * @param onlineStatus 在线状态
     * @param thingID 设备号
     * @return 喷水时间 Flow
     */
    fun getIrrigationTimeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>

    /**
     * 观察设备的自动浇水动作
     * @param onlineStatus 在线状态
     * @param thingID 设备号
     * @return 自动浇水动作 Flow
     */
    fun getAutoIrrigationActionFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?{return null}

    /**
     * 托管单次体积的参数
     * @param thingID 设备号
     * @param volume 单次体积值
     * @return 单次体积参数
     */
    fun getControllerVolumeOnceParams(thingID: String, volume: Number): Map<String, Any?>


    /**
     * 托管体积的单位flow
     * @param onlineStatus 在线状态
     * @param thingID 设备号
     * @return 单位 Flow
     */
    fun getVolumeUnitFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>



    /**
     * 设置单位的参数
     */
    fun getVolumeUnitParams(unit: Any?): Map<String, Any>? {
        // Null, unlike getControllerTimeOnceParams, which returns an empty map; callers must
        // handle both shapes.
        return null
    }


    /**
     * 是否是英制加仑
     */
    fun isImperialGal(thingID: String): Boolean {
        return false
    }


    /**
     * 是否支持体积设置
     * 默认为 true
     */
    fun isSupportVolume(thingID: String): Boolean {
        // Volume settings are assumed supported unless an implementation turns them off.
        return true
    }

    /**
     * 获取设置单次时间参数
     */
    fun getControllerTimeOnceParams(thingID: String, totalTime: String): Map<String, Any?> {
        return emptyMap()
    }



}
