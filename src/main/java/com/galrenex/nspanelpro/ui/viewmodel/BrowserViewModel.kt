/*
 * Passes the repository's website list flow straight to the UI and starts the repository's initial
 * load once, on creation.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.repository.browser.BrowserRepository
import com.galrenex.common.repository.browser.Website
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

class BrowserViewModel(private val repository: BrowserRepository) : ViewModel() {

    // 直接暴露 Repository 中的 StateFlow
    val browserListStateFlow: StateFlow<List<Website>> = repository.browserListStateFlow

    init {
        // 初始化数据
        viewModelScope.launch {
            // Cancelled along with viewModelScope when the view model is cleared.
            repository.loadInitialData()
        }
    }

}
