/*
 * Base view model for a WebRTC call screen: subclasses implement connect and disconnect and report
 * progress by passing CallState values to setCallState, which the UI observes through callState. A
 * separate boolean LiveData tracks whether a volume slider is shown.
 */
package com.galrenex.nspanelpro.ui.viewmodel.webrtc

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.VideoTrack

abstract class WebRtcCallingViewModel(application: Application) : AndroidViewModel(application) {

    enum class CancelReason {
        Busy,
        Refuse,
        HangUp,
        Disconnect,
        HangUpSelf,
        ConnectTimeout,
    }

    /**
     * Each state carries an optional deviceId; Prepared and WaitAnswer also need an EglBase, and
     * Cancel needs a CancelReason.
     */
    sealed class CallState {
        data class Prepared(
            val deviceId: String? = null,
            val eglBase: EglBase,
        ) : CallState()

        data class Cancel(
            val deviceId: String? = null,
            val reason: CancelReason,
        ) : CallState()

        data class Connecting(
            val deviceId: String? = null,
        ) : CallState()

        data class InCalledReconnect(
            val deviceId: String? = null,
        ) : CallState()

        data class FoundRemote(
            val deviceId: String? = null,
            val remoteVideoTrack: VideoTrack? = null,
        ) : CallState()

        data class InCalled(
            val deviceId: String? = null,
        ) : CallState()

        data class WaitAnswer(
            val deviceId: String? = null,
            val eglBase: EglBase,
        ) : CallState()

        data class Failed(
            val deviceId: String? = null,
        ) : CallState()
    }

    abstract suspend fun connect(context: Context)

    abstract suspend fun disconnect()


    private val _callState = MutableLiveData<CallState>()
    val callState: LiveData<CallState> = _callState
    /**
     * Posts the assignment onto the main dispatcher, so callers on any thread can report a state;
     * the value changes only once that coroutine runs, not when this returns.
     */
    fun setCallState(state: CallState) {
        CoroutineScope(Dispatchers.Main).launch {
            _callState.value = state
        }
    }

    private val _showVolumeSlider = MutableLiveData<Boolean>()
    val showVolumeSlider: LiveData<Boolean> = _showVolumeSlider

    // Functions to show/hide the slider
    fun toggleVolumeSlider() {
        // An unset value counts as hidden, so the first toggle shows the slider.
        _showVolumeSlider.value = !(_showVolumeSlider.value ?: false)
    }

    /**
     * Returns null until the slider has been toggled or hidden once.
     */
    fun isShowedVolumeSlider(): Boolean? {
        return _showVolumeSlider.value
    }

    fun hideVolumeSlider() {
        _showVolumeSlider.value = false
    }
}
