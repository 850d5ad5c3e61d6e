/*
 * Detaches the remote video track from remoteView, undoing addRemoteStream's addSink, and hides
 * the bitrate text while keeping its layout space.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.util.Log
import android.view.View
import org.webrtc.VideoTrack

internal suspend fun removeRemoteStream(activity: WebRtcViewerActivity, remoteVideoTrack: VideoTrack) {
    activity.remoteView?.let { remoteVideoTrack.removeSink(it) } ?: Log.w("WebRtcViewerActivity", "移除媒体流: remoteView为null，无法移除视频轨道")
    activity.bps_text_view.visibility = View.INVISIBLE
}
