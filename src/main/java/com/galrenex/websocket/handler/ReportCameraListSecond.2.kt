package com.galrenex.websocket.handler

import android.content.Context

import com.galrenex.common.manager.camera.base.BaseCameraManager

/**
 * Reports the camera list through the shared BaseCameraManager instance.
 */
suspend fun reportCameraListSecond(context: Context) {
    val baseCameraManager = BaseCameraManager.getInstance()
    baseCameraManager.reportCameraList(context)
}
