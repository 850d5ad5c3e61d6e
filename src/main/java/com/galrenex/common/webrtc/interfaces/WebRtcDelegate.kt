/*
 * Callbacks shared by the calling and receiving delegates, reporting the EGL context, found ICE
 * candidates, ICE connection state, connection stats and media streams being added or removed.
 */
package com.galrenex.common.webrtc.interfaces

import com.galrenex.common.webrtc.models.WebRtcModel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

interface WebRtcDelegate {
    fun onCreatedEglBase(eglBase: EglBase)
    fun onFoundIceCandidate(iceCandidate: IceCandidate)
    fun onConnectStatusChanged(newStatus : PeerConnection.IceConnectionState)
    fun onStateChanged(newState: WebRtcModel.RtcStats)
    fun onAddStream(stream: MediaStream)
    fun onRemoveStream(stream: MediaStream)
}
