/*
 * Keeps a list of devices that must be switched off, mirrored in PendingShutdownStorage, and
 * drives each one through ThermostatSystemControlManager.controlDevice with turnOn=false.
 * initialize loads the stored entries on the manager's own scope. addPendingShutdown(s) record
 * entries in memory and storage, then process them in the caller's coroutine. Each entry gets one
 * attempt, and an Offline result waits for the device to come online and tries once more. After a
 * batch, its ids are removed from memory and storage whether the shutdowns succeeded or not.
 */
package com.galrenex.thermostatsystem.manager

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.PendingDeviceShutdown
import com.galrenex.thermostatsystem.storage.PendingShutdownStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.withLock

/**
 * 恒温系统设备关闭管理器
 * 封装设备关闭相关逻辑，包括持久化、重试等
 */
class ThermostatSystemDeviceShutdownManager private constructor(private val context: Context) {

    /**
     * A var because cleanup swaps in a fresh scope; coroutines launched before the swap are
     * cancelled and later calls use the new scope.
     */
    private var scope: CoroutineScope = createManagerScope()
    /**
     * Read and written only while holding mutex; the storage calls elsewhere run outside the lock.
     */
    private val pendingShutdowns = mutableListOf<PendingDeviceShutdown>()

    // 使用简单的 Mutex 保护列表操作
    private val mutex = kotlinx.coroutines.sync.Mutex()

    companion object {
        private const val TAG = "ThermostatSystemDeviceShutdownManager"

        @Volatile
        private var INSTANCE: ThermostatSystemDeviceShutdownManager? = null

        fun getInstance(context: Context): ThermostatSystemDeviceShutdownManager {
            return INSTANCE ?: synchronized(this) {
                // Keeps the application context rather than the passed one, so the singleton does
                // not hold on to a shorter-lived context.
                INSTANCE ?: ThermostatSystemDeviceShutdownManager(context.applicationContext)
                    .also { INSTANCE = it }
            }
        }
    }

    /**
     * 初始化，加载待关闭设备并开始处理
     */
    fun initialize() {
        // Fire-and-forget on the IO scope; callers are not told when the stored entries have been
        // processed.
        scope.launch {
            loadAndProcessPendingShutdowns()
        }
    }

    /**
     * 添加待关闭设备并立即处理
     */
    suspend fun addPendingShutdown(shutdown: PendingDeviceShutdown) {
        // The caller stays suspended until processing ends, which for an offline device can be up
        // to the 500000 ms wait plus a second control call.
        mutex.withLock {
            pendingShutdowns.add(shutdown)
        }

        PendingShutdownStorage.add(context, shutdown)

        Logger.i(TAG, "添加待关闭设备: deviceId=${shutdown.deviceId}, reason=${shutdown.reason}")

        // 立即处理
        processShutdowns(listOf(shutdown))
    }

    /**
     * 批量添加待关闭设备
     */
    suspend fun addPendingShutdowns(shutdowns: List<PendingDeviceShutdown>) {
        // An empty batch returns before touching storage, logging or processing.
        if (shutdowns.isEmpty()) return

        mutex.withLock {
            pendingShutdowns.addAll(shutdowns)
        }

        PendingShutdownStorage.addAll(context, shutdowns)

        Logger.i(TAG, "批量添加待关闭设备: ${shutdowns.size} 个")

        // 立即处理所有设备
        processShutdowns(shutdowns)
    }

    /**
     * 加载并处理待关闭设备
     */
    private suspend fun loadAndProcessPendingShutdowns() {
        val shutdowns = PendingShutdownStorage.load(context)
        if (shutdowns.isEmpty()) return

        Logger.i(TAG, "加载到 ${shutdowns.size} 个待关闭设备")

        // The stored list replaces the whole in-memory list rather than merging with it.
        mutex.withLock {
            pendingShutdowns.clear()
            pendingShutdowns.addAll(shutdowns)
        }

        // 处理待关闭设备
        processShutdowns(shutdowns)
    }

    /**
     * 处理待关闭设备列表
     */
    private suspend fun processShutdowns(shutdowns: List<PendingDeviceShutdown>) {
        // 逐个处理所有待关闭设备
        shutdowns.forEach { shutdown ->
            processShutdown(shutdown)
        }

        // 移除已处理的设备
        val processedIds = shutdowns.map { it.id }
        // Removal is by id, so every entry sharing a processed id goes. For example, after a batch
        // with ids [a, b], any entry with id a added by another call is dropped too.
        mutex.withLock {
            pendingShutdowns.removeAll { it.id in processedIds }
        }
        PendingShutdownStorage.removeAll(context, processedIds)
    }

