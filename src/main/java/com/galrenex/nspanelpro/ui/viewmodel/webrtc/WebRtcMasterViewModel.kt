/*
 * Answers a remote WebRTC offer for one calling client and runs that call's lifecycle by moving it
 * through `CallState` values. Construction builds the whole media stack synchronously: the factory
 * first, then the local audio source and track, then the peer connection with that track attached,
 * and finally it enters `WaitAnswer`. `connect()` applies the stored offer as the remote
 * description and only then hands the connection to `WebRtcMasterListener.sendAnswer` with ACCEPT.
 * `disconnect()` answers CANCEL if the call was never connected and then releases every native
 * resource. `PeerConnection.Observer` callbacks turn ICE and remote-stream events into state
 * changes, while the listener delegate callbacks feed in remote candidates, busy offers and
 * cancellations.
 */
package com.galrenex.nspanelpro.ui.viewmodel.webrtc

import android.app.Application
import android.content.Context
import android.util.Log
import com.galrenex.common.webrtc.WebRtcMasterListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// 应答远端offer的视频通话
class WebRtcMasterViewModel(
    application: Application,
    private val clientID: String,
    private val offer: String,
    private val eglBase: EglBase,
    private val iceServerList: List<PeerConnection.IceServer>
) : WebRtcCallingViewModel(application), WebRtcMasterListener.WebRtcMasterICECandidateDelegate, PeerConnection.Observer {


    /**
     * Set once while the object is built and cleared by `disconnect()`. Every later use goes
     * through `?.`, so calls made after teardown do nothing.
     */
    var mPeerConnection: PeerConnection? = null

    /**
     * Assigned in `createPeerConnectionFactory`. In `disconnect()` its non-null value guards
     * disposal of the track, the source and the audio module, so that block runs at most once.
     */
    var mPeerConnectionFactory: PeerConnectionFactory? = null

    /**
     * Captured through `also` while the factory builder runs. It is released only after the
     * factory itself has been disposed.
     */
    private var mAudioDeviceModule: AudioDeviceModule? = null

    private var mAudioSource: AudioSource? = null

    /**
     * Assigned in `createAudioTrack` during `init`, so it is set on every constructed instance. It
     * is disposed inside `disconnect()`.
     */
    lateinit var mLocalAudioTrack: AudioTrack

    companion object {
        /**
         * 开启H264编码器高效档次编码
         */
        const val ENABLE_H264_HIGH_PROFILE = true

        /**
         * 开启Intel的VP8编码器加速
         */
        const val ENABLE_INTEL_VP8_ENCODER = true

        /**
         * 本地音视频流的MediaStream ID
         */
        const val LOCAL_MEDIA_STREAM_LABEL = "KvsLocalMediaStream"

        /**
         * 音视频通话的音频轨道名
         */
        const val AudioTrackID = "KvsAudioTrack"
    }

    /**
     * Each creation step logs and rethrows its exception, so a failure to build the factory, track
     * or connection escapes the constructor and no view model is produced.
     */
    init {
        createPeerConnection(application)
        setCallState(CallState.WaitAnswer(eglBase = eglBase)) // 等待呼叫应答
    }

    /**
     * The coroutine suspends until the offer is applied. If `setRemoteOffer` throws, the exception
     * propagates, no ACCEPT is sent, and the state stays `Connecting`.
     */
    override suspend fun connect(context: Context) {
        // 建立WebRTC连接
        setCallState(CallState.Connecting())

        // An answer can only be created once a remote offer has been set, so this step must finish
        // before `sendAnswer` runs.
        setRemoteOffer(offer)
        Log.d("WebRtcViewerActivity", "设置完成远端的offer")

        // 回复应答，表示要与远端建立连接
        mPeerConnection?.let {
            WebRtcMasterListener.sendAnswer(
                WebRtcMasterListener.CallingResponseType.ACCEPT,
                clientID,
                it
            )
        }
    }

    override suspend fun disconnect() {
        Log.d("WebRtcViewerActivity", "开始断开链接")
        if (callState.value is CallState.WaitAnswer) {
            // 等待呼叫应答情况下，才需要设置offer，发送回复让流程走完，如果不是，说明建立了连接，则不需要进行
            if (mPeerConnection == null) {
                Log.d("WebRtcViewerActivity", "没有创建peerconnection")
            } else {
                mPeerConnection?.let {
                    Log.d("WebRtcViewerActivity", "设置远端offer")
                    setRemoteOffer(offer)
                    WebRtcMasterListener.sendAnswer(
                        WebRtcMasterListener.CallingResponseType.CANCEL, clientID, it
                    )
                }
            }
        }

        // The connection and factory resources are released and their references dropped in every state. After
        // disconnect, mPeerConnection-based paths such as ICE candidates and busy replies become
        // no-ops.
        mPeerConnection?.close()
        // `close()` stops the transports and `dispose()` frees the native object. Nulling the
        // field afterwards makes a second `disconnect()` skip both calls.
        mPeerConnection?.dispose()
        mPeerConnection = null
        // Track and source are disposed before the factory that created them, and the audio device
        // module is released after the factory.
        mPeerConnectionFactory?.let {
            mLocalAudioTrack.dispose()
            mAudioSource?.dispose()
            it.dispose()
            mAudioDeviceModule?.release()
        }
        // These assignments run after the `let` block, so a repeated `disconnect()` finds the
        // factory null and disposes nothing a second time.
        mAudioSource = null
        mAudioDeviceModule = null
        mPeerConnectionFactory = null
        // The signaling side is told to disconnect only after all local media resources have been
        // freed.
        WebRtcMasterListener.disconnect()
    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
        Log.d("WebRtcViewerActivity", "信令状态变更: ${newState?.name}")
    }

    /**
     * CONNECTED moves to `InCalled` on an IO coroutine, DISCONNECTED ends the call as a hang-up,
     * and FAILED moves to `Failed`. Every other state, including COMPLETED and CLOSED, is only
     * logged.
     */
    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
        Log.d(
            "WebRtcViewerActivity",
            "ICE连接状态变更: ${newState?.name}"
        )
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            // 连接建立成功后，切换为通话中状态
            Log.d("WebRtcViewerActivity", "连接状态变更: 连接已建立，发送播放媒体请求")
            CoroutineScope(Dispatchers.IO).launch {
                setCallState(CallState.InCalled())
            }
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            // ICE连接断开，按挂断处理
            setCallState(CallState.Cancel(reason = CancelReason.HangUp))
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            // ICE连接失败
            setCallState(CallState.Failed())
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        Log.d("WebRtcViewerActivity", "ICE连接接收状态变更: $receiving")
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {
        Log.d("WebRtcViewerActivity", "ICE收集状态变更: ${newState?.name}")
    }

    /**
     * Each local candidate is forwarded through the listener, addressed by this call's `clientID`.
     * A null candidate is only logged and never sent.
     */
    override fun onIceCandidate(candidate: IceCandidate?) {
        Log.d("WebRtcViewerActivity", "发现新的ICE候选: " + "sdp=" + candidate?.sdp + ", " + "sdpMid=" + candidate?.sdpMid + ", " + "sdpMLineIndex=" + candidate?.sdpMLineIndex)
        candidate?.let {
            Log.d("WebRtcViewerActivity", "获取到ice凭证 iceCandidate=$it")
            WebRtcMasterListener.sendIceCandidate(it, clientID)
        } ?: kotlin.run {
            Log.e("WebRtcViewerActivity", "没有获取到ice: $candidate")
        }
    }

    /**
     * Candidates the engine reports as removed are passed back to `removeIceCandidates`, which
     * drops them from the connection.
     */
    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        Log.d("WebRtcViewerActivity", "移除ICE候选: 数量=${candidates?.size}")
        mPeerConnection?.removeIceCandidates(candidates)
    }

    /**
     * Only index 0 of each track list is used. The audio track is enabled for playback, and a
     * video track moves the call to `FoundRemote` with that track. A stream without video leaves
     * the state unchanged.
     */
    override fun onAddStream(stream: MediaStream) {
        Log.d("WebRtcViewerActivity", "添加媒体流: 开始处理新的媒体流")

        val videoTrack: VideoTrack? = stream.videoTracks?.takeIf {
            it.isNotEmpty()
        }?.get(0)

        val audioTrack: AudioTrack? = stream.audioTracks?.takeIf {
            it.isNotEmpty()
        }?.get(0)

        if (audioTrack != null) {
            Log.d("WebRtcViewerActivity", "添加媒体流: 配置音频轨道")
            audioTrack.setEnabled(true)
            Log.d("WebRtcViewerActivity", "添加媒体流: 音频轨道状态=${audioTrack.state().name}")
        } else {
            Log.w("WebRtcViewerActivity", "添加媒体流: 没有可用的音频轨道")
        }

        if (videoTrack != null) {
            Log.d("WebRtcViewerActivity", "添加媒体流: 配置视频轨道")
            setCallState(CallState.FoundRemote(remoteVideoTrack = videoTrack))
        } else {
            Log.e("WebRtcViewerActivity", "添加媒体流: 没有可用的视频轨道")
        }

    }

    /**
     * The audio track is disabled. Losing video drops `InCalled` to `InCalledReconnect` and
     * `FoundRemote` back to `Connecting`; in any other state only the audio change applies.
     */
    override fun onRemoveStream(stream: MediaStream) {
        Log.d("WebRtcViewerActivity", "移除媒体流: 开始处理流移除")

        val audioTrack: AudioTrack? = stream.audioTracks?.takeIf {
            it.isNotEmpty()
        }?.get(0)

        val videoTrack: VideoTrack? = stream.videoTracks?.takeIf {
            it.isNotEmpty()
        }?.get(0)

        if (audioTrack != null) {
            Log.d("WebRtcViewerActivity", "移除媒体流: 禁用音频轨道")
            audioTrack.setEnabled(false)
            Log.d("WebRtcViewerActivity", "移除媒体流: 音频轨道状态=${audioTrack.state().name}")
        } else {
            Log.w("WebRtcViewerActivity", "移除媒体流: 没有需要移除的音频轨道")
        }

        if (videoTrack != null) {
            if (callState.value is CallState.InCalled) {
                setCallState(CallState.InCalledReconnect())
            } else if (callState.value is CallState.FoundRemote) {
                setCallState(CallState.Connecting())
            }
        }
    }

    override fun onDataChannel(dataChannel: DataChannel?) {
        Log.d("WebRtcViewerActivity", "新建数据通道: " + "label=${dataChannel?.label()}, " + "id=${dataChannel?.id()}, " + "state=${dataChannel?.state()}")
    }

    override fun onRenegotiationNeeded() {
        Log.d("WebRtcViewerActivity", "需要重新协商")
    }


    /**
     * Candidates addressed to other clients are ignored. After `disconnect()` the null connection
     * turns this into a no-op.
     */
    override fun receiveIceCandidate(clientID: String, iceCandidate: IceCandidate) {
        if (this.clientID == clientID) {
            mPeerConnection?.addIceCandidate(iceCandidate)
        }
    }

    /**
     * The parameter `clientID` shadows the property, so the BUSY reply goes to the other caller's
     * id while using this call's connection. Nothing is sent once the connection has been cleared.
     */
    override fun receiveBusyOffer(clientID: String) {
        CoroutineScope(Dispatchers.Default).launch {
            // 回复忙线应答
            mPeerConnection?.let {
                WebRtcMasterListener.sendAnswer(
                    WebRtcMasterListener.CallingResponseType.BUSY,
                    clientID,
                    it
                )
            }
        }
    }

    /**
     * The `clientID` argument is not checked, so any cancel notice ends this call as a hang-up.
     */
    override fun receiveCancelCalling(clientID: String) {
        setCallState(CallState.Cancel(reason = CancelReason.HangUp))
    }

    /**
     * The factory must be created first because it also builds `mLocalAudioTrack`.
     * `createLocalStream` needs both that track and the connection, so it runs last.
     */
    private fun createPeerConnection(context: Context) {
        Log.d("WebRtcViewerActivity", "开始创建PeerConnection")
        createPeerConnectionFactory(context)
        val rtcConfig = PeerConnection.RTCConfiguration(iceServerList)
        Log.d(
            "WebRtcViewerActivity",
            "创建RTCConfiguration，ICE服务器数量: ${iceServerList.size}"
        )
        // MAXBUNDLE carries all media over one transport and REQUIRE forces RTCP onto the same
        // port as RTP. GATHER_CONTINUALLY keeps producing candidates through `onIceCandidate` for
        // as long as the connection exists.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        Log.d("WebRtcViewerActivity", "RTCConfiguration配置完成")

        try {
            // The `!!` relies on `createPeerConnectionFactory` having either assigned the factory
            // or thrown.
            mPeerConnection =
                mPeerConnectionFactory!!.createPeerConnection(rtcConfig, this)
            Log.d("WebRtcViewerActivity", "PeerConnection创建成功")
            createLocalStream()
        } catch (e: Exception) {
            Log.e("WebRtcViewerActivity", "PeerConnection创建失败", e)
            throw e
        }
    }


    /**
     * Toggles the enabled flag on the existing local track, which mutes or unmutes sending without
     * renegotiating the session.
     */
    public fun setLocalMic(isOpen: Boolean) {
        mLocalAudioTrack.setEnabled(isOpen)
    }

    private fun createPeerConnectionFactory(context: Context) {
        Log.d("WebRtcViewerActivity", "开始创建PeerConnectionFactory")
        try {
            val initializationOptions =
                PeerConnectionFactory.InitializationOptions.builder(context)
                    .createInitializationOptions()
            // The library is initialized on every construction, before any factory is built.
            PeerConnectionFactory.initialize(initializationOptions)
            Log.d(
                "WebRtcViewerActivity", "PeerConnectionFactory初始化成功"
            )
        } catch (e: Exception) {
            Log.e("WebRtcViewerActivity", "PeerConnectionFactory初始化失败", e)
            throw e
        }

        val decoderFactory: VideoDecoderFactory =
            DefaultVideoDecoderFactory(eglBase.eglBaseContext)
        Log.d("WebRtcViewerActivity", "本设备支持的视频解码器: $decoderFactory")

        // Codec lists are only logged; they do not affect which codecs are negotiated.
        for (c in decoderFactory.supportedCodecs) {
            Log.d("WebRtcViewerActivity", "解码器名称: " + c.name + ", 参数: " + c.params)
        }

        // videoEncoderFactory编码相关，如H264高级编码
        val videoEncoderFactory: VideoEncoderFactory = DefaultVideoEncoderFactory(
            eglBase.eglBaseContext, ENABLE_INTEL_VP8_ENCODER, ENABLE_H264_HIGH_PROFILE
        )
        Log.d("WebRtcViewerActivity", "本设备支持的视频编码器:")
        for (c in videoEncoderFactory.supportedCodecs) {
            Log.d("WebRtcViewerActivity", "编码器名称: " + c.name + ", 参数: " + c.params)
        }

        try {
            // The audio device module is built inline and saved through `also`, so `disconnect()`
            // can release it later.
            mPeerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(decoderFactory)
                .setVideoEncoderFactory(videoEncoderFactory)
                .setAudioDeviceModule(
                    JavaAudioDeviceModule.builder(context).createAudioDeviceModule().also { mAudioDeviceModule = it }
                )
                .createPeerConnectionFactory()
            Log.d("WebRtcViewerActivity", "PeerConnectionFactory创建成功")
            createAudioTrack()
        } catch (e: Exception) {
            Log.e("WebRtcViewerActivity", "PeerConnectionFactory创建失败", e)
            throw e
        }
    }

    private fun createAudioTrack() {
        Log.d("WebRtcViewerActivity", "开始创建本地音频流")
        try {
            // Empty `MediaConstraints` leave audio processing at the library defaults.
            val audioSource : AudioSource = mPeerConnectionFactory!!.createAudioSource(MediaConstraints())
            mAudioSource = audioSource
            Log.d("WebRtcViewerActivity", "音频源创建成功")
            mLocalAudioTrack = mPeerConnectionFactory!!.createAudioTrack(
                AudioTrackID, audioSource
            )
            // The microphone starts live; `setLocalMic(false)` is the only way to mute it.
            mLocalAudioTrack.setEnabled(true)
            Log.d(
                "WebRtcViewerActivity", "本地音频轨道创建成功: trackId=$AudioTrackID"
            )
        } catch (e: Exception) {
            Log.e("WebRtcViewerActivity", "创建本地音频流失败", e)
            throw e
        }
    }

    private fun createLocalStream() {
        Log.d("WebRtcViewerActivity", "创建本地流")
        try {
            val localStream: MediaStream =
                mPeerConnectionFactory!!.createLocalMediaStream(LOCAL_MEDIA_STREAM_LABEL)

            // A failed `addTrack` is only logged. The following emptiness check then keeps a
            // missing track off the connection.
            if (!localStream.addTrack(mLocalAudioTrack)) {
                Log.e("WebRtcViewerActivity", "添加本地音频流失败")
            }
            if (!localStream.audioTracks.isEmpty()) {
                // The stream id is passed as the single stream id, so the remote side sees the
                // track grouped under `LOCAL_MEDIA_STREAM_LABEL`.
                mPeerConnection?.addTrack(
                    localStream.audioTracks[0], Collections.singletonList(
                        localStream.id
                    )
                )
                Log.d("WebRtcViewerActivity", "将音频通道添加进去")
            }

        } catch (e: Exception) {
            Log.e("WebRtcViewerActivity", "创建频流失败", e)
            throw e
        }
    }

    /**
     * Bridges the callback-based `SdpObserver` into a suspend call: `onSetSuccess` resumes the
     * coroutine, and either failure callback resumes it with an exception. `onCreateSuccess` does
     * not fire for set operations, so it only logs.
     */
    private suspend fun setRemoteOffer(offer: String) {
        Log.d(
            "WebRtcViewerActivity",
            "开始设置 remote offer offer=$offer"
        )
        suspendCancellableCoroutine<Unit> { continuation ->
            mPeerConnection?.setRemoteDescription(object : SdpObserver {
                override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                    Log.d("WebRtcViewerActivity", "receiveOffer p0=$sessionDescription")
                }

                override fun onSetSuccess() {
                    Log.d(
                        "WebRtcViewerActivity", "onSetSuccess"
                    )
                    continuation.resume(Unit)
                }

                override fun onCreateFailure(p0: String?) {
                    Log.d("WebRtcViewerActivity", "onCreateFailure p0=$p0")
                    continuation.resumeWithException(Exception("onCreateFailure: $p0"))
                }

                override fun onSetFailure(p0: String?) {
                    Log.d("WebRtcViewerActivity", "onSetFailure p0=$p0")
                    continuation.resumeWithException(Exception("onSetFailure: $p0"))
                }

            }, SessionDescription(SessionDescription.Type.OFFER, offer))
                ?: run {
                    Log.d("WebRtcViewerActivity", "miss peerConnection")
                    continuation.resumeWithException(Exception("PeerConnection is null"))
                }
        }
    }
}
