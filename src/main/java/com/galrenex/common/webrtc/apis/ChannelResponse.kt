/*
 * Reply for ChannelRequest; channels stays an empty list when none come back.
 */
package com.galrenex.common.webrtc.apis

import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.webrtc.models.WebRtcModel

class ChannelResponse : BaseResponse() {
    val channels: List<WebRtcModel.Channel> = listOf()
}
