package com.galrenex.common.repository

import com.galrenex.common.log.Logger
import com.galrenex.common.model.IDeviceEntityListener

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * 异步等待获取一个特定的设备 [DeviceEntity] 实体，并通过回调（listener）返回结果。
 *
 * 该方法基于 Kotlin 协程的 [withTimeout] 机制和扩展的 Flow 机制 [collectFirstDeviceEntity] 来实现超时控制。
 *
 * @param timeout 超时时间（毫秒）。该方法底层使用协程的结构化并发机制，一旦超过指定的 timeout，协程将抛出 [TimeoutCancellationException]。
 * @param deviceId 目标设备的唯一标识符，用于查询对应的 [DeviceEntity]。
 * @param listener 结果回调接口，提供两个核心回调入口：
 *   - [IDeviceEntityListener.onResult]：正常执行并成功获取到有效实体时触发。
 *   - [IDeviceEntityListener.onTimeout]：因执行耗时超过 [timeout] 被底层协程强制终止时触发。
 */
internal suspend fun DeviceRepository.awaitDeviceEntity(timeout: Long, deviceId: String, listener: IDeviceEntityListener) {
    // If no non-null entity arrives before timeout milliseconds, collection is cancelled and
    // onTimeout is called instead; onResult and onTimeout never both fire. Other exceptions from
    // the lookup are not caught here.
    try {
        // 使用协程的结构化并发处理超时逻辑 将内部获取动作包裹在 withTimeout 的 Lambda 块中
        withTimeout(timeout) {
            // 将获取逻辑完全委托给底层的 Flow 扩展函数
            collectFirstDeviceEntity(deviceId, listener)
        }
    } catch (e: TimeoutCancellationException) {
        // Only the timeout is handled; the coroutine continues normally after the callback.
        Logger.e("DeviceRepository", "获取设备 $deviceId 超时")
        // 当超时异常被抛出时，主动唤醒 listener 的超时回调
        listener.onTimeout()
    }
}
