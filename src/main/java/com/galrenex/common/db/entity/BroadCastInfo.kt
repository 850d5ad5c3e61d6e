/*
 * Pairs a name with optional extras. isEqual matches on the name alone and ignores extra, unlike
 * the generated equals.
 */
package com.galrenex.common.db.entity

data class BroadCastInfo(
    val name: String,
    val extra: Map<String, Any>? = null
) {
    fun isEqual(other: BroadCastInfo?): Boolean {
        if (other == null) {
            return false
        }

        if (name != other.name) {
            return false
        }

        return true
    }
}
