/*
 * Returns the screen to loading and rebuilds remoteView, cleaning up the old view before
 * recreating it.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.view.View

internal suspend fun resetRemoteView(activity: WebRtcViewerActivity) {
    activity.replay_view.visibility = View.GONE
    activity.loading_view.visibility = View.VISIBLE
    activity.cleanupRemoteView()
    activity.recreateRemoteView()
}
