/*
 * Relays page-count changes from CircularPagerAdapter to MainActivity. It stores the new count in
 * REAL_COUNT first and then calls setupIndicator.
 */
package com.galrenex.nspanelpro.ui.activity

import com.galrenex.nspanelpro.ui.adapter.CircularPagerAdapter

class MainActivityPageCountListener(private val activity: MainActivity) : CircularPagerAdapter.OnPageCountChangeListener {
    override fun onPageCountChanged(newCount: Int) {
        activity.REAL_COUNT = newCount
        activity.setupIndicator()
    }
}
