/*
 * Callback contract for tab selection, with an optional veto before a tab is selected.
 */
package com.galrenex.nspanelpro.ui.layout

interface TabSelectionListener {
    fun onTabSelected(position: Int, tab: TabItemView)

    // 判断是否允许切换到该位置
    fun shouldSelectTab(position: Int): Boolean = true
}
