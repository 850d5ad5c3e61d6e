/*
 * Gives the UI the theme name from ThemeRepository, either as a one-off read through currentTheme
 * or as an observable StateFlow through themeFlow.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.repository.theme.ThemeRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * 设置viewModel
 * */
class SettingViewModel: ViewModel() {

    /**
     * This reads the repository on every access and also provides the initial value of each
     * StateFlow that themeFlow builds.
     */
    val currentTheme: String
        get() = ThemeRepository.theme

    // 每次访问都会基于当前主题创建新的StateFlow
    val themeFlow: StateFlow<String>
        get() = ThemeRepository.themeFlow
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000L),
                initialValue = currentTheme
            )
}
