/*
 * Writes bpsStr unchanged into bps_text_view, which addRemoteStream makes visible.
 */
package com.galrenex.nspanelpro.ui.details.camera

internal suspend fun showBpsText(activity: WebRtcViewerActivity, bpsStr: String) {
    activity.bps_text_view.text = "$bpsStr"
}
