/*
 * Asks the shared BaseCameraManager instance to report its camera list, passing the given context
 * along.
 */
package com.galrenex.websocket.handler

import android.content.Context

import com.galrenex.common.manager.camera.base.BaseCameraManager

/**
 * 9. Process Camera List
 */
internal suspend fun reportCameraList (context: Context) {
    BaseCameraManager.getInstance().reportCameraList(context)
}
