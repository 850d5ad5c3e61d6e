package com.galrenex.nspanelpro.ui.viewmodel.main

import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The web shortcuts of the home screen's shortcut cards. */
class WebshortcutViewModel(scope: CoroutineScope) {

    val webShortcutListFlow: StateFlow<List<WebShortcutInfo>> = WebShortcutRepository.getWebShortcutListFlow()
        .stateIn(scope, SharingStarted.Eagerly, WebShortcutRepository.getWebShortcutList())

    fun getWebShortcutList(): List<WebShortcutInfo> = webShortcutListFlow.value

    /**
     * Searches the latest collected list and returns the first match, or null when there is none.
     */
    fun getWebShortcutById(id: String): WebShortcutInfo? = getWebShortcutList().firstOrNull { it.id == id }
}
