/*
 * Runs the viewer side of one call to a device through a shared ViewerSession, turning the
 * session's status changes into CallState values on the base view model. Construction takes any
 * ViewerSession already held by WebRtcCompatibleListener, saves the current audio mode and
 * switches to communication mode. onCleared puts the saved mode back and cancels the status
 * collector. connect must run before any status reaches the UI: it creates the session if there is
 * none, applies the current status, then collects later ones. The other methods pass mic, volume,
 * call-timer and floating-window requests to the session and do nothing when it is null.
 */
package com.galrenex.nspanelpro.ui.viewmodel.webrtc

import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager

import com.galrenex.common.log.Logger
import com.galrenex.common.webrtc.WebRtcCompatibleListener
import com.galrenex.common.webrtc.session.ViewerSession
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleViewerActivity
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class WebRtcCompatibleViewerVM(
    application: Application,
    private val deviceId: String,
    private val deviceName: String?
) : WebRtcCallingViewModel(application) {

    companion object {
        const val TAG = "WebRtcCompatibleViewerVM"
    }

    /**
     * Set at construction when the listener already holds a ViewerSession; otherwise connect
     * creates it.
     */
    var mSession: ViewerSession? = null

    var mSessionStatusListenerJob: Job? = null

    /**
     * Audio mode in effect before init changed it; onCleared writes it back.
     */
    var audioModeCache: Int = 0

    private var mAudioManager: AudioManager =
        application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    init {
        // The safe cast yields null when the listener has no session or one of another type, so
        // connect creates a new one.
        mSession = WebRtcCompatibleListener.session as? ViewerSession
        Logger.d(TAG, "init WebRtcCompatibleViewerVM ")
        audioModeCache = mAudioManager.mode
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    override fun onCleared() {
        super.onCleared()
        Logger.d(TAG, "clreaed WebRtcCompatibleViewerVM ")
        mAudioManager.mode = audioModeCache
        if (mSessionStatusListenerJob != null) {
            mSessionStatusListenerJob?.cancel()
            mSessionStatusListenerJob = null
        }
    }

    suspend override fun connect(context: Context) {
        Logger.d(TAG, "开始连接")
        if (mSession == null) {
            mSession =
                WebRtcCompatibleListener.initViewerSession(context, deviceId, deviceName)
        }
        // Applies the status at once, so a session already ON_CALL shows as InCalled before
        // collection starts.
        updateSessionStatus(mSession!!.statusFlow.value)

        // The current status was applied above, so only later changes are collected
        mSessionStatusListenerJob = CoroutineScope(Dispatchers.Default).launch {
            // collectLatest drops the handling of a status when a newer one arrives first.
            // onCleared cancels this job.
            mSession!!.statusFlow.drop(1).collectLatest {
                updateSessionStatus(it)
            }
        }
    }

    suspend override fun disconnect() {
        Logger.d(TAG, "断开连接")
        mSession?.finishSession()
        // Marks the call as cancelled by the local side after asking the session to finish.
        setCallState(CallState.Cancel(deviceId, CancelReason.HangUpSelf))
    }

    fun getTelephonometryFlow(): StateFlow<Long>? {
        return mSession?.telephonometryTime
    }

    fun getTelephonometry(): Long {
        // Returns 0 when there is no session.
        return mSession?.telephonometryTime?.value ?: 0
    }

    fun setRemoteVolume(volume: Double) {
        Logger.d(TAG, "设置远端的音量 $volume")
        mSession?.setRemoteVolume(volume)
    }

    fun getLocalMic(): Boolean {
        // Reports the mic as open when there is no session.
        return mSession?.localMic ?: true
    }

    fun setLocalMic(isOpen: Boolean) {
        Logger.d(TAG, "开关本地的麦克风 $isOpen")
        mSession?.localMic = isOpen
    }

    fun createMinimizeWindow() {
        // The click callback reopens the calling screen with the device name and id as extras,
        // then dismisses the floating window. NEW_TASK is needed because the activity is started
        // from the application context rather than from an activity.
        mSession?.showMinimizeWindow(R.drawable.on_call, R.drawable.call_out, {
            getApplication<Application>().startActivity(Intent(
                getApplication<Application>(),
                CallingCompatibleViewerActivity::class.java
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("extra_device_name", deviceName)
                putExtra("extra_device_id", deviceId)
            })
            mSession?.dismissFloatingWindow()
        })
    }

    /**
     * Maps each session status to a call state. INIT leaves the state as it is. WAIT_TIMEOUT and
     * HANG_UP both give a HangUp cancel with no device id.
     */
    private fun updateSessionStatus(status: ViewerSession.ViewerSessionStatus) {
        Logger.d(TAG, "session的状态改变为 ${status.name}")
        when (status) {
            ViewerSession.ViewerSessionStatus.INIT -> {}
            ViewerSession.ViewerSessionStatus.PREPARED ->
                setCallState(CallState.Prepared(deviceId, mSession?.getEglBase()!!))
            ViewerSession.ViewerSessionStatus.BUSY ->
                setCallState(CallState.Cancel(deviceId, CancelReason.Busy))
            ViewerSession.ViewerSessionStatus.FAILED ->
                setCallState(CallState.Failed(deviceId))
            ViewerSession.ViewerSessionStatus.WAIT_ACCEPT ->
                setCallState(CallState.FoundRemote(deviceId))
            ViewerSession.ViewerSessionStatus.WAIT_TIMEOUT ->
                setCallState(CallState.Cancel(reason = CancelReason.HangUp))
            ViewerSession.ViewerSessionStatus.HANG_UP ->
                setCallState(CallState.Cancel(reason = CancelReason.HangUp))
            ViewerSession.ViewerSessionStatus.REFUSE ->
                setCallState(CallState.Cancel(deviceId, CancelReason.Refuse))
            ViewerSession.ViewerSessionStatus.CONNECTING ->
                setCallState(CallState.Connecting(deviceId))
            ViewerSession.ViewerSessionStatus.ON_CALL ->
                setCallState(CallState.InCalled(deviceId))
            // A disconnect while still waiting for the remote to accept counts as a failure. At
            // any other stage it becomes a Disconnect cancel.
            ViewerSession.ViewerSessionStatus.DISCONNECT ->
                if (callState.value is CallState.FoundRemote) {
                    setCallState(CallState.Failed(deviceId))
                } else {
                    setCallState(CallState.Cancel(deviceId, CancelReason.Disconnect))
                }
        }
    }
}
