/*
 * Exposes the theme repository's theme, both read directly and as a StateFlow shared in the view
 * model scope.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.repository.theme.ThemeRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * 顶层ViewModel
 * 负责管理全局状态，如主题切换
 */
class TopLayerViewModel : ViewModel() {

    /**
     * Read fresh on each access.
     */
    val currentTheme: String
        get() = ThemeRepository.theme

    /**
     * Upstream stays collected until 5 seconds after the last subscriber leaves. Until the first
     * emission, readers see the theme from construction time.
     */
    val themeFlow: StateFlow<String> = ThemeRepository.themeFlow
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = currentTheme
            )
}
