/*
 * Holds a language entry: id, tag and two display strings.
 */
package com.galrenex.common.setting_config.data

data class LocalLanguageInfo(var id: Int, var tag: String, var showWords: String, var cnName: String)
