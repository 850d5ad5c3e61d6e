package com.galrenex.nspanelpro.ui.viewmodel.main

import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.theme.ThemeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The current theme name with the layout stored under it. */
class ThemeViewModel(scope: CoroutineScope) {

    data class ThemeLayoutInfo(val theme: String, val layoutInfo: List<LayoutItem>?)

    /**
     * The synchronous snapshot, also used as the flow's seed.
     */
    fun getThemeLayoutInfo(): ThemeLayoutInfo {
        val theme = ThemeRepository.theme
        return ThemeLayoutInfo(theme, ThemeRepository.getLayoutInfo(theme))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val themeLayoutInfoStateFlow: StateFlow<ThemeLayoutInfo> = ThemeRepository.themeFlow
        .flatMapLatest { theme -> ThemeRepository.getLayoutFlow(theme).map { ThemeLayoutInfo(theme, it) } }
        .stateIn(scope, SharingStarted.Eagerly, getThemeLayoutInfo())
}
