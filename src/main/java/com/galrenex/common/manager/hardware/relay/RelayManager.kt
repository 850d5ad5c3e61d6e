/*
 * Keeps the relay configuration for the device's relay channels, takes cloud updates and reports
 * state back to the device status store. initialize loads the channel count and then the stored
 * config, pushes it to the RelayController and syncs hardware state, in that order.
 * handleCloudConfig merges incoming fields into a copy of the current config, and applyConfig
 * saves and publishes that copy. The StateFlow holds the single shared RelayConfig that every
 * reader and the pulse observer consult. Pulse timers and relay switching are handled by the
 * controller.
 */
package com.galrenex.common.manager.hardware.relay

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * 统一的本地继电器管理器
 *
 * 特点：
 * 1. 直接管理所有继电器硬件操作，自行处理云端配置更新
 * 2. 提供清晰的配置读写接口
 */
object RelayManager: IRelayManager.Stub() {

    private const val TAG = "RelayManager"
    private const val KEY_LOCAL_RELAY_CONFIG = "local_relay_config"
    /**
     * Set only at the end of initialize, so later calls return early and a call that throws before
     * that point can be retried.
     */
    private var isInitialize: Boolean = false
    /**
     * Used when the current version has no entry in relayCountMap, and as the count before
     * initialize runs.
     */
    private const val DEFAULT_RELAY_COUNT = 2

    // 云端配置字段名常量
    private const val LOCK_KEY = "lock"
    /**
     * Cloud field name that carries the startup (power-on) list, parsed into startupConfig.
     */
    private const val START_UP_KEY = "configure"
    private const val PULSE_KEY = "pulses"
    private const val RELAY_SEPARATIONS = "relaySeparations"

    //版本与继电器数量关系
    private val relayCountMap: Map<String, Int> = mapOf(
        VersionUtils.sonoff278 to 2
    )

    /**
     * Assigned only in initialize; the pulse observer, interlock resolution and channel reset pass
     * it to the controller.
     */
    private lateinit var mContext: Context

    private var relayCount: Int = DEFAULT_RELAY_COUNT // 继电器通道数
    /**
     * SupervisorJob keeps one failing launched job from cancelling the others or the scope, and
     * Default runs these jobs off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Declared after relayCount, so this first default is built for the declared count of 2;
     * initialize replaces it with the loaded config.
     */
    private val _configFlow = MutableStateFlow(getDefaultConfig())
    val configFlow: StateFlow<RelayConfig> = _configFlow.asStateFlow()

    // RelayController实例，处理硬件操作
    val controller = RelayController()


    /**
     * Returns the same read-only flow as configFlow, as a method.
     */
    fun getRelayConfigFlow(): StateFlow<RelayConfig> = configFlow

    /**
     * 获取当前配置（同步）
     */
    fun getCurrentConfig(): RelayConfig = _configFlow.value

    /**
     * 获取通道数
     */
    fun getChannelCount(): Int = relayCount


    /**
     * 初始化
     * 1.初始化
     * 2.加载配置
     */
    fun initialize(context: Context) {
        // Devices where isSupportRelay is false never set the context or start the observer.
        if (isInitialize || !isSupportRelay()) return
        Log.d(TAG, "初始化本地继电器管理器")
        mContext = context
        // 加载继电器数量
        loadRelayCount()
        // 加载配置
        val config = loadConfig()
        // The channel count is loaded first because loadConfig can fall back to getDefaultConfig,
        // which sizes its lists by relayCount.
        _configFlow.value = config
        controller.updateConfig(config)
        // 同步继电器物理状态
        syncRelaySwitchesState()
        // Runs after the flow holds the loaded config, because it reads relaySeparations from it.
        syncRelaySeparations()
        // Interlock resolution runs asynchronously after the controller has the config, so
        // initialize returns without waiting for it.
        scope.launch {
            controller.resolveInterlockConflictIfNeeded(mContext)
        }
        // 启动开关状态监听
        observeRelaySwitchesStateChange()
        // Only reached when every step above has finished without throwing.
        isInitialize = true
    }

    /**
     * 判断当前设备是否支持继电器功能
     * @return true: 支持继电器, false: 不支持
     */
    fun isSupportRelay(): Boolean {
        return VersionUtils.is278()
    }

