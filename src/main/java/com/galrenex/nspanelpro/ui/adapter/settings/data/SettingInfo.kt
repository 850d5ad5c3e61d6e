/*
 * Describes one settings entry with a type, label, optional description and disable flag.
 */
package com.galrenex.nspanelpro.ui.adapter.settings.data

import com.galrenex.common.repository.theme.ThemeRepository

data class SettingInfo(
    val type: SettingType,
    val name: String,
    val classicImageId: Int,
    val simpleImageId: Int,
    val desc: String = "",
    var disable: Boolean = false
) {
    /**
     * Returns classicImageId when ThemeRepository treats theme as a classic layout, otherwise
     * simpleImageId.
     */
    fun getImageId(theme: String): Int {
        return if (ThemeRepository.isClassicLayout(theme)) {
            classicImageId
        } else {
            simpleImageId
        }
    }
}
