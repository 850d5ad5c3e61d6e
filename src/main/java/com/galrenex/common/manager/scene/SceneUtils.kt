/*
 * Converts a loosely typed map describing when a local scene is in effect into an EffectSection,
 * with from and to read as strings and days read as a number list, falling back to a default list.
 */
package com.galrenex.common.manager.scene

import com.galrenex.common.db.entity.EffectSection

object SceneUtils {
    
    private const val TAG = "SceneUtils"
    
    /**
     * 序列化effectSection
     */
    fun serializeLocalSceneEffectSection(effectSection: Map<*, *>?): EffectSection? {
        // A null map yields null rather than an EffectSection filled with defaults.
        if (effectSection == null) return null
        return EffectSection(
            days = parseDays(effectSection["days"]),
            from = effectSection["from"] as? String,
            to = effectSection["to"] as? String
        )
    }
    
    private fun parseDays(rawDays: Any?): List<Double> {
        val days = when (rawDays) {
            is List<*> -> rawDays.mapNotNull { (it as? Number)?.toDouble() }
            is DoubleArray -> rawDays.toList()
            is FloatArray -> rawDays.map { it.toDouble() }
            else -> emptyList()
        }
        // Non-numeric elements are dropped, so ["x"] or a missing key leaves nothing, and the
        // seven values 0.0 through 6.0 are used instead.
        return days.ifEmpty { listOf(0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0) }
    }
}
