package com.galrenex.localscene.models

/**
 * Action Command Status Parser
 *
 * 负责解析和比较 Action 中 command 的类型与设备 newStatus 的匹配程度
 *
 * 比较规则：
 * 1. 如果 action 中有 "switch" 字段和有多个 switch 字段，就看设备的 newStatus 中有没有 "switch"/"switches" 键
 */
object ActionCommandStatusParser {

    private const val KEY_SWITCH = "switch"
    private const val KEY_SWITCHES = "switches"
    private const val KEY_OUTLET = "outlet"

    private const val VALUE_FLIP = "flip"
    private const val VALUE_KEEP = "keep"

    /**
     * 检查 command 和设备 newStatus 是否匹配
     *
     * 比较规则：
     * - 如果 command 和 newStatus 都有 "switch" 字段：比较值
     * - 如果 command 和 newStatus 都有 "switches" 字段：比较 outlet 级别的值
     * - 特殊值 "flip" 和 "keep" 忽略（不视为有效差异）
     *
     * @param command action 中的 command（如 {"switch": "on"} 或 {"switches": [{"outlet": 0, "switch": "on"}]}）
     * @param newStatus 设备报回来的 newStatus
     * @return true 表示匹配，false 表示不匹配或无法比较
     */
    fun isStatusMatch(command: Map<String, Any>, newStatus: Map<String, Any?>): Boolean {
        // Rules are tried in order, so a command holding both "switch" and "switches" is judged by
        // "switch" only when newStatus also has "switch".
        return when {
            // 规则1: command 和 newStatus 都有 "switch" 字段
            command.containsKey(KEY_SWITCH) && newStatus.containsKey(KEY_SWITCH) -> {
                // toString() on a missing or null value gives "null", so only literal string forms
                // are compared; "on" and a Boolean true never match.
                val expectedSwitch = command[KEY_SWITCH].toString()
                val actualSwitch = newStatus[KEY_SWITCH].toString()
                compareSingleSwitch(expectedSwitch, actualSwitch)
            }
            // 规则2: command 和 newStatus 都有 "switches" 字段
            command.containsKey(KEY_SWITCHES) && newStatus.containsKey(KEY_SWITCHES) -> {
                // A value that is not a List falls back to empty; an empty command list makes
                // all() return true, so it counts as a match.
                val cmdSwitches = command[KEY_SWITCHES] as? List<Map<String, Any>> ?: emptyList()
                val statusSwitches = newStatus[KEY_SWITCHES] as? List<Map<String, Any>> ?: emptyList()
                compareMultipleSwitches(cmdSwitches, statusSwitches)
            }
            // 其他情况：无法比较，视为不匹配
            else -> false
        }
    }

    /**
     * 比较单个 switch 字段
     *
     * @param cmdSwitch command 中的 switch 值
     * @param statusSwitch newStatus 中的 switch 值
     * @return true 表示匹配
     */
    private fun compareSingleSwitch(cmdSwitch: String, statusSwitch: String): Boolean {
        return when (cmdSwitch) {
            // Only "flip" is skipped here; unlike the multi-outlet path, "keep" must equal the
            // reported value exactly.
            VALUE_FLIP -> true  // flip 特殊值，忽略比较
            else -> cmdSwitch == statusSwitch
        }
    }

    /**
     * 比较多个 switches 字段
     *
     * @param cmdSwitches command 中的 switches 列表
     * @param statusSwitches newStatus 中的 switches 列表
     * @return true 表示全部匹配
     */
    private fun compareMultipleSwitches(
        cmdSwitches: List<Map<String, Any>>,
        statusSwitches: List<Map<String, Any>>
    ): Boolean {
        // 构建 outlet -> switch 值的映射
        val statusMap = statusSwitches.associateBy { it[KEY_OUTLET].toOutletKey() }

        // 检查 command 中每个 outlet
        return cmdSwitches.all { cmdSw ->
            val outlet = cmdSw[KEY_OUTLET].toOutletKey()
            // Each outlet entry's "switch" is compared as a string; "flip" and "keep" entries are
            // skipped, so a command made only of them matches.
            val cmdSwitch = cmdSw[KEY_SWITCH].toString()

            // 跳过特殊值
            if (cmdSwitch == VALUE_FLIP || cmdSwitch == VALUE_KEEP) {
                return@all true
            }

            // 从 newStatus 中获取对应 outlet 的 switch 值
            val statusSw = statusMap[outlet]?.get(KEY_SWITCH)?.toString()
            // 比较是否匹配，缺少对应 outlet 视为不匹配
            statusSw?.let { it == cmdSwitch } ?: false
        }
    }

    /**
     * 将 outlet 值尽量转换为 Double 用于比较，无法转换时保持原值
     */
    private fun Any?.toOutletKey(): Any? = when (this) {
        is Number -> this.toDouble()
        is String -> try {
            // Normalising to Double lets outlet 0, 0L and "0" map to the same key, e.g. all become
            // 0.0.
            this.toDouble()
        } catch (e: Exception) {
            this
        }
        else -> this
    }
}
