package com.galrenex.nspanelpro.ui.viewmodel.main

import android.content.Context
import com.galrenex.common.repository.browser.BrowserRepository
import com.galrenex.common.repository.browser.Website
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The user's website list (the browser entries of the home screen). */
class WebsiteViewModel(context: Context, scope: CoroutineScope) {
    private val repository = BrowserRepository.getInstance(context)

    init {
        // Loading starts in the shared scope when the view model is created, not when websitesFlow
        // is first collected.
        scope.launch { repository.loadInitialData() }
    }

    /**
     * The repository's own StateFlow, not a copy.
     */
    val websitesFlow: StateFlow<List<Website>> = repository.browserListStateFlow

    val websiteList: List<Website> get() = websitesFlow.value
}
