/*
 * Logs, then makes the main activity's page indicator visible again, undoing hideIndicator.
 */
package com.galrenex.nspanelpro.ui.activity

import android.util.Log
import android.view.View

internal suspend fun MainActivity.showIndicatorOnPageSelected() {
    Log.d(MainActivity.TAG, "will show indicator")
    indicator.visibility = View.VISIBLE
}
