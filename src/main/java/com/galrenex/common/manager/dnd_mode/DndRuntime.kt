/*
 * Holds the single in-memory DND configuration and the on/off state derived from it. At object
 * init the config is loaded from SecureConfigManager, falling back to an all-disabled default.
 * Every change goes through the private updateConfig, which stores the config, recomputes state
 * and persists it. State is published as a StateFlow and is recomputed only when recalculate runs,
 * so it does not flip by itself at schedule boundaries. The public updateConfig also re-arms
 * alarms, while reportConfig applies a config only after the server accepts it.
 */
package com.galrenex.common.manager.dnd_mode

import android.content.Context

import com.galrenex.common.adapter.DndModeGsonProvider
import com.galrenex.common.log.Logger
import com.galrenex.common.model.DndActiveReason
import com.galrenex.common.model.DndConfig
import com.galrenex.common.model.DndState
import com.galrenex.common.model.DndTimeRange
import com.galrenex.common.model.DndWeekDay
import com.galrenex.common.model.ManualDnd
import com.galrenex.common.model.ScheduleDnd
import com.galrenex.common.model.toProtocolMap
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson

import java.time.LocalTime
import java.util.Calendar

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object DndRuntime {
    private const val TAG = "DndRuntime"

    private var dndConfig: DndConfig = getLocalDndModeConfig()

    val config: DndConfig
        get() = dndConfig

    /**
     * Local changes use this overload. Alarms are rescheduled only after the config is set,
     * because scheduleAlarms reads DndRuntime.config.
     */
    fun updateConfig(context: Context, config: DndConfig) {
        updateConfig(config)
        DndAlarmScheduler.scheduleAlarms(context)
    }

    private fun updateConfig(config: DndConfig) {
        Logger.d(TAG, "updateDndModeConfig:$config")
        this.dndConfig = config
        recalculate()
        setLocalDndModeConfig()
    }

    /**
     * The false start value is replaced at once by the init block. That block must stay below this
     * declaration, because initializers run in textual order.
     */
    private val _state = MutableStateFlow(DndState(false))
    val state: StateFlow<DndState> = _state.asStateFlow()

    /**
     * 不使用协程，直接返回当前勿扰模式状态
     */
    fun isDndActive(): Boolean {
        return _state.value.active
    }

    /**
     * 上报勿扰模式配置到设备，上报成功后更新本地配置
     */
    suspend fun reportConfig(newConfig: DndConfig): Boolean {
        Logger.d(TAG, "上报勿扰模式配置 dndMode: $newConfig")
        // If no websocket service is available, the response is null and the report counts as
        // failed.
        val response = ServiceManager.webSocketService?.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            mapOf("dndMode" to newConfig.toProtocolMap())
        )
        // Only an error field equal to 0 counts as success. The new config is then applied through
        // the private overload, which updates state and storage but does not reschedule alarms.
        val result = (response?.get("error") == 0)
        if (result) {
            updateConfig(newConfig)
        }
        return result
    }


    init {
        recalculate()
    }

    /** 统一计算 state */
    fun recalculate() {
        val now = Calendar.getInstance()
        // reason picks which source decides the state; the settings of the other source are
        // ignored.
        when (dndConfig.reason) {
            DndActiveReason.MANUAL -> {
                _state.value = DndState(dndConfig.manual.enabled)
            }

            DndActiveReason.SCHEDULE -> {
                _state.value = DndState(isInSchedule(dndConfig.schedule, now))
            }
        }
    }

    /**
     * 本地保存勿打扰模式配置
     */
    private fun setLocalDndModeConfig() {
        // Saved in protocol-map form and read back as DndConfig through DndModeGsonProvider.gson.
        val dndModeConfigStr = Gson().toJson(dndConfig.toProtocolMap())
        SecureConfigManager.putString("DND_MODE_CONFIG", dndModeConfigStr)
    }

    /**
     * 获取本地保存的勿打扰模式配置
     */
    private fun getLocalDndModeConfig(): DndConfig {
        val dndModeConfigStr =
            SecureConfigManager.getString("DND_MODE_CONFIG", "")
        Logger.d(TAG, "本地保存的勿扰模式配置: $dndModeConfigStr")
        // An empty string means nothing is saved. Both that case and a parse failure fall back to
        // getDefaultConfig.
        if (dndModeConfigStr.isNotEmpty()) {
            try {
                val config = DndModeGsonProvider.gson.fromJson(dndModeConfigStr, DndConfig::class.java)
                Logger.d(TAG, "本地保存的勿扰模式配置: $config")
                return config
            } catch (e: Exception) {
                Logger.e(TAG, "本地保存的勿扰模式配置异常: ${e.message}")
            }
        } else {
            Logger.d(TAG, "没有本地配置，返回默认配置")
        }
        return getDefaultConfig()
    }

    /**
     * 默认勿打扰模式配置
     */
    private fun getDefaultConfig(): DndConfig {
        return DndConfig(
            manual = ManualDnd(enabled = false),
            schedule = ScheduleDnd(
                enabled = false,
                timeRange = DndTimeRange(start = null, end = null),
                repeat = emptySet()
            ),
            reason = DndActiveReason.MANUAL,
            allowTypes = emptySet()
        )
    }

    /**
     * 判断当前时间和配置是否在勿打扰模式时间范围内
     */
    private fun isInSchedule(schedule: ScheduleDnd, now: Calendar): Boolean {
        if (!schedule.enabled) return false

        // 检查时间范围是否有效
        if (!schedule.timeRange.isValid) return false

        // 检查重复日期是否为空
        if (schedule.repeat.isEmpty()) return false

        // Only hour and minute are compared; seconds are dropped.
        val currentTime = LocalTime.of(
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE)
        )

        val start = schedule.timeRange.start!!
        val end = schedule.timeRange.end!!
        // 当前星期
        val currentWeek = DndWeekDay.fromCalendar(now.get(Calendar.DAY_OF_WEEK)) ?: return false

        if (!schedule.timeRange.isCrossDay) {
            // 非跨天逻辑（不包含结束时间）
            if (!schedule.repeat.contains(currentWeek)) return false
            // The start is inclusive and the end exclusive: with 09:00 to 17:00, 09:00 is inside
            // and 17:00 is not.
            return currentTime in start..<end
        } else {
            // 跨天逻辑：开始时间之后看当天，结束时间之前看前一天
            val yesterdayCal = Calendar.getInstance()
            yesterdayCal.timeInMillis = now.timeInMillis
            yesterdayCal.add(Calendar.DAY_OF_YEAR, -1)

            val yesterdayWeek = DndWeekDay.fromCalendar(
                yesterdayCal.get(Calendar.DAY_OF_WEEK)
            )

            // Take 22:00 to 07:00 with Monday in repeat. Monday 23:30 matches case 1 through
            // Monday itself, and Tuesday 06:00 matches case 2 because yesterday was Monday. 12:00
            // on any day falls through to false.
            return when {

                // 情况 1：22:00 ~ 23:59
                currentTime >= start -> {
                    currentWeek in schedule.repeat
                }

                // 情况 2：00:00 ~ 07:00
                currentTime < end -> {
                    yesterdayWeek != null && yesterdayWeek in schedule.repeat
                }

                else -> false
            }
        }
    }
}
