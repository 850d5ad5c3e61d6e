/*
 * Runs the viewer side of a WebRTC call with one device. A WebRtcClientManager is built with this
 * class's CallingDelegate, and each callback from it is turned into a CallState through
 * setCallState. Construction switches the system audio mode to in-communication, and onCleared
 * restores the saved mode, so the two stay paired. connect starts the manager; disconnect destroys
 * it and, if a client ID has arrived, sends a cancel request straight to the device.
 */
package com.galrenex.nspanelpro.ui.viewmodel.webrtc

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.webrtc.WebRtcClientManager
import com.galrenex.common.webrtc.interfaces.CallingDelegate
import com.galrenex.common.webrtc.models.WebRtcModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

class WebRtcViewerViewModel(application: Application, private val deviceId: String) : WebRtcCallingViewModel(application) {

    private val TAG = "WebRtcViewerActivity"

    var mManager: WebRtcClientManager
    private var mAudioManager: AudioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Holds the audio mode read in init just before it is overwritten, so onCleared can put it
     * back.
     */
    var audioModeCache: Int
    /**
     * Set only by onReceiveClientID; while it is null, disconnect sends no cancel request.
     */
    var mClientID: String? = null

    // MARK: - CallingDelegate
    val mCallingDelegate: CallingDelegate = object : CallingDelegate {
        override fun onReceiveClientID(clientID: String) {
            Log.d(TAG, "生成clientID clientID=$clientID")
            mClientID = clientID
        }
        override fun onFoundIceCandidate(iceCandidate: IceCandidate) {
        }

        // Only Connecting, Busy, Cancel and Failed change the state; any other status is only
        // logged. Every state uses the constructor's deviceId, not the deviceid argument.
        override fun onCallingStatusChanged(deviceid: String, newStatus: WebRtcModel.CallingStatus) {
            Log.d(TAG, "通话状态变更: 设备ID=$deviceid, 新状态=$newStatus")
            if (newStatus == WebRtcModel.CallingStatus.Connecting) {
                // 更新为连接状态
                setCallState(CallState.Connecting(deviceId = deviceId))
            } else if (newStatus == WebRtcModel.CallingStatus.Busy) {
                // 更新为忙线状态
                setCallState(CallState.Cancel(deviceId = deviceId, reason = CancelReason.Busy))
            } else if (newStatus == WebRtcModel.CallingStatus.Cancel) {
                // 对方取消时按拒绝处理
                setCallState(CallState.Cancel(deviceId = deviceId, reason = CancelReason.Refuse))
            } else if (newStatus == WebRtcModel.CallingStatus.Failed) {
                // 更新为失败状态
                setCallState(CallState.Failed(deviceId = deviceId))
            }
        }

        override fun onConnectStatusChanged(newStatus: PeerConnection.IceConnectionState) {
            Log.d(TAG, "连接状态变更: 状态=$newStatus")
            // Other ICE states, such as CHECKING or CLOSED, are only logged.
            if (newStatus == PeerConnection.IceConnectionState.CONNECTED) {
                Log.d(TAG, "连接状态变更: 连接已建立，发送播放媒体请求")
                // InCalled is set from a new coroutine on the IO dispatcher, so it is applied
                // asynchronously and not on the callback thread, unlike the DISCONNECTED and
                // FAILED branches.
                CoroutineScope(Dispatchers.IO).launch {
                    // 更新UI为已连接状态
                    setCallState(CallState.InCalled(deviceId = deviceId))
                }
            } else if (newStatus == PeerConnection.IceConnectionState.DISCONNECTED) {
                // 连接断开时更新UI
                setCallState(CallState.Cancel(deviceId = deviceId, reason = CancelReason.HangUp))
            } else if (newStatus == PeerConnection.IceConnectionState.FAILED) {
                // 连接失败时更新UI
                setCallState(CallState.Failed(deviceId = deviceId))
            }
        }

        override fun onCreatedEglBase(eglBase: EglBase) {
            Log.d(TAG, "EGL上下文创建: 初始化远程视图")
            // The EglBase travels in the Prepared state so the UI can set up the remote view with
            // this context.
            setCallState(CallState.Prepared(deviceId = deviceId, eglBase = eglBase))
        }

        override fun onStateChanged(newState: WebRtcModel.RtcStats) {
        }

        override fun onAddStream(stream: MediaStream) {
            Log.d(TAG, "添加媒体流: 开始处理新的媒体流")
            // 处理视频轨道
            val videoTrack = stream.videoTracks?.takeIf { !it.isEmpty() }?.get(0)
            // 处理音频轨道
            val audioTrack = stream.audioTracks?.takeIf { !it.isEmpty() }?.get(0)

            // 若有音频轨道，设置其状态为启用
            audioTrack?.let {
                Log.d(TAG, "添加媒体流: 配置音频轨道")
                it.setEnabled(true)
                Log.d(TAG, "添加媒体流: 音频轨道状态=${it.state().name}")
            } ?: run {
                Log.w(TAG, "添加媒体流: 没有可用的音频轨道")
            }
            // 处理视频轨道
            videoTrack?.let {
                Log.d(TAG, "添加媒体流: 配置视频轨道")
                setCallState(CallState.FoundRemote(deviceId = deviceId, remoteVideoTrack = it))
            } ?: run {
                Log.e(TAG, "添加媒体流: 没有可用的视频轨道")
            }
        }

        override fun onRemoveStream(stream: MediaStream) {
            Log.d(TAG, "移除媒体流: 开始处理流移除")
            // 处理要移除的音频轨道
            val audioTrack = stream.audioTracks?.takeIf { !it.isEmpty() }?.get(0)
            // 处理要移除的视频轨道
            val videoTrack = stream.videoTracks?.takeIf { !it.isEmpty() }?.get(0)

            // 若有要移除的音频轨道，禁用它
            audioTrack?.let {
                Log.d(TAG, "移除媒体流: 禁用音频轨道")
                it.setEnabled(false)
                Log.d(TAG, "移除媒体流: 音频轨道状态=${it.state().name}")
            } ?: run {
                Log.w(TAG, "移除媒体流: 没有需要移除的音频轨道")
            }
            // 处理要移除的视频轨道
            videoTrack?.let {
                // Losing the video steps the state back: InCalled becomes InCalledReconnect, and
                // FoundRemote returns to Connecting. Any other state is left as it is.
                if (callState.value is CallState.InCalled) {
                    setCallState(CallState.InCalledReconnect(deviceId = deviceId))
                } else if (callState.value is CallState.FoundRemote) {
                    setCallState(CallState.Connecting(deviceId = deviceId))
                }
            }
        }
    }