    /**
     * 判断参数中是否包含继电器配置字段
     * @param params 云端配置参数
     * @return true: 包含任一继电器配置字段
     */
    fun hasRelayConfig(params: JSONObject): Boolean {
        // True if any one of the four cloud keys is present, whatever its value.
        return listOf(LOCK_KEY, PULSE_KEY, START_UP_KEY, RELAY_SEPARATIONS).any { params.has(it) }
    }

    /**
     * 处理云端配置状态
     * @param params 云端配置参数
     * @return true: 处理成功, false: 处理失败
     */
    fun handleCloudConfig(params: JSONObject): Boolean {
        Logger.d(TAG, "收到云端配置: $params")
        try {
            // Working copy; each step below replaces it with a modified copy, and nothing takes
            // effect until applyConfig.
            var currentConfig = _configFlow.value
            var resetChannels: Set<Int>? = null

            // 1. 相互锁配置
            if (params.has(LOCK_KEY)) {
                // 兼容 1/0, true/false
                val lockValue = params.opt(LOCK_KEY)
                // Only the number 1 enables; 0 or 2 disables, a Boolean is used as is, and
                // anything else (for example the string "true") keeps the current setting.
                val lockEnabled = when (lockValue) {
                    is Number -> lockValue.toInt() == 1
                    is Boolean -> lockValue
                    else -> currentConfig.lockEnabled
                }
                Log.d(TAG, "解析互锁配置: $lockEnabled")

                // 互锁配置变更时，所有通道都要重置
                resetChannels = (0 until relayCount).toSet()

                // Enabling interlock replaces startup and pulse settings with defaults: every
                // channel OFF at startup and pulse off with width 500. Disabling keeps them.
                currentConfig = if (lockEnabled) {
                    Logger.d(TAG,"开启互锁，重置通电反应和点动")
                    val resetConfig = getDefaultConfig()
                    currentConfig.copy(
                        lockEnabled = lockEnabled,
                        startupConfig = resetConfig.startupConfig,
                        pulseConfig = resetConfig.pulseConfig
                    )
                } else {
                    currentConfig.copy(lockEnabled = lockEnabled)
                }
            }

            // 2. 通电反应配置
            params.optJSONArray(START_UP_KEY)?.let { startupArray ->
                val startupConfig = parseStartupConfig(startupArray)
                // Parsed after the lock step, so a startup array sent in the same message
                // overrides the defaults set by enabling interlock.
                currentConfig = currentConfig.copy(startupConfig = startupConfig)
                Log.d(TAG, "解析通电反应配置: $startupConfig")
            }

            // 3. 点动配置
            params.optJSONArray(PULSE_KEY)?.let { pulseArray ->
                val pulseConfig = parsePulseConfig(pulseArray)
                currentConfig = currentConfig.copy(pulseConfig = pulseConfig)
                Log.d(TAG, "解析点动配置: $pulseConfig")

                // 未因互锁重置时，只重置开启点动的通道
                if (resetChannels == null) {
                    // Example: with no lock key, pulses
                    // [{"outlet":0,"pulse":"on"},{"outlet":1,"pulse":"off"}] resets only {0}. With
                    // a lock key present, all channels are reset instead.
                    resetChannels = pulseConfig.filter { it.pulse }.map { it.outlet }.toSet()
                }
            }

            // 4. 继电器分离配置
            params.optJSONArray(RELAY_SEPARATIONS)?.let { separationsArray ->
                val relaySeparationsConfig = parseRelaySeparationsConfig(separationsArray)
                currentConfig =
                    currentConfig.copy(relaySeparations = relaySeparationsConfig)
                Log.d(TAG, "解析继电器分离配置: $relaySeparationsConfig")
            }
            // 应用新配置
            applyConfig(currentConfig)
            Logger.d(TAG, "应用新配置: $currentConfig")

            // 重置相关通道（清除定时器，恢复继电器初始状态）
            resetChannels?.let { channels ->
                Logger.d(TAG, "重置继电器状态，通道: $channels")
                // The reset is launched rather than awaited, so this method returns true before
                // the relays are switched off.
                scope.launch { resetRelayState(channels) }
            }
            return true
        } catch (e: Exception) {
            Logger.e(TAG, "处理云端配置失败: $e")
            return false
        }
    }

