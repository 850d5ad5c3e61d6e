/*
 * Scene trigger kinds, each paired with an integer code.
 */
package com.galrenex.common.model

enum class LocalSceneTrigger(val code: Int) {
    once(2),
    repeat(3),
    delay(4),
    duration(5);

    companion object {
        fun fromName(name: String?): LocalSceneTrigger? {
            if (name == null) return null
            // Exact, case-sensitive name match; unknown names give null.
            return entries.firstOrNull { it.name == name }
        }
    }
}
