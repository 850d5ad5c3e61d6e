/*
 * Replaces mWebRtcViewerManager with a new WebRtcClientManager for the same deviceId and delegate,
 * then starts it.
 */
package com.galrenex.nspanelpro.ui.details.camera

import com.galrenex.common.webrtc.WebRtcClientManager

internal suspend fun restartViewer(activity: WebRtcViewerActivity) {
    activity.mWebRtcViewerManager = WebRtcClientManager(activity, activity.deviceId, activity.mWebRtcDelegate)
    activity.mWebRtcViewerManager!!.start()
}