    /**
     * 获取当前继电器分离配置
     * @return 当前继电器分离配置列表
     */
    override fun getCurrentRelaySeparation(): List<RelaySeparation> {
        // A null list (possible, for example, when the stored JSON lacks the field) falls back to
        // the default list of every channel with enable 0.
        val relaySeparationsConfig: List<RelaySeparation>? =
            _configFlow.value.relaySeparations ?: getDefaultConfig().relaySeparations
        return relaySeparationsConfig!!
    }

    /**
     * 获取当前继电器分离状态
     * @param outlet 继电器通道索引
     * @return true: 继电器分离状态为开启
     */
    fun isRelaySeparationEnabled(outlet: Int): Boolean {
        return _configFlow.value.enableRelaySeparation(outlet)
    }

    /** 读取继电器开关状态
     * @return 继电器状态映射表 (通道索引 -> 开关状态) 例如：{0: true, 1: false}
     */
    fun getCurrentState(): Map<Int, Boolean> {
        return try {
            // Reads the cached "switches" property from DeviceStatusManager, not the hardware.
            val deviceId = StaticDataManager.getDeviceID()
            val switchesProperty = DeviceStatusManager.getStatusProperty(
                deviceId,
                "switches"
            )
            val states = switchesProperty as? List<*>
            // Starts with every channel off, then overlays the reported entries. Example:
            // [{"outlet":1,"switch":"on"}] gives {0:false, 1:true}. Any value other than "on"
            // counts as off, and entries lacking a numeric outlet or a string switch are skipped.
            val defaultState = (0 until relayCount).associateWith { false }.toMutableMap()
            states?.forEach { item ->
                val status = item as? Map<*, *> ?: return@forEach
                val outlet = (status["outlet"] as? Number)?.toInt() ?: return@forEach
                val switchValue = status["switch"] as? String ?: return@forEach
                defaultState[outlet] = (switchValue == "on")
            }
            defaultState
        } catch (e: Exception) {
            Log.e(TAG, "获取当前状态失败", e)
            (0 until relayCount).associateWith { false }
        }
    }

    /**
     * 从硬件读取继电器状态
     * @return 包含继电器状态的 Map 数据，如果失败返回 null
     */
    fun getRelayReportState(): Map<String, Any>? {
        // Reads each outlet from the hardware in turn; if any read throws, the whole result is
        // null rather than a partial list.
        return try {
            // relayCount 视版本而定
            // 上报格式：[{"outlet":0,"switch":"on"},{"outlet":1,"switch":"off"}]
            val switches = (0 until relayCount).map {
                val state = controller.readOutletState(it)
                mapOf(
                    "outlet" to it,
                    "switch" to state.protocol
                )
            }
            Logger.d(TAG, "获取继电器状态: $switches")
            mapOf("switches" to switches)
        } catch (e: Exception) {
            Logger.e(TAG, "获取硬件状态失败： $e")
            null
        }
    }

    /**
     * 将当前配置转换为上报格式
     */
    fun getReportConfig(): Map<String, Any> {
        val currentConfig = _configFlow.value
        // Lock is reported as the integer 1 or 0, the form handleCloudConfig accepts as a Number.
        val reportMap = mutableMapOf<String, Any>(
            LOCK_KEY to if(currentConfig.lockEnabled) 1 else 0
        )
        
        // 通电反应配置
        val startupList = currentConfig.startupConfig.map {
            mapOf(
                "outlet" to it.outlet,
                "startup" to it.startupMode.protocol
            )
        }
        reportMap[START_UP_KEY] = startupList

        // 点动配置
        val pulseList = currentConfig.pulseConfig.map {
            mapOf(
                "outlet" to it.outlet,
                "pulse" to if (it.pulse) "on" else "off",
                "width" to it.width
            )
        }
        reportMap[PULSE_KEY] = pulseList

        // 继电器分离配置
        val relaySeparationsList = currentConfig.relaySeparations?.map {
            mapOf(
                "outlet" to it.outlet,
                "enable" to it.enable
            )
        } ?: (0 until relayCount).map {
            mapOf(
                "outlet" to it,
                "enable" to 0
            )
        }
        reportMap[RELAY_SEPARATIONS] = relaySeparationsList

        return reportMap
    }

