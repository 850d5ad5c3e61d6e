/*
 * Distinguishes RTSP cameras from DIY ones; CameraData defaults to RTSP.
 */
package com.galrenex.common.model

enum class CameraType {
    RTSP,
    DIY
}