    init {
        // The delegate property is declared above this block, so it is already initialized when it
        // is passed to the manager.
        mManager = WebRtcClientManager(application, deviceId, mCallingDelegate)
        // 保存音频模式并设置为通信模式
        audioModeCache = mAudioManager.mode
        // For example, if the mode was MODE_NORMAL, it is stored first and restored in onCleared
        // after the call ends.
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    public override fun onCleared() {
        super.onCleared()
        mAudioManager.mode = audioModeCache
    }

    override suspend fun connect(context: Context) {
        // The context argument is not used; the manager was already given the application at
        // construction.
        mManager.start()
    }

    override suspend fun disconnect() {
        // 释放资源
        mManager.destroy()
        // The cancel request is sent only when a client ID arrived via onReceiveClientID; if
        // disconnect runs before that, the device is not told to cancel. The ID is cleared so a
        // later disconnect does not send it again.
        mClientID?.let {
            mClientID = null
            // 需要直接发送给设备，取消通话
            val params = mapOf(
                "NO_SAVE_DB" to true,
                WebRtcClientManager.CANCEL_CALL_TAG to it
            )
            // The map is cast to HashMap to match the call's parameter type.
            OperatorUtil.sendRequestToDevice(getApplication<Application>(), deviceId, params as HashMap<String, Any>)
        }
    }

    fun setLocalMic(openMic: Boolean) {
        mManager.setLocalMic(openMic)
    }

    /**
     * The value is passed through unchanged, with no range check here.
     */
    fun setOfferRetryTime(retryTime: Int) {
        mManager.setOfferRetryTime(retryTime)
    }
}