    /**
     * 监听继电器开关状态变化
     *
     * 注意：此方法用于监听状态变化以处理点动功能的关闭定时器。
     */
    private fun observeRelaySwitchesStateChange() {
        // The device ID is read once, when the observer starts.
        val deviceId = StaticDataManager.getDeviceID()
        scope.launch {
            DeviceStatusManager.observeStatusProperty(deviceId, "switches")
                .collect { value ->
                    val states = value as? List<*> ?: return@collect
                    states.forEach { item ->
                        val stateMap = item as? Map<*, *> ?: return@forEach
                        val channelIndex = (stateMap["outlet"] as? Number)?.toInt() ?: return@forEach
                        val isOuletOn =
                            (stateMap["switch"] as? String ?: return@forEach) == "on"
                        // 只处理开启点动功能的通道
                        val pulseSettings = _configFlow.value.pulseConfig.find { it.outlet == channelIndex }
                        if (pulseSettings != null && pulseSettings.pulse) {
                            controller.handleRelayStateChange(mContext, channelIndex, isOuletOn)
                        }
                    }
                }
        }
    }

    /**
     * 加载继电器数量
     */
    private fun loadRelayCount() {
        val version = VersionUtils.getCurrentVersion()
        // Versions missing from relayCountMap fall back to DEFAULT_RELAY_COUNT.
        val result = relayCountMap[version]
        relayCount = result ?: DEFAULT_RELAY_COUNT
    }

    /**
     * 重置继电器状态（清除定时器并将指定通道关闭）
     *
     * @param channels 需要重置的通道集合
     */
    private suspend fun resetRelayState(channels: Set<Int>) {
        // 清除所有定时器
        controller.cleanup()
        // 构造一个包含指定通道关闭状态的命令
        val offCommand =  channels.map { channel ->
            mapOf("outlet" to channel, "switch" to "off")
        }
        val params = mapOf("switches" to offCommand)
        // Sends "off" only for the listed channels, in the same switches format that
        // getRelayReportState produces.
        controller.changeRelayState(mContext, params)
    }

    /**
     * 同步继电器开关硬件状态到 DeviceStatusManager
     */
    private fun syncRelaySwitchesState() {
        try {
            // Nothing is written when the hardware read fails and returns null.
            getRelayReportState()?.let {
                val deviceId = StaticDataManager.getDeviceID()
                DeviceStatusManager.updateDeviceStatus(deviceId, true, it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "同步硬件状态失败", e)
        }
    }

    /**
     * 同步继电器分离配置到 DeviceStatusManager
     */
    private fun syncRelaySeparations() {
        try {
            val currentConfig = _configFlow.value
            val deviceId = StaticDataManager.getDeviceID()
            // Uses the same default-when-null rule as getReportConfig, so the stored property and
            // the report agree.
            val relaySeparationsConfig = currentConfig.relaySeparations?.map {
                mapOf(
                    "outlet" to it.outlet,
                    "enable" to it.enable
                )
            } ?: (0 until relayCount).map {
                mapOf(
                    "outlet" to it,
                    "enable" to 0
                )
            }
            DeviceStatusManager.updateStatusProperty(deviceId, RELAY_SEPARATIONS, relaySeparationsConfig)
            Log.d(TAG, "Synced relaySeparations to DeviceStatusManager: $relaySeparationsConfig")
        } catch (e: Exception) {
            Log.e(TAG, "同步继电器分离配置失败", e)
        }
    }

    /**
     * 应用新配置，合并配置
     *
     * @param config 新配置
     */
    private fun applyConfig(config: RelayConfig) {
        // Captured before the flow is overwritten so the startup lists can be compared below.
        val oldConfig = _configFlow.value
        // Save failures are only logged inside saveConfig, so the new config is still published
        // and applied.
        saveConfig(config)
        _configFlow.value = config
        syncRelaySeparations()
        controller.updateConfig(config)
        // 通电反应配置变更后立即同步到底层
        if (oldConfig.startupConfig != config.startupConfig) {
            scope.launch {
                controller.applyStartupConfig()
            }
        }
    }

    /**
     * 解析通电反应配置
     *
     * @param array JSON数组
     * @return 通电反应配置列表
     */
    private fun parseStartupConfig(array: JSONArray): List<StartupConfig> {
        val startupList = mutableListOf<StartupConfig>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            // Entries that are missing an outlet or have a negative one are dropped; outlets are
            // not checked against relayCount.
            val outlet = item.optInt("outlet", -1)
            if (outlet >= 0) {
                val startup = item.optString("startup", "")
                // A missing startup field is passed on as an empty string, and the mapping to a
                // mode is left to StartupMode.fromProtocol.
                val startupMode = StartupMode.fromProtocol(startup)
                startupList.add(
                    StartupConfig(outlet, startupMode)
                )
            }
        }
        return startupList
    }

