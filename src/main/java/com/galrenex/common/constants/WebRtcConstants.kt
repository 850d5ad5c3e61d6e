package com.galrenex.common.constants

/**
 * Keys shared by whoever starts the calling screen and the screen that reads them. Changing a
 * value breaks both sides unless both are rebuilt.
 */
object WebRtcConstants {
    /** 启动 WebRTC 页的自定义 Action */
    const val ACTION_START_CALLING_ACTIVITY = "com.galrenex.webrtc.START_CALLING_ACTIVITY"
    /** Activity 的 deviceId 参数 */
    const val EXTRA_DEVICE_ID = "extra_device_id"
    /** Activity 的 ChannelInfo 参数 */
    const val EXTRA_CHANNEL_INFO = "extra_channel_info"

}
