/*
 * Collects sleep-state values from a flow and mirrors them into the activity's isSleep flag and
 * sleep UI.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class SleepEnableCollector(
    private val activity: WebRtcViewerActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        Log.d("WebRtcViewerActivity", "休眠模式 observeSleepEnable: $value")
        // Only the string "sleep" enables sleep; null or anything else disables it.
        if (value == "sleep") {
            activity.isSleep = true
            activity.showSleepUI()
        } else {
            activity.isSleep = false
            activity.hideSleepUI()
        }
    }
}
