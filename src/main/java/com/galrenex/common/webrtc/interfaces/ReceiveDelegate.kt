/*
 * Callbacks for the receiving side, adding nothing beyond the shared WebRTC events.
 */
package com.galrenex.common.webrtc.interfaces

interface ReceiveDelegate : WebRtcDelegate {
}
