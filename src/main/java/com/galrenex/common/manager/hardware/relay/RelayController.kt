/*
 * Filters and rewrites relay switch commands, reacts to relays turning on with timed pulse
 * shut-offs, and reads or writes per-channel relay state and power-on modes through sysfs files
 * under /sys/class/st_relay. The RelayConfig stored by updateConfig is the shared state that the
 * policy, pulse, conflict and startup methods read, and each of them returns early while it is
 * null, so updateConfig must be called first. Incoming commands pass through
 * applyRelayControlPolicy, which applies the separation filter and then the interlock, while state
 * changes go out through changeRelayState. Pulse jobs run on an IO scope and are tracked per
 * outlet in pulseJobs.
 */
package com.galrenex.common.manager.hardware.relay

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.common.utils.OperatorUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RelayController {
    companion object {
        private const val TAG = "RelayController"
        /**
         * Channel files are named by appending a 1-based number, so outlet 0 reads relay1.
         */
        private const val RELAY_PATH = "/sys/class/st_relay/relay"
        /**
         * Holds one comma-separated startup mode per channel, read and written as a whole line.
         */
        private const val START_UP_PATH = "/sys/class/st_relay/mode"
    }

    /**
     * Serialises handleRelayStateChange and resolveInterlockConflictIfNeeded; coroutines they
     * launch run outside the lock.
     */
    private val mutex = Mutex()

    // 用于启动点动任务的协程
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // 当前配置
    private var currentConfig: RelayConfig? = null

    // 点动任务映射表
    internal val pulseJobs = mutableMapOf<Int, Job>()

    /**
     * 更新控制器的配置
     * @param config 新配置
     */
    fun updateConfig(config: RelayConfig) {
        // Read without the mutex; only calls made after the update see the new config.
        currentConfig = config
        Logger.d(TAG, "配置已更新: config=$config")
    }

    /**
     * 从控制参数中过滤掉已启用继电器分离的通道，并应用互锁策略
     *
     * @param switches 控制参数（应为 List 格式）
     * @return 处理后的控制参数
     */
    fun applyRelayControlPolicy(switches: Any): Map<String, Any> {
        // 尝试将参数解析为 List 格式
        val rawSwitches = (switches as? List<*>) ?: run {
            // Input that is not a List is returned unchanged under the switches key, with no
            // policy applied.
            Logger.w(TAG, "Invalid switches format")
            return mapOf("switches" to switches)
        }


        // Without a config the raw input is also passed through, so separation and interlock only
        // apply after updateConfig.
        val config = currentConfig ?: run {
            Logger.w(TAG, "配置未初始化")
            return mapOf("switches" to switches)
        }
        // Snapshot of on/off states that the interlock step uses to decide which channels to
        // switch off.
        val currentState = RelayManager.getCurrentState()

        // 解析输入的通道控制参数
        val inputSwitches =
            rawSwitches.mapNotNull { switch ->
                (switch as? Map<*, *>)?.let { map ->
                    val outlet = (map["outlet"] as? Number)?.toInt()
                    val switchType = map["switch"] as? String
                    // Entries lacking a numeric outlet or a string switch are dropped, and toMap
                    // keeps the last entry for a repeated outlet, e.g. [{0,on},{0,off}] becomes
                    // {0=off}.
                    if (outlet != null && switchType != null) {
                        outlet to switchType
                    } else {
                        null
                    }
                }
            }.toMap()

        Logger.d(TAG, "输入控制参数: $inputSwitches")
        Logger.d(TAG, "当前配置: lockEnabled=${config.lockEnabled}, relaySeparations=${config.relaySeparations}")
        Logger.d(TAG, "当前状态: $currentState")

        // 处理通道分离策略，过滤掉已启用分离的通道
        var processedSwitches = applyRelaySeparationPolicy(inputSwitches)
        
        // 处理互锁策略，如果启用，只保留一个开启指令并自动关闭其他通道
        processedSwitches = applyInterlockPolicy(processedSwitches, config, currentState)
        Logger.d(TAG, "互锁处理后: $processedSwitches")

        // 将处理后的控制参数转换回原始格式
        val finalSwitches =
            processedSwitches.map { (outlet, switchType) ->
                mapOf(
                    "outlet" to outlet,
                    "switch" to switchType,
                )
            }

        // When every command was filtered out the result is an empty map with no switches key
        // rather than an empty list.
        val filteredSwitches = buildMap {
            // 只有在有剩余指令时才添加该字段
            if (finalSwitches.isNotEmpty()) {
                put("switches", finalSwitches)
            }
        }

        Logger.d(TAG, "最终控制参数: $filteredSwitches")
        return filteredSwitches
    }

    /**
     * 应用通道分离策略，过滤掉已启用继电器分离的通道
     * @param requestedSwitches 请求的控制指令
     * @return 过滤后的控制指令，已启用继电器分离的通道被过滤掉
     */
    private fun applyRelaySeparationPolicy(requestedSwitches: Map<Int, String>): Map<Int, String> {
        // With separation enabled on outlet 1, {0=on,1=on} becomes {0=on}.
        return requestedSwitches.filter { (outlet, _) ->
            // 只执行未启用继电器分离的通道
            !RelayManager.isRelaySeparationEnabled(outlet)
        }
    }

    /**
     * 应用互锁策略
     * @param inputSwitches 输入的控制指令
     * @param config 当前配置
     * @param currentState 当前状态
     * @return 处理后的控制指令
     */
    private fun applyInterlockPolicy(
        inputSwitches: Map<Int, String>,
        config: RelayConfig,
        currentState: Map<Int, Boolean>,
    ): Map<Int, String> {
        if (!config.lockEnabled) {
            // 互锁未启用，直接返回
            return inputSwitches
        }
        
        // Built fresh, so when an on request exists only the chosen on, the derived offs and the
        // input offs survive; other on requests and any other switch values are dropped.
        val result = mutableMapOf<Int, String>()
        val channelCount = RelayManager.getChannelCount()
        
        // 查找需要开启的通道
        val onSwitches = inputSwitches.filter { (_, switchType) -> switchType == "on" }
        
        if (onSwitches.isNotEmpty()) {
            // 有开启请求，只保留编号最小的开启请求
            val firstOnChannel = onSwitches.keys.minOrNull()
            if (firstOnChannel != null) {
                Logger.d(TAG, "互锁: 通道$firstOnChannel 开启，关闭其他通道")
                
                // 开启选中的通道
                result[firstOnChannel] = "on"
                
                // 关闭所有其他通道
                for (channel in 0 until channelCount) {
                    // 检查该通道是否启用继电器分离
                    if (RelayManager.isRelaySeparationEnabled(channel)) {
                        // 开启继电器分离的不参与互锁判断
                        Logger.i(TAG, "通道$channel 开启继电器分离，不参与互锁判断")
                        continue
                    }
                    
                    // Only channels the snapshot reports as on get an off command; the chosen
                    // channel is skipped even if it is already on.
                    if (channel != firstOnChannel && currentState[channel] == true) {
                        // 关闭其他已启用的通道
                        result[channel] = "off"
                        Logger.d(TAG, "互锁: 自动关闭通道$channel")
                    }
                }
            }
            
            // 保留输入中的关闭指令
            val offSwitches = inputSwitches.filter { (_, switchType) -> switchType == "off" }
            // Input off commands are written after the automatic offs and may repeat them.
            offSwitches.forEach { (channel, switchType) ->
                result[channel] = switchType
            }
        } else {
            // 没有开启请求，保留所有请求
            result.putAll(inputSwitches)
        }
        
        return result
    }

    /**
     * 切换继电器通道状态
     *  @param context: Context 上下文
     *  @param newStatus 新状态 例: switches[outlet:0,switch:on]
     */
    suspend fun changeRelayState(
        context: Context,
        newStatus: Map<String, Any>,
    ) {
        // Commands are sent for this device's ID; the pulse and conflict paths reuse this method
        // to switch outlets off.
        val deviceId = StaticDataManager.getDeviceID()
        // 设备状态更新
        OperatorUtil.changeDeviceStatus(
            context,
            deviceId,
            newStatus,
        )
    }

    /**
     * 处理继电器状态变化事件
     *
     * @param context: Context 上下文
     * @param outlet 继电器通道号
     * @param on 继电器是否开启，true=开启，false=关闭
     */
    suspend fun handleRelayStateChange(
        context: Context,
        outlet: Int,
        on: Boolean,
    ) {
        // Holding the mutex keeps two rapid on-events for one outlet from interleaving the cancel
        // and relaunch of its pulse job.
        mutex.withLock {
            // 获取当前配置
            val config = currentConfig ?: run {
                Logger.w(TAG, "配置未初始化")
                return
            }

            // 如果继电器是关闭状态，不需要处理点动
            if (!on) return

            // 处理点动配置
            // 检查是否需要执行点动
            val pulseConfig = config.pulseConfig.find { it.outlet == outlet }
            // A pulse needs a config entry for this outlet with pulse set; width is the on-time in
            // milliseconds before the automatic off.
            if (pulseConfig?.pulse == true) {
                executePulse(context, outlet, pulseConfig.width)
            }
        }
    }

    /**
     * 读取继电器通道当前状态
     *
     * @param outlet 继电器通道号
     * @return 继电器状态 (ON 或 OFF)
     */
    fun readOutletState(outlet: Int): RelayState {
        // Reads the sysfs file on every call, with no caching.
        return readOutletStateFromSys(outlet)
    }

    /**
     * 应用通电反应配置
     * 将当前配置写入设备
     */
    suspend fun applyStartupConfig() {
        val config = currentConfig ?: run {
            Log.w(TAG, "配置未初始化，无法应用通电反应配置")
            return
        }
        
        Log.d(TAG, "应用通电反应配置")
        // Outlets missing from startupConfig default to mode 0, so for four channels with only
        // outlet 1 set to mode m the line written is 0,m,0,0.
        val startupMap =
            config.startupConfig.associate { it.outlet to it.startupMode.local }
        val modes =
            (0 until RelayManager.getChannelCount()).joinToString(",") { outlet ->
                startupMap[outlet] ?: "0"
            }
        writeStartupMode(modes)
    }

    /**
     * 从系统读取通电反应配置
     * @return 各通道的通电反应配置，读取失败时返回 null
     */
    fun readStartupConfigFromSys(): List<StartupConfig>? {
        try {
            val process =
                Runtime.getRuntime().exec(
                    arrayOf(
                        "sh",
                        "-c",
                        "cat $START_UP_PATH",
                    ),
                )

            val reader = BufferedReader(InputStreamReader(process.inputStream))
            // Channels are numbered by position in the line; if nothing is read, the fallback list
            // holds Ints, which the String cast below turns into mode "0" for two outlets.
            val modes = reader.readLine()?.trim()?.split(",") ?: listOf(0, 1)
            Logger.d(TAG, "读取通电反应配置： $modes")

            // Waited on only after the line has been read from the process output.
            process.waitFor()
            return modes.mapIndexed { index, mode ->
                StartupConfig(
                    outlet = index,
                    // 非字符串的值按 "0" 处理
                    startupMode = StartupMode.fromLocal((mode as? String) ?: "0"),
                )
            }
        } catch (e: Exception) {
            // Any exception is logged and the method falls through to return null.
            Logger.e(TAG, "读取通电反应配置失败： $e")
        }
        return null
    }

    /**
     * 写入通电反应配置
     * @param modes 通电反应配置字符串
     */
    private suspend fun writeStartupMode(modes: String) {
        try {
            // Runs as a root shell command; exceptions are logged and not rethrown, so callers
            // cannot tell whether the write took effect.
            CommandUtils.execRootCommand("echo $modes > $START_UP_PATH")
            Logger.d(TAG, "写入通电反应配置成功: modes=$modes")
        } catch (e: Exception) {
            Logger.e(TAG, "写入通电反应配置异常:  modes=$modes, e:$e")
        }
    }

    /**
     * 处理互锁冲突
     * 检测并处理多个通道同时开启的情况
     * 优先保持第一个开启的通道，关闭其他通道
     * 
     * @param context 应用上下文
     */
    suspend fun resolveInterlockConflictIfNeeded(context: Context) {
        mutex.withLock {
            val config = currentConfig ?: return
            
            // 检查互锁是否启用
            if (!config.lockEnabled) {
                return
            }
            
            // 检测开启的通道
            val onChannels = (0 until RelayManager.getChannelCount())
                .filter { outlet -> readOutletState(outlet) == RelayState.ON }
            
            // 如果只有一个通道开启，不需要处理
            if (onChannels.size <= 1) {
                return
            }
            
            // Channels are scanned in ascending order, so the kept channel is the lowest-numbered
            // one reading ON, e.g. ON at 1 and 3 keeps 1 and switches off 3.
            Logger.w(TAG, "互锁冲突: 多个通道同时开启 $onChannels，优先保持通道${onChannels.first()}，关闭其他通道")
            
            // 需要关闭的通道（除了第一个）
            val channelsToOff = onChannels.drop(1)
            
            // 构建关闭指令
            val switchesToOff = channelsToOff.map { outlet ->
                mapOf("outlet" to outlet, "switch" to "off")
            }
            
            // 如果有通道需要关闭，执行状态变更
            if (switchesToOff.isNotEmpty()) {
                // Launched on the scope, so the off command runs after the lock is released and
                // this method returns before the change completes.
                scope.launch {
                    changeRelayState(context, mapOf("switches" to switchesToOff))
                }
            }
        }
    }

    /**
     * 从系统文件读取继电器通道状态
     * @param outlet 继电器通道号
     * @return 继电器状态
     */
    private fun readOutletStateFromSys(outlet: Int): RelayState {
        // Outlets are 0-based while the sysfs files are 1-based.
        val relayNum = outlet + 1
        try {
            // 读取继电器当前状态
            val statusProcess =
                Runtime.getRuntime().exec(
                    arrayOf(
                        "sh",
                        "-c",
                        "cat $RELAY_PATH$relayNum",
                    ),
                )

            val reader = BufferedReader(InputStreamReader(statusProcess.inputStream))
            val state = reader.readLine()?.trim() ?: "0"
            statusProcess.waitFor()
            Logger.d(TAG, "读取继电器通道状态: outlet=$outlet, value=$state")
            // An empty read is passed as "0", and any value fromLocal does not recognise falls
            // back to OFF.
            return RelayState.fromLocal(state) ?: RelayState.OFF
        } catch (e: Exception) {
            Logger.e(TAG, "读取继电器异常: outlet=$outlet,e:$e")
            return RelayState.OFF
        }
    }

    private fun executePulse(
        context: Context,
        outlet: Int,
        width: Int,
    ) {
        // Cancelling first restarts the timer on each new on-event, so only the latest pulse
        // switches the outlet off.
        cancelPulse(outlet)
        Log.d(TAG, "启动点动: outlet=$outlet, width=${width}ms")
        val job =
            scope.launch {
                delay(width.toLong())
                // 点动结束后，检查继电器当前状态，如果是关闭状态，则不需要操作
                val currentState = readOutletState(outlet)
                if (currentState == RelayState.OFF) {
                    Logger.d(TAG, "点动结束，继电器状态已是关闭，无需重复关闭")
                    pulseJobs.remove(outlet)
                    return@launch
                }
                Logger.d(TAG, "点动结束，关闭继电器: outlet=$outlet")

                val newStatus = mapOf("switches" to listOf(mapOf("outlet" to outlet, "switch" to "off")))
                changeRelayState(context, newStatus)
                pulseJobs.remove(outlet)
            }
        // The coroutine removes its own entry when it finishes, whether or not it sent an off.
        pulseJobs[outlet] = job
    }

    private fun cancelPulse(channel: Int) {
        // The entry is removed even when the job has already finished.
        pulseJobs[channel]?.let { job ->
            if (job.isActive) {
                Log.d(TAG, "取消点动任务: outlet=$channel")
                job.cancel() // 取消点动协程
            }
            pulseJobs.remove(channel)
        }
    }

    // 清理资源
    fun cleanup() {
        // Cancels pending pulses only; the scope itself stays usable for later pulses.
        pulseJobs.values.forEach { it.cancel() }
        pulseJobs.clear()
    }
}
