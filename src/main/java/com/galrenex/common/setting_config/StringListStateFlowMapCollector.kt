/*
 * Turns each config change into a list of strings and emits it downstream, so every incoming
 * change produces one list.
 */
package com.galrenex.common.setting_config

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray

class StringListStateFlowMapCollector(
    private val collector: FlowCollector<List<String>>,
    private val defaultValue: List<String>,
) : FlowCollector<SecureConfigManager.ConfigChange> {
    override suspend fun emit(value: SecureConfigManager.ConfigChange) {
        val newValue = value.newValue
        // The list is stored as a JSON array string; anything else falls back to the default
        val list = if (newValue is String) {
            // Example: "[\"x\"]" yields [x], while "{}" is not an array and throws. The failure is
            // logged and the whole default list is emitted instead, so a partly built list never
            // escapes.
            try {
                val jsonArray = JSONArray(newValue)
                val list = mutableListOf<String>()
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.getString(i))
                }
                list
            } catch (e: Exception) {
                Log.e("SecureConfigManager", "解析字符串列表失败", e)
                defaultValue
            }
        } else {
            // This branch also covers null and every non-string type.
            defaultValue
        }
        collector.emit(list)
    }
}
