/*
 * Extension wrappers that start SDP offer creation for the given client ID.
 */
package com.galrenex.common.webrtc

internal suspend fun WebRtcClientManager.startSdpOffer(
    clientId: String
) {
    createSDPOffer(clientId)
}

private suspend fun WebRtcCompatibleClientManager.startSdpOffer(clientId: String) {
    createSDPOffer(clientId)
}
