/*
 * Sends on/off switch commands to a device and, when a command fails with a code other than
 * success or offline, keeps resending it on a background coroutine with growing delays until it
 * succeeds, the device goes offline or disappears, or the retry is cancelled. controlDevice looks
 * up the device, checks its online status, builds protocol-specific parameters and calls
 * OperatorUtil, handing other error codes to startRetry. startRetry's loop calls controlDevice
 * again with retry disabled. Running jobs and their published RetryState share one key per device
 * and outlet, and cleanup cancels everything and replaces the scope so the singleton can be used
 * again.
 */
package com.galrenex.thermostatsystem.manager

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * Thermostat System 控制管理器类
 *
 * 用于处理设备的控制逻辑，支持重试机制和离线检测
 *
 * 功能：
 * 1. 统一处理设备控制命令
 * 2. 离线检测，离线时不重试
 * 3. 重试机制，按照设定的时间间隔重试
 * 4. 提供重试状态查询接口
 *
 * 使用方式：
 * ```kotlin
 * val manager = ThermostatSystemControlManager.getInstance(context)
 * manager.controlDevice(deviceId, outlet = 0, turnOn = true)
 * ```
 */
class ThermostatSystemControlManager private constructor(private val context: Context) {

    /**
     * Declared var so cleanup can swap in a fresh scope after cancelling the old one; the
     * SupervisorJob keeps one failing retry coroutine from cancelling the others.
     */
    private var scope = createManagerScope()
    private val deviceRepository = DeviceRepository.getInstance(context)


    /**
     * 控制结果
     */
    sealed class ControlResult {
        /**
         * 控制成功
         */
        object Success : ControlResult()

        /**
         * 控制失败
         *
         * @param errorCode 错误码
         * @param message 错误消息
         */
        data class Failed(val errorCode: Int, val message: String) : ControlResult()

        /**
         * 设备离线
         *
         * @param deviceId 设备ID
         */
        data class Offline(val deviceId: String) : ControlResult()

        /**
         * 正在重试
         *
         * @param retryCount 已重试次数
         * @param nextRetrySeconds 下次重试延迟（秒）
         */
        data class Retrying(val retryCount: Int, val nextRetrySeconds: Long) : ControlResult()
    }

    // 重试相关数据
    private val retryJobs = ConcurrentHashMap<String, Job>() // key: deviceId:outlet
    /**
     * Each update assigns a new immutable map, so collectors of retryStates receive a fresh
     * snapshot instead of a mutated one.
     */
    private val _retryStates = MutableStateFlow<Map<String, RetryState>>(emptyMap())
    val retryStates: StateFlow<Map<String, RetryState>> = _retryStates.asStateFlow()

    /**
     * 重试状态数据类
     */
    data class RetryState(
        val deviceId: String,
        val outlet: Int?,
        val retryCount: Int,
        val nextRetryTime: Long,
        val isRetrying: Boolean,
        val turnOn: Boolean
    )

