/*
 * Holds one selectable language option and whether it is currently ticked.
 */
package com.galrenex.nspanelpro.ui.adapter.settings.data

data class SettingLanguageInfo(
    val id: Int,
    val tag: String,
    // 设置界面展示的字
    val showWords: String,
    // 设置界面展示的中文字
    val cnName: String,
    var isTicked: Boolean//是否选中
)
