/*
 * Callbacks for the calling side: the shared WebRTC events, plus a client id and call status
 * changes per device.
 */
package com.galrenex.common.webrtc.interfaces

import com.galrenex.common.webrtc.models.WebRtcModel

interface CallingDelegate : WebRtcDelegate {
    fun onReceiveClientID(clientID : String)
    fun onCallingStatusChanged(deviceid: String, newStatus: WebRtcModel.CallingStatus)
}
