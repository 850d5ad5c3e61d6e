package com.galrenex.common.webrtc

/**
 * Thin wrapper that delegates to createSDPOffer with the same possibly null client id.
 */
private suspend fun WebRtcCompatibleClientManager.startSdpOffer(clientId: String?) {
    createSDPOffer(clientId)
}
