package com.galrenex.nspanelpro.ui.data

/**
 * RTSP摄像头数据类
 */
data class CameraData(
        val deviceId: String,
        val name: String,
        val rtspUrl: String?= null,
        val imageUrl: String?=null,
        val createTime: Long = System.currentTimeMillis(),
        val type: CameraType = CameraType.RTSP
)
