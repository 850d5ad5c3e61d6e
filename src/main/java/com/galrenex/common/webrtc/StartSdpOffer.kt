package com.galrenex.common.webrtc

/**
 * Suspends until createSDPOffer finishes for this clientId.
 */
internal suspend fun WebRtcClientManager.startSdpOffer(
    clientId: String
) {
    createSDPOffer(clientId)
}
