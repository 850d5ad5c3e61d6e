/*
 * Reports the camera list for the given context through the shared BaseCameraManager instance.
 */
package com.galrenex.websocket.handler

import android.content.Context
import com.galrenex.common.manager.camera.base.BaseCameraManager

internal suspend fun reportCameraListFirst(
    context: Context,
) {
    BaseCameraManager.getInstance().reportCameraList(context)
}
