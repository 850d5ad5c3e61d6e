/*
 * Fetches the signaling channel for one device over HTTP and returns the first channel it gets, or
 * null when none is available.
 */
package com.galrenex.common.webrtc

import android.content.Context
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.apis.ChannelRequest
import com.galrenex.common.webrtc.models.WebRtcModel

/**
 * 请求通道，并将其转换为内部模型来使用。
 */
internal suspend fun requestChannelBlock(context: Context, deviceId: String): WebRtcModel.Channel? {
    val request = ChannelRequest(context, listOf(deviceId))
    val result = HttpClient.getInstance().execute(request)
    // A failed request returns null instead of throwing, so callers have to treat null as no
    // channel.
    if (!result.isSuccess) {
        Logger.d("WebRtcClientManager", "请求webrtc通道失败response=${result}")
        return null
    }
    Logger.d("WebRtcClientManager", "请求webrtc通道成功response=${result}")
    // A missing or empty channel list also yields null; with several channels only index 0 is
    // used, so [A, B] gives A.
    val channel = result.getOrNull()?.channels
    if (!channel.isNullOrEmpty()) {
        return channel[0]
    }
    return null
}
