/*
 * Observer for local SDP operations that only logs each create or set outcome and reports nothing
 * back to any caller.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.log.Logger
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

internal class LocalSdpObserver: SdpObserver {

    /**
     * The created description is only logged and is not applied by this observer.
     */
    override fun onCreateSuccess(sdp: SessionDescription?) {
        Logger.d("WebRtcClientManager", "setLocalDescription onCreateSuccess $sdp")

    }

    override fun onSetSuccess() {
        Logger.d("WebRtcClientManager", "createOffer onSetSuccess")
    }

    override fun onCreateFailure(error: String?) {
        Logger.d("WebRtcClientManager", "createOffer onSetSuccess")
    }

    override fun onSetFailure(error: String?) {
        Logger.e("WebRtcClientManager", "setLocalDescription onSetFailure: $error")
    }
}
