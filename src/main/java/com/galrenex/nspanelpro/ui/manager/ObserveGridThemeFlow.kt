/*
 * Reapplies the grid layout theme on each theme emission, suspending for as long as the flow keeps
 * emitting.
 */
package com.galrenex.nspanelpro.ui.manager

internal suspend fun observeGridThemeFlow(manager: NotificationPanelManager) {
    manager.topLayerViewModel.themeFlow.collect {
        manager.updateGridLayoutTheme(it)
    }
}
