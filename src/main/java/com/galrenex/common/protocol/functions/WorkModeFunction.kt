package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

/**
 * 设备工作模式相关功能接口。
 *
 * 适用场景：
 * - 控制和查询设备当前工作模式。
 * - 处理设备工作模式在局域网/云端两种在线状态下的数据来源差异。
 *
 * 注意事项：
 * - getWorkModeFlow()/getLastWorkMode() 返回的工作模式码由各设备自行定义，UI 层根据场景映射含义。
 * - getChangeWorkModeParams() 用于将 UI 选择的工作模式码转换为设备设置参数。
 * - getSupportModeList() 用于返回设备支持的模式。
 */
interface WorkModeFunction {
    /**
     * 返回设备支持的工作模式列表。
     *
     * 默认实现返回 null。
     */
    fun getSupportModeList(thingID: String): List<Any>? {
        // Null means the supported list is unknown, which callers should keep distinct from an
        // empty list.
        return null
    }

    /**
     * 根据目标工作模式返回对应的设置参数。
     *
     * 默认实现返回空 Map。
     */
    fun getChangeWorkModeParams(value: Int): Map<String, Any> {
        // An empty map means no parameters exist for the requested mode; callers should not send
        // it as a device command.
        return emptyMap()
    }

    /**
     * 返回当前设备的工作模式数据流。
     *
     * UI 层订阅该 Flow 以响应设备状态或模式变化。
     */
    fun getWorkModeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Int?>?

    /**
     * 获取设备当前的工作模式值。
     *
     * UI 层可在初始化时调用以同步模式状态。
     */
    fun getWorkMode(thingID: String): Int?

    /**
     * 获取设备最后一次记录的工作模式值。
     * 默认实现返回 null。
     */
    fun getLastWorkMode(thingID: String): Int? {
        return null
    }

    // ==================== Boost Mode Support ====================

    /**
     * 设置 Boost 模式时长的参数。
     *
     * 若未实现该方法，返回空 Map。
     *
     * @param thingID 设备唯一标识。
     * @param boostDuration Boost 模式的持续时间。
     */
    fun setBoostDurationParams(thingID: String, boostDuration: Long): Map<String, Any> {
        // An empty map means Boost duration cannot be set on this device.
        return emptyMap()
    }

    /**
     * 返回 Boost 模式预设时长的数据流。
     *
     * 默认实现返回 null。
     *
     * @param onlineStatus 在线状态（云端在线/局域网在线）。
     * @param thingID 设备唯一标识。
     */
    fun getBoostDurationFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<Long?>? {
        return null
    }

    /**
     * 返回包含 Boost 模式时长（键 "boostDuration"）的参数。
     *
     * 若未实现该方法，返回空 Map。
     *
     * @param thingID 设备唯一标识。
     */
    fun getBoostDurationParams(thingID: String): Map<String, Any> {
        return emptyMap()
    }

    /**
     * 获取 Boost 模式预设时长。
     *
     * 从 getBoostDurationParams() 的 "boostDuration" 读取，支持数字或数字字符串。
     *
     * @param thingID 设备唯一标识。
     * @return 预设时长，无法解析时返回 null。
     */
    fun getBoostDurationSeconds(thingID: String): Long? {
        // The default getBoostDurationParams() returns an empty map, so unless an implementer
        // overrides it, this always yields null.
        val params = getBoostDurationParams(thingID)
        val value = params["boostDuration"]
        // A number is truncated toward zero (90.7 becomes 90); a string must be a plain integer,
        // so "90" gives 90 while "90.5" or "" give null.
        return when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
            else -> null
        }
    }

    /**
     * Boost 模式支持情况的数据流。
     *
     * 默认实现返回 null。
     *
     * @param onlineStatus 在线状态（云端在线/局域网在线）。
     * @param thingID 设备唯一标识。
     */
    fun getBoostSupportFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<Boolean?>? {
        return null
    }

    /** 设备是否支持 Boost 模式，默认不支持。 */
    fun supportBoostMode(thingID: String): Boolean {
        return false
    }

    /** 设备是否支持临时手动模式，默认不支持。 */
    fun supportTemporaryManualMode(thingID: String): Boolean {
        return false
    }

    /**
     * 获取工作模式结束时间的数据流。
     *
     * 默认实现返回 null，表示设备不支持该功能。
     *
     * @param thingID 设备唯一标识。
     * @return 工作模式结束时间的 Flow，若设备不支持则返回 null。
     */
    fun getWorkModeEndTimeFlow(thingID: String): Flow<Long?>? {
        return null
    }

    /**
     * 获取工作模式结束时间。
     *
     * 默认实现返回 null，表示设备不支持该功能。
     *
     * @param thingID 设备唯一标识。
     * @return 工作模式结束时间，若设备不支持则返回 null。
     */
    fun getWorkModeEndTime(thingID: String): Long? {
        return null
    }

    /**
     * 获取当前激活计划的数据流。
     *
     * 默认实现返回 null，表示设备不支持该功能。
     *
     * @param onlineStatus 在线状态（云端在线/局域网在线）。
     * @param thingID 设备唯一标识。
     * @return 当前激活计划的 Flow，若设备不支持则返回 null。
     */
    fun getActivePlanFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<Pair<String, Any?>?>? {
        return null
    }

    /**
     * 获取下次计划开始时间，默认返回空字符串。
     */
    fun getNextScheduleStartTime(thingID: String): String {
        // An empty string means no next schedule is known; it is not a parsable time.
        return ""
    }
}
