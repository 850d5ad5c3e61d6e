/*
 * String names of requests that switch tracks or audio on and off.
 */
package com.galrenex.common.webrtc

//音视频控制
object Command {
    const val TRACK_ON_REQ = "TrackOnReq"
    const val TRACK_OFF_REQ = "TrackOffReq"
    const val AUDIO_ON_REQ = "AudioOnReq"
    const val AUDIO_OFF_REQ = "AudioOffReq"
}
