/*
 * Contract for a camera reached through the IpCam library. Callers connect with the camera info, a
 * listener that supplies the view, and a context. They observe the connection state as a shared
 * flow, and they disconnect by passing the view. Sound and talk are switched with flags.
 */
package com.galrenex.nspanelpro.manager.camera.ppcscamera

import android.content.Context
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraConnectionState
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraInfo
import com.ixrelor.ipcam.lib.control.IpCamInterFace
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView
import kotlinx.coroutines.flow.SharedFlow

interface PPCSCamera : IpCamInterFace{
    fun connect(cameraInfo: PPCSCameraInfo, listener: PPCSCameraListener, context: Context)
    fun disconnect(cameraView: OpenGLCameraView?)
    val connectionStateFlow : SharedFlow<PPCSCameraConnectionState>
    fun toggleSound(isMute : Boolean)
    fun toggleTalk(enabled: Boolean)
}
