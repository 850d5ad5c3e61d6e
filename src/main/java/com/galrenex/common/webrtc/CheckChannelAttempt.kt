/*
 * Decides whether a signaling-channel request counts as a failed attempt. It returns true when the
 * channel is null or lacks an HTTPS or WSS endpoint, logging `remaining + 1` as the attempt
 * number. It returns false only when both endpoints exist.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.models.WebRtcModel

private const val TAG = "WebRtcClientManager"

internal fun checkChannelAttempt(
    remaining: Int,
    channel: WebRtcModel.Channel?,
    exception: Exception?
): Boolean = when {
    channel == null -> {
        Logger.d(TAG, "第${remaining + 1}次尝试失败: 没有请求到信令通道")
        true
    }

    // Both endpoint types are required; one alone still counts as a failure.
    channel.getFirstEndpoint("HTTPS") != null && channel.getFirstEndpoint("WSS") != null -> false
    else -> {
        val endpoints = channel.endpoints
        Logger.d(TAG, "第${remaining + 1}次尝试失败：没有请求到http/ws的endpoint channel=$channel endpoints=$endpoints")
        true
    }
}
