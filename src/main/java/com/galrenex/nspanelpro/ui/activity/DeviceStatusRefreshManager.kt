package com.galrenex.nspanelpro.ui.activity

import android.content.Context
import com.galrenex.nspanelpro.utils.HomePageRequestUtils

/**
 * Refreshes the devices' statuses from the cloud when the home pager shows another page.
 */
object DeviceStatusRefreshManager {

    /**
     * Called on each page change; suspends as long as HomePageRequestUtils.request does.
     */
    suspend fun notifyPageSelected(context: Context) {
        // HomePageRequestUtils skips the call while an earlier request is still pending.
        HomePageRequestUtils.request(context)
    }
}
