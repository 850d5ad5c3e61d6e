/*
 * Observes the result of setting the local description and only logs it; no outcome is passed
 * back, so callers learn nothing from this observer.
 */
package com.galrenex.common.webrtc

import android.util.Log
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

private class SetLocalDescriptionObserver : SdpObserver {

    override fun onCreateSuccess(description: SessionDescription?) {
        Log.d("WebRtcCompatibleClientManager", "setLocalDescription onCreateSuccess " + description)
    }

    override fun onSetSuccess() {
        Log.d("WebRtcCompatibleClientManager", "createOffer onSetSuccess")
    }

    override fun onCreateFailure(error: String?) {
        Log.d("WebRtcCompatibleClientManager", "createOffer onSetSuccess")
    }

    /**
     * Set failures are logged at error level with their error text.
     */
    override fun onSetFailure(error: String?) {
        Log.e("WebRtcCompatibleClientManager", "setLocalDescription onSetFailure: $error")
    }

}
