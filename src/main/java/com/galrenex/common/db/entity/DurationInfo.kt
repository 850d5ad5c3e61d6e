/*
 * Describes a timed action by type plus optional start, end and interval command maps, with a
 * type-aware equality check.
 */
package com.galrenex.common.db.entity

/**
 * 时间操作
 */
data class DurationInfo(
    val type: String, // 类型
    val startCommands: Map<String, Any>? = emptyMap(), // 开始时执行命令
    val endCommands: Map<String, Any>? = emptyMap(), // 结束时执行命令
    val commands: Map<String, Any>? = emptyMap() // 每隔一段时间执行命令
) {
    /**
     * Types must match; "alternate" compares all three maps, "repeat" only commands, and other
     * types match on type alone.
     */
    fun isEqual(other: DurationInfo?): Boolean {
        other ?: return false
        if (this.type != other.type) return false
        when (type) {
            "alternate" -> {
                if (startCommands != other.startCommands) return false
                if (endCommands != other.endCommands) return false
                if (commands != other.commands) return false
            }
            "repeat" -> if (commands != other.commands) return false
        }
        return true
    }
}
