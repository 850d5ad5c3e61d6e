/*
 * Calls GlobalLoading.show with the activity; dismissTalkLoading is its counterpart.
 */
package com.galrenex.nspanelpro.ui.details.camera

import com.galrenex.nspanelpro.ui.common.GlobalLoading

internal suspend fun showTalkLoading(activity: WebRtcViewerActivity) {
    GlobalLoading.show(activity)
}
