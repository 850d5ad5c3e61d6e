/*
 * Merges partial status updates into an existing status map. The switches key is merged per
 * outlet, and any other key is overwritten by the update value.
 */
package com.galrenex.common.manager.device

import android.util.Log

object DeviceStatusUtil {
    private const val TAG = "DeviceStatusUtil"
    
    /**
     * 更新状态映射
     * @param origin 原始状态映射
     * @param updates 需要更新的状态参数
     * @return 更新后的状态映射
     */
    fun updateStatusMap(
        origin: Map<String, Any?>,
        updates: Map<String, Any?>
    ): Map<String, Any> {
        // Works on a copy, so origin is left unchanged.
        val updatedStatus = origin.toMutableMap()
        updates.forEach { (key, value) ->
            if (key == "switches") {
                // A missing or non-list old value counts as an empty list.
                @Suppress("UNCHECKED_CAST")
                val oldSwitches = origin[key] as? List<Map<String, Any?>> ?: emptyList()
                @Suppress("UNCHECKED_CAST")
                val newSwitches = value as? List<Map<String, Any?>> ?: emptyList()
                updatedStatus[key] = mergeSwitches(oldSwitches, newSwitches)
            } else {
                updatedStatus[key] = value
            }
            Log.d(TAG, "更新状态属性 - key: $key, value: ${updatedStatus[key]}")
        }
        @Suppress("UNCHECKED_CAST")
        return updatedStatus as Map<String, Any>
    }
    
    /**
     * 合并开关列表
     */
    fun mergeSwitches(
        oldSwitches: List<Map<String, Any?>>,
        newSwitches: List<Map<String, Any?>>
    ): List<Map<String, Any?>> {
        // Every switch entry needs a numeric outlet, or the cast throws. Duplicate outlets keep
        // the last entry.
        val oldSwitchesMap = oldSwitches.associateBy { (it["outlet"] as Number).toFloat() }
        val newSwitchesMap = newSwitches.associateBy { (it["outlet"] as Number).toFloat() }
        val mergedSwitches = oldSwitchesMap.toMutableMap()
        // New entries replace old ones with the same outlet, e.g. old outlets 0 and 1 plus new
        // outlet 1 give old 0 and new 1.
        mergedSwitches.putAll(newSwitchesMap)
        // The merged switches come back sorted by ascending outlet.
        return mergedSwitches.values.sortedBy { (it["outlet"] as? Number)?.toFloat() ?: 0f }
    }
}
