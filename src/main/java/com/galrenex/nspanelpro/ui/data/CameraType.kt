package com.galrenex.nspanelpro.ui.data

/**
 * 相机类型枚举
 */
enum class CameraType {
    /**
     * Default type for CameraData when none is given.
     */
    RTSP,    // RTSP协议摄像头
    DIY      // DIY摄像头
}