    /**
     * 等待设备上线，带超时
     * 使用 DeviceStatusManager 的 observeAllOnlineStatus 来监听设备上线事件
     *
     * @param deviceId 设备ID
     * @param timeout 超时时间（毫秒），默认 500 秒
     * @return true 如果设备上线，false 如果超时
     */
    private suspend fun waitForDeviceOnline(deviceId: String, timeout: Long = 500000): Boolean {
        // The default of 500000 ms is 500 seconds.
        Logger.i(TAG, "等待设备 $deviceId 上线，超时时间: ${timeout}ms")

        // 先检查设备是否已经在线
        if (DeviceStatusManager.isDeviceAllOnline(deviceId)) {
            Logger.i(TAG, "设备已在线: $deviceId")
            return true
        }

        // 监听设备状态变化，等待设备不再离线
        return withTimeoutOrNull(timeout) {
            // The collector may see several non-Offline values, but a continuation can only be
            // resumed once, so repeat emissions would throw; only the first emission may resume
            // it. The flow collection stops at the first non-Offline value or when the job is cancelled.
            suspendCancellableCoroutine<Boolean> { continuation ->
                val job = scope.launch {
                    // 收集设备在线状态流，只要不是离线就算上线
                    val onlineStatus = DeviceStatusManager.observeAllOnlineStatus(deviceId).firstOrNull { allOnlineStatus ->
                        allOnlineStatus != DeviceStatusManager.OnlineStatus.Offline
                    }
                    // firstOrNull gives null if the flow completes without a non-Offline value;
                    // then the continuation is never resumed and the wait ends only at the
                    // timeout, returning false.
                    if (onlineStatus != null) {
                        Logger.i(TAG, "设备上线: $deviceId")
                        // The null second argument means no extra handler runs if the resumed
                        // value is dropped because the waiter was already cancelled.
                        continuation.resume(true, null)
                    }
                }

                // 协程取消时的清理
                continuation.invokeOnCancellation {
                    // Runs on timeout and also when the calling coroutine is cancelled; both cases
                    // log this message and stop the collector.
                    Logger.w(TAG, "等待设备上线超时: $deviceId")
                    job.cancel()
                }
            }
        } ?: false // 除非取消或上线了，要不然这里肯定返回false
    }

    /**
     * 等待设备上线后重试关闭设备
     *
     * @param shutdown 待关闭设备信息
     * @return true 如果关闭成功，false 如果失败
     */
    private suspend fun retryAfterDeviceOnline(shutdown: PendingDeviceShutdown): Boolean {
        // 等待设备上线
        val isOnline = waitForDeviceOnline(shutdown.deviceId)
        // A timeout ends this entry with no further attempt.
        if (!isOnline) {
            Logger.e(TAG, "等待设备上线超时: deviceId=${shutdown.deviceId}")
            return false
        }

        Logger.i(TAG, "设备上线，重试关闭设备: deviceId=${shutdown.deviceId}")

        // 重试关闭
        val controlManager = ThermostatSystemControlManager.getInstance(context)
        // The second and last attempt; any non-Success result, including another Offline, returns
        // false without waiting again.
        val result = controlManager.controlDevice(
            deviceId = shutdown.deviceId,
            outlet = shutdown.outlet,
            turnOn = false,
            enableRetry = false
        )

        return when (result) {
            is ThermostatSystemControlManager.ControlResult.Success -> {
                Logger.i(TAG, "服务就绪后成功关闭设备: deviceId=${shutdown.deviceId}")
                true
            }

            else -> {
                Logger.e(TAG, "设备上线后关闭失败: deviceId=${shutdown.deviceId}")
                false
            }
        }
    }

    /**
     * 处理单个待关闭设备
     */
    private suspend fun processShutdown(shutdown: PendingDeviceShutdown): Boolean {
        // Result mapping: Success gives true, Offline gives one wait-and-retry, and Failed or
        // Retrying give false. processShutdowns ignores the Boolean, so every outcome leads to
        // removal.
        val controlManager = ThermostatSystemControlManager.getInstance(context)

        val result = controlManager.controlDevice(
            deviceId = shutdown.deviceId,
            outlet = shutdown.outlet,
            turnOn = false,
            enableRetry = false
        )

        return when (result) {
            is ThermostatSystemControlManager.ControlResult.Success -> {
                Logger.i(TAG, "成功关闭设备: deviceId=${shutdown.deviceId}, reason=${shutdown.reason}")
                true
            }

            is ThermostatSystemControlManager.ControlResult.Offline -> {
                Logger.w(TAG, "设备显示离线，等待设备上线后重试: deviceId=${shutdown.deviceId}")
                return retryAfterDeviceOnline(shutdown)
            }

            is ThermostatSystemControlManager.ControlResult.Failed -> {
                // 失败时不继续重试
                Logger.w(
                    TAG,
                    "关闭设备失败，不继续重试: deviceId=${shutdown.deviceId}, errorCode=${result.errorCode}"
                )
                false
            }

            is ThermostatSystemControlManager.ControlResult.Retrying -> {
                // 这里不应该收到 Retrying 状态
                Logger.w(TAG, "意外的重试状态: deviceId=${shutdown.deviceId}")
                false
            }
        }
    }

    /**
     * 创建 scope
     */
    private fun createManagerScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 清理资源
     */
    fun cleanup() {
        val oldScope = scope
        // Assigns the new scope before cancelling the old one, so any later launch uses a live
        // scope. The pending list and storage are left as they are.
        scope = createManagerScope()
        oldScope.cancel()
        Logger.d(TAG, "DeviceShutdownManager cleaned up")
    }

}