    /**
     * 控制设备开关
     *
     * @param deviceId 设备ID
     * @param outlet 插座编号（对于多路开关）
     * @param turnOn true=打开, false=关闭
     * @param enableRetry 是否启用重试（默认 true）
     * @return ControlResult 控制结果
     */
    suspend fun controlDevice(
        deviceId: String,
        outlet: Int? = null,
        turnOn: Boolean,
        enableRetry: Boolean = true
    ): ControlResult {
        // 1. 获取设备信息
        val deviceEntity = deviceRepository.getDeviceById(deviceId)
        // An unknown device returns Failed with code 1000 and leaves any existing retry job and
        // state untouched.
        if (deviceEntity == null) {
            Logger.e(TAG, "Device not found: $deviceId")
            return ControlResult.Failed(1000, "设备不存在")
        }

        // 2. 检查设备在线状态
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)
        // Offline is detected before any command is sent, and the retry for this device and outlet
        // is dropped so it does not keep waking up.
        if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            Logger.e(TAG, "Device offline: $deviceId")
            // 离线时取消重试
            cancelRetry(deviceId, outlet)
            return ControlResult.Offline(deviceId)
        }

        // 3. 获取 protocol
        val protocol = UIIDCommonConfig.createProtocol(deviceEntity.uiId)

        // 4. 构建控制参数
        val params = buildControlParams(protocol, deviceId, outlet, turnOn)
        // An empty map means an unsupported protocol or a missing outlet on a multi-channel
        // device; it is reported as Failed(-1) and never retried.
        if (params.isEmpty()) {
            Logger.e(TAG, "Failed to build control params")
            return ControlResult.Failed(-1, "构建控制参数失败")
        }

        // 5. 执行控制命令
        val response =
            OperatorUtil.changeDeviceStatus(context, deviceId, params, ControlSource.UI)

        // Response codes: 0 is success, 1004 is treated as offline, and every other code either
        // starts a retry or is returned as Failed with that code.
        return when (response) {
            0 -> {
                // 成功
                cancelRetry(deviceId, outlet)
                ControlResult.Success
            }

            1004 -> {
                // 设备离线，不重试
                cancelRetry(deviceId, outlet)
                ControlResult.Offline(deviceId)
            }

            else -> {
                // 其他错误，如果启用重试则启动重试任务
                if (enableRetry) {
                    startRetry(deviceId, outlet, turnOn)
                    // The new job runs asynchronously, so this reads whatever state has been
                    // published by now; with no entry the count falls back to 0, giving
                    // Retrying(0, 5) because 5000 ms / 1000 = 5.
                    val retryState = getRetryState(deviceId, outlet)
                    ControlResult.Retrying(
                        retryState?.retryCount ?: 0,
                        calculateNextRetryDelay((retryState?.retryCount ?: 0)) / 1000
                    )
                } else {
                    // The retry loop always takes this branch, because it calls with enableRetry =
                    // false and needs the Failed result to keep looping.
                    ControlResult.Failed(response, "控制失败")
                }
            }
        }
    }

    /**
     * 构建控制参数
     *
     * @param protocol 设备协议
     * @param deviceId 设备ID
     * @param outlet 插座编号（对于多路开关）
     * @param turnOn true=打开, false=关闭
     * @return 参数Map，空Map表示构建失败
     */
    private fun buildControlParams(
        protocol: Any,
        deviceId: String,
        outlet: Int?,
        turnOn: Boolean
    ): Map<String, Any?> {
        // MultiSwitchFunction is checked first, so a protocol matching both types takes the
        // channel path.
        return when (protocol) {
            is MultiSwitchFunction -> {
                // 多路开关：根据通道数判断，单通道固定使用 0
                val channel = if (protocol.getSwitchCount(deviceId) == 1) 0 else outlet
                Logger.d(
                    TAG,
                    "Building control params for $deviceId outlet: $channel, turnOn-> $turnOn"
                )
                // A device reporting one switch always uses channel 0, whatever outlet was passed;
                // otherwise the outlet is used. For example, a count of 1 with outlet 3 gives
                // channel 0, and a count of 4 with outlet null gives an empty map.
                channel?.let { protocol.getChannelTurnOnOffParams(deviceId, it, turnOn) }
                    ?: run {
                        Logger.e(TAG, "Outlet is required for multi-channel device")
                        emptyMap()
                    }
            }

            is SwitchFunction -> {
                // 单路开关
                protocol.getTurnOnOffParams(deviceId, turnOn)
            }

            else -> {
                // The class name is logged, and the empty result makes controlDevice return
                // Failed(-1).
                Logger.e(TAG, "Unsupported protocol type: ${protocol.javaClass.simpleName}")
                emptyMap()
            }
        }
    }

    /**
     * 启动重试任务
     *
     * @param deviceId 设备ID
     * @param outlet 插座编号
     * @param turnOn true=打开, false=关闭
     */
    private fun startRetry(deviceId: String, outlet: Int?, turnOn: Boolean) {
        // Only one retry job exists per device-and-outlet key, so a new failure restarts the
        // schedule from the first delay.
        val key = getRetryKey(deviceId, outlet)

        // 取消已有的重试任务
        retryJobs[key]?.cancel()

        // 创建新的重试任务
        val job = scope.launch {
            // The count starts at 0, so the first resend waits 5 s.
            var retryCount = 0
            while (true) {
                // 计算下次重试延迟
                val delayTime = calculateNextRetryDelay(retryCount)
                Logger.d(
                    TAG,
                    "Retry scheduled for $deviceId (outlet=$outlet) in ${delayTime}ms"
                )

                // 更新重试状态
                updateRetryState(
                    deviceId,
                    outlet,
                    retryCount,
                    System.currentTimeMillis() + delayTime,
                    true,
                    turnOn
                )

                // 等待延迟
                delay(delayTime)

                // 再次检查设备是否存在然后重试
                val deviceEntity = deviceRepository.getDeviceById(deviceId)
                // A device deleted while waiting ends the loop without another send and clears its
                // published state.
                if (deviceEntity == null) {
                    Logger.e(TAG, "Device not found during retry: $deviceId")
                    removeRetryState(deviceId, outlet)
                    break
                }
                Logger.d(
                    TAG,
                    "Retrying control for $deviceId (outlet=$outlet), attempt ${retryCount + 1}"
                )
                // Passing false stops the nested call from starting a retry of its own, so it can
                // only return Success, Offline or Failed.
                val result = controlDevice(deviceId, outlet, turnOn, false)

                // Only Failed continues. The delays run 5 s, 10 s and 30 s, then 60 s for every
                // later attempt, and there is no cap on the number of attempts.
                when (result) {
                    is ControlResult.Success -> {
                        Logger.d(TAG, "Retry succeeded for $deviceId")
                        removeRetryState(deviceId, outlet)
                        break
                    }

                    is ControlResult.Offline -> {
                        Logger.d(TAG, "Device offline during retry: $deviceId")
                        removeRetryState(deviceId, outlet)
                        break
                    }

                    is ControlResult.Failed -> {
                        // 重试失败，继续重试
                        retryCount++
                        Logger.d(TAG, "Retry failed for $deviceId, will retry again")
                    }

                    is ControlResult.Retrying -> {
                        // 理论上不会执行到这里
                        removeRetryState(deviceId, outlet)
                        // Retrying cannot come back from a call with retry disabled, so this
                        // branch only clears the state and stops.
                        break
                    }
                }
            }
        }

        // put returns the job stored before it, which is cancelled in case another call stored a
        // job between the earlier cancel and this line.
        retryJobs.put(key, job)?.cancel()
    }

    /**
     * 取消重试任务
     *
     * @param deviceId 设备ID
     * @param outlet 插座编号
     */
    fun cancelRetry(deviceId: String, outlet: Int? = null) {
        val key = getRetryKey(deviceId, outlet)
        // When no retry is active for the key, both the removal and the state clearing do nothing,
        // and only the log line has an effect.
        retryJobs.remove(key)?.cancel()
        removeRetryState(deviceId, outlet)
        Logger.d(TAG, "Retry cancelled for $deviceId (outlet=$outlet)")
    }

    /**
     * 获取重试状态
     *
     * @param deviceId 设备ID
     * @param outlet 插座编号
     * @return RetryState 重试状态，null表示未在重试
     */
    fun getRetryState(deviceId: String, outlet: Int?): RetryState? {
        val key = getRetryKey(deviceId, outlet)
        // Null when the key was never published or has already been removed.
        return _retryStates.value[key]
    }

    /**
     * 更新重试状态
     */
    private fun updateRetryState(
        deviceId: String,
        outlet: Int?,
        retryCount: Int,
        nextRetryTime: Long,
        isRetrying: Boolean,
        turnOn: Boolean
    ) {
        val key = getRetryKey(deviceId, outlet)
        val state = RetryState(
            deviceId = deviceId,
            outlet = outlet,
            retryCount = retryCount,
            nextRetryTime = nextRetryTime,
            isRetrying = isRetrying,
            turnOn = turnOn
        )
        // Adding a pair with an existing key replaces that entry, so each key holds only the
        // latest attempt's state.
        _retryStates.value = _retryStates.value + (key to state)
    }

    /**
     * 移除重试状态
     */
    private fun removeRetryState(deviceId: String, outlet: Int?) {
        val key = getRetryKey(deviceId, outlet)
        _retryStates.value = _retryStates.value - key
    }

    /**
     * 获取重试任务的key
     */
    private fun getRetryKey(deviceId: String, outlet: Int?): String {
        // Device "a" with no outlet uses key "a", and with outlet 2 it uses "a:2", so the two are
        // tracked separately.
        return if (outlet != null) "$deviceId:$outlet" else deviceId
    }

    /**
     * 创建管理器作用域
     */
    private fun createManagerScope(): CoroutineScope {
        // The IO dispatcher runs the repository lookups and OperatorUtil calls made inside retry
        // jobs.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * 清理所有重试任务
     */
    fun cleanup() {
        // Jobs are cancelled before the map and states are cleared, so no running loop republishes
        // state after the reset.
        retryJobs.values.forEach { it.cancel() }
        retryJobs.clear()
        _retryStates.value = emptyMap()
        // 重新创建作用域，确保可以再次使用
        scope.cancel()
        scope = createManagerScope()
        Logger.d(TAG, "All retry tasks cleaned up")
    }

    /**
     * 计算下次重试延迟（毫秒）
     *
     * @param retryCount 已重试次数
     * @return 延迟毫秒数
     */
    private fun calculateNextRetryDelay(retryCount: Int): Long {
        // 重试间隔：5s -> 10s -> 30s -> 60s -> 60s
        return when (retryCount) {
            // Index 0 is the first wait. Negative counts also fall to the 60 s branch.
            0 -> 5000L   // 5秒
            1 -> 10000L  // 10秒
            2 -> 30000L  // 30秒
            else -> 60000L // 60秒
        }
    }

    companion object {
        private const val TAG = "ThermostatSystemControlManager"

        /**
         * Volatile plus the second null check inside synchronized ensures only one instance is
         * created, even under concurrent first calls.
         */
        @Volatile
        private var instance: ThermostatSystemControlManager? = null

        /**
         * 获取单例实例
         */
        fun getInstance(context: Context): ThermostatSystemControlManager {
            return instance ?: synchronized(this) {
                // The application context is stored so that the long-lived singleton does not keep
                // a shorter-lived context alive.
                instance ?: ThermostatSystemControlManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
