/*
 * A single shared manager that passes every call to one PPCSCameraDelegate, both the calls from
 * callers and the callbacks from the IpCam library. initialize must run before instance is first
 * read, or that read throws. On its first read, the manager registers itself as the library's
 * callback receiver, so the library's responses reach the delegate through it.
 */
package com.galrenex.nspanelpro.manager.camera.ppcscamera

import android.content.Context
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraConnectionState
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraInfo
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class PPCSCameraManager private constructor() : PPCSCamera {

    companion object {
        /**
         * Because this is lazy, the check and the construction run on first access. If that first
         * access throws, nothing is cached and the next access tries again.
         */
        val instance : PPCSCameraManager by lazy {
            if (!contextSet) {
                throw IllegalStateException(
                    "You must call IHomeCareCameraManager.initContext(context) before using IHomeCareCameraManager"
                )
            } else {
                PPCSCameraManager()
            }
        }

        private var contextSet = false

        fun initialize(context: Context){
            // The library context is set later on the main thread, but contextSet becomes true
            // straight away. This means instance can be built before setContext has run.
            CoroutineScope(Dispatchers.Main).launch {
                IpCamManager.getInstance().setContext(context)
            }
            contextSet = true
        }
    }

    /**
     * Holds the camera logic. It is created with the manager, so the shared instance has a single
     * delegate.
     */
    private val delegate: PPCSCamera = PPCSCameraDelegate()

    init {
        // Makes this manager the receiver of the library's command, connect, search and video
        // callbacks, and each of them is passed to the delegate below.
        IpCamManager.getInstance().setIpCamInterFace(this)
    }

    override fun connect(
        cameraInfo: PPCSCameraInfo,
        listener: PPCSCameraListener,
        context: Context
    )  {
        delegate.connect(cameraInfo, listener, context)
    }

    override fun disconnect(cameraView: OpenGLCameraView?) {
        delegate.disconnect(cameraView)
    }

    override val connectionStateFlow: SharedFlow<PPCSCameraConnectionState>
        get() = delegate.connectionStateFlow

    override fun onCmdIn(responseData: P2p_Action_Response?) {
        delegate.onCmdIn(responseData)
    }

    override fun onCmdOut(responseData: P2p_Action_Response?) {
        delegate.onCmdOut(responseData)
    }

    override fun onConnect(responseData: P2p_Action_Response?) {
        delegate.onConnect(responseData)
    }

    override fun onLanSearch(results: ArrayList<LanSearchData>?) {
        delegate.onLanSearch(results)
    }

    override fun onVideo(responseData: P2p_Action_Response?) {
        delegate.onVideo(responseData)
    }

    override fun toggleSound(isMute: Boolean) {
        delegate.toggleSound(isMute)
    }

    override fun toggleTalk(enabled: Boolean) {
        delegate.toggleTalk(enabled)
    }
}
