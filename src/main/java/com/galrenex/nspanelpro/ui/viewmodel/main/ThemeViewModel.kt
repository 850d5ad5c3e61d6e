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

    fun getThemeLayoutInfo(): Pair<String, List<LayoutItem>?> {
        val theme = ThemeRepository.theme
        return theme to ThemeRepository.getLayoutInfo(theme)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val themeLayoutInfoStateFlow: StateFlow<Pair<String, List<LayoutItem>?>> = ThemeRepository.themeFlow
        .flatMapLatest { theme -> ThemeRepository.getLayoutFlow(theme).map { theme to it } }
        .stateIn(scope, SharingStarted.Eagerly, getThemeLayoutInfo())
}
