package com.galrenex.nspanelpro.manager.camera.ppcscamera

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView

/**
 * Supplies the rendering surface to a camera connection.
 */
interface PPCSCameraListener {
    /**
     * This function should return the view that will be showed in the component.
     */
    fun onCreateCameraView(): OpenGLCameraView?
}
