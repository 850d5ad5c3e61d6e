/*
 * Has the same body as reportCameraListFirst, delegating camera list reporting to
 * BaseCameraManager.
 */
package com.galrenex.websocket.handler

import android.content.Context
import com.galrenex.common.manager.camera.base.BaseCameraManager

internal suspend fun reportCameraListSecond(
    context: Context,
) {
    BaseCameraManager.getInstance().reportCameraList(context)
}