    /**
     * 解析点动配置
     *
     * @param array JSON数组
     * @return 点动配置列表
     */
    private fun parsePulseConfig(array: JSONArray): List<PulseConfig> {
        val pulseList = mutableListOf<PulseConfig>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val outlet = item.optInt("outlet", -1)
            if (outlet >= 0) {
                val pulseString = item.optString("pulse", "off")
                // Width defaults to 500 when the field is absent, matching getDefaultConfig; a
                // missing pulse field counts as off.
                val pulseWidth = item.optInt("width", 500)
                pulseList.add(
                    PulseConfig(
                        pulse = pulseString == "on",
                        width = pulseWidth,
                        outlet = outlet
                    )
                )
            }
        }
        return pulseList
    }

    /**
     * 解析继电器分离配置
     *
     * @param array JSON数组
     * @return 继电器分离配置列表
     */
    private fun parseRelaySeparationsConfig(array: JSONArray): List<RelaySeparation> {
        val relaySeparationsList = mutableListOf<RelaySeparation>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            var outlet = item.optInt("outlet", -1)
            if (outlet >= 0) {
                // A missing enable field is stored as 0.
                val enable = item.optInt("enable", 0)
                relaySeparationsList.add(
                    RelaySeparation(
                        outlet = outlet,
                        enable = enable
                    )
                )
            }
        }
        return relaySeparationsList
    }

    /**
     * 保存配置到SecureConfigManager
     *
     * @param config 配置
     */
    private fun saveConfig(config: RelayConfig) {
        try {
            // Stored as Gson JSON under KEY_LOCAL_RELAY_CONFIG; loadConfig reads the same key
            // back.
            SecureConfigManager.putString(KEY_LOCAL_RELAY_CONFIG, Gson().toJson(config))
            Logger.d(TAG, "配置已保存: $config")
        } catch (e: Exception) {
            Logger.e(TAG, "保存配置失败: ${e.message}")
        }
    }

    /**
     * 从SecureConfigManager加载配置
     *
     * @return 配置
     */
    private fun loadConfig(): RelayConfig {
        return try {
            val json = SecureConfigManager.getString(KEY_LOCAL_RELAY_CONFIG, "")
            // A missing or empty stored value yields the default config for the current
            // relayCount.
            var config = if (json.length>0) {
                Gson().fromJson(json, RelayConfig::class.java)
            } else {
                //默认配置
                getDefaultConfig()
            }

            // 优先读取硬件通电反应配置
            controller.readStartupConfigFromSys()?.let {
                config = config.copy(startupConfig = it)
            }

            config
        } catch (e: Exception) {
            Logger.e(TAG, "加载配置失败, ${e.message}")
            // Any read or JSON failure falls back to defaults rather than leaving the manager
            // without a config.
            getDefaultConfig()
        }
    }

    /**
     * 获取默认配置
     *
     * @return 默认配置
     */
    private fun getDefaultConfig(): RelayConfig {
        // Builds one entry per channel, 0 until relayCount, in each of the three lists. For 2
        // channels that means outlets 0 and 1, startup OFF, pulse off with width 500, and
        // separation 0.
        val startupConfig = mutableListOf<StartupConfig>()
        (0 until relayCount).forEach {
            startupConfig.add(
                StartupConfig(outlet = it, startupMode = StartupMode.OFF)
            )
        }

        val pulseConfig = mutableListOf<PulseConfig>()
        (0 until relayCount).forEach {
            pulseConfig.add(
                PulseConfig(pulse = false, width = 500, outlet = it)
            )
        }

        val relaySeparationsConfig = mutableListOf<RelaySeparation>()
        (0 until relayCount).forEach {
            relaySeparationsConfig.add(
                RelaySeparation(
                    outlet = it,
                    enable = 0
                )
            )
        }

        return RelayConfig(
            lockEnabled = false,
            startupConfig = startupConfig,
            pulseConfig = pulseConfig,
            relaySeparations = relaySeparationsConfig
        )
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Delegates to the controller's cleanup, the same call resetRelayState makes before
        // switching channels off.
        controller.cleanup()
    }
}
