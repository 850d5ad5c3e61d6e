/*
 * Fetches the signaling channel using the manager's context and device ID.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.models.WebRtcModel

internal suspend fun WebRtcClientManager.fetchChannel(): WebRtcModel.Channel? {
    return requestChannel(mContext, mDeviceID)
}
