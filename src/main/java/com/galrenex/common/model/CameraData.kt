package com.galrenex.common.model

/**
 * 摄像头信息
 */
data class CameraData(
    val deviceId: String,
    val name: String,
    val rtspUrl: String? = null,
    val imagePath: String? = null,
    val createTime: Long = System.currentTimeMillis(),
    val type: CameraType = CameraType.RTSP
)
