/*
 * Voice prompt settings; isEqual compares test, type, fileName, volume and duration, but not
 * source, showFloatingWindow or isVoiceAlert.
 */
package com.galrenex.common.db.entity

data class VoiceInfo(
    val test: Boolean,
    val type: String,
    val fileName: String,
    val volume: Int,
    val duration: Int? = null,
    val source: VoiceSource? = null,
    val showFloatingWindow: Boolean = false,
    val isVoiceAlert: Boolean = false
) {
    fun isEqual(other: VoiceInfo?): Boolean {
        other ?: return false

        if (test != other.test) {
            return false
        }

        if (type != other.type) {
            return false
        }

        if (fileName != other.fileName) {
            return false
        }

        if (volume != other.volume) {
            return false
        }

        // duration is nullable, so two nulls are equal, while null against a number is a mismatch.
        if (duration != other.duration) {
            return false
        }

        return true
    }
}
