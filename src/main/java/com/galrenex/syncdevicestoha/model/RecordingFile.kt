/*
 * Describes one recording file and renders it as a JSON-style object string.
 */
package com.galrenex.syncdevicestoha.model

import com.galrenex.common.setting_config.SystemSettingManager

data class RecordingFile(
    val fileName: String,
    val format: String,
    val duration: Long,
    val size: Long
){
    /**
     * Duration stays a bare number, while size becomes a quoted human-readable string from
     * SystemSettingManager.
     */
    override fun toString(): String {
        return "{" +
                "\"fileName\":\"$fileName\"," +
                "\"format\":\"$format\"," +
                "\"duration\":$duration," +
                "\"size\":\"${SystemSettingManager.bytesToReadable(size)}\"" +
                "}"
    }
}
