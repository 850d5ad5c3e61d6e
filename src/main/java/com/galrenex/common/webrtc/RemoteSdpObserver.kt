/*
 * Observer for setting the remote description. Every callback only logs, with failures at error
 * level and successes at debug level, and none reports back to a caller.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.log.Logger
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

internal class RemoteSdpObserver: SdpObserver {

    override fun onCreateSuccess(sdp: SessionDescription?) {
        // The description is logged through its string form.
        Logger.d("WebRtcClientManager", "setRemoteDescription onCreateSuccess: $sdp" )
    }

    override fun onSetSuccess() {
        Logger.d("WebRtcClientManager", "setRemoteDescription onSetSuccess")
    }

    override fun onCreateFailure(error: String?) {
        Logger.e("WebRtcClientManager", "setRemoteDescription onCreateFailure: $error")
    }

    override fun onSetFailure(error: String?) {
        Logger.e("WebRtcClientManager", "setRemoteDescription onSetFailure: $error")
    }
}
