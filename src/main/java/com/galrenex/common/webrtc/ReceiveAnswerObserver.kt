/*
 * Observes the result of setting a remote description and only logs it, successes at debug level
 * and failures with their error text at error level.
 */
package com.galrenex.common.webrtc

import android.util.Log
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

private class ReceiveAnswerObserver : SdpObserver {

    /**
     * Setting a description reports through the set callbacks, so the create callbacks here only
     * log.
     */
    override fun onCreateSuccess(description: SessionDescription?) {
        Log.d("WebRtcCompatibleClientManager", "setRemoteDescription onCreateSuccess: $description")
    }

    override fun onSetSuccess() {
        Log.d("WebRtcCompatibleClientManager", "setRemoteDescription onSetSuccess")
    }

    override fun onCreateFailure(error: String?) {
        Log.e("WebRtcCompatibleClientManager", "setRemoteDescription onCreateFailure: $error")
    }

    override fun onSetFailure(error: String?) {
        Log.e("WebRtcCompatibleClientManager", "setRemoteDescription onSetFailure: $error")
    }
}
