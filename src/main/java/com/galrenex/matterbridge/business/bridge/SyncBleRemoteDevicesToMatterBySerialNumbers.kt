package com.galrenex.matterbridge.business.bridge

import com.galrenex.common.log.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 批量同步设备到 Matter 的核心逻辑。
 *
 * 1. 使用 [Semaphore] 限制并发度为 5；
 * 2. 遍历 [syncMap] 启动异步同步任务；
 * 3. 根据 [MatterBridgeDeviceManager.handleDeviceMatterSync] 返回值写入 [successSerialNumbers] / [failedSerialNumbers]，
 *    同步抛出异常时记录日志并视为失败；
 * 4. 等待所有任务完成。
 *
 * @receiver 在 [CoroutineScope] 中被调用，用于 `async` 构造子协程。
 * @param syncMap 需要同步的设备映射（序列号 -> 是否同步到 Matter）。
 * @param successSerialNumbers 成功同步的序列号收集容器（由调用方传入）。
 * @param failedSerialNumbers 同步失败的序列号收集容器（由调用方传入）。
 * @return 每个任务写入收集容器的 `add` 结果。
 */
internal suspend fun CoroutineScope.syncBleRemoteDevicesToMatterBySerialNumbers(
    syncMap: Map<String, Boolean>,
    successSerialNumbers: CopyOnWriteArrayList<String>,
    failedSerialNumbers: CopyOnWriteArrayList<String>
): List<Boolean> {
    // At most five devices sync at once, even though every task starts immediately.
    val semaphore = Semaphore(5)
    val results = syncMap.map { (serialNumber, isSyncMatter) ->
        async(Dispatchers.IO) {
            // A thrown exception is logged and counted as a failure, so one bad device does not
            // cancel the others.
            val result = try {
                semaphore.withPermit {
                    MatterBridgeDeviceManager.handleDeviceMatterSync(serialNumber, isSyncMatter)
                }
            } catch (e: Exception) {
                Logger.e("MatterBridgeDeviceManager", "同步设备 $serialNumber 异常: ${e.message}")
                false
            }
            // Tasks finish concurrently, so the caller's lists must be thread-safe and their order
            // follows completion, not the map.
            if (result) {
                successSerialNumbers.add(serialNumber)
            } else {
                failedSerialNumbers.add(serialNumber)
            }
        }
    }.awaitAll()
    // Each entry is the return value of add, which is always true for these lists.
    return results
}
