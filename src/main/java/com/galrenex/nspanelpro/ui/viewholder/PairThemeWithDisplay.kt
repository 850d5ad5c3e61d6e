/*
 * Combines a theme layout info and a local display info into one Pair, theme first, display
 * second.
 */
package com.galrenex.nspanelpro.ui.viewholder

import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.nspanelpro.ui.viewmodel.main.ThemeViewModel

private fun pairThemeWithDisplay(
        themeLayoutInfo: ThemeViewModel.ThemeLayoutInfo,
        localDisplayInfo: LocalDisplayInfo
) = (themeLayoutInfo to localDisplayInfo)
