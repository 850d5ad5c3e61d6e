/*
 * Wraps one WebRTC peer connection for an audio call that also receives video, and exposes it
 * through delegates and suspend functions. Construction builds everything in a fixed order: the
 * EGL context, the process-wide factory and audio device module, a muted local audio track, the
 * connection, a data channel and the local stream. Signaling goes through setRemoteOffer then
 * createAnswer, or createOffer then setRemoteAnswer. Each of these turns WebRTC's SdpObserver
 * callbacks into a coroutine result. Observer callbacks send local ICE candidates to the socket
 * delegate, remote streams and data-channel commands to the calling delegate, and open the call
 * screen when ICE connects. destroy tears all of it down.
 */
package com.galrenex.common.webrtc

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.webrtc.models.WebRtcModel
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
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
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * mFrom decides how the device name is resolved when ICE connects. mDeviceID must be non-null
 * whenever mFrom differs from WebRtcModel.APP_FROM_TAG, because it is dereferenced with !! there.
 * mClientID goes with every outgoing ICE candidate and is passed to the call screen.
 */
class CKPeerConnection(
    private val context: Context,
    private val mUIDelegate: WebRtcCompatibleListener.WebRtcMasterUIDelegate,
    private val mFrom: String?,
    private val mIceServer: List<PeerConnection.IceServer>,
    private val mClientID: String,
    private val mDeviceID: String?,
    private val mDeviceName: String? // 设备名称，仓库中查不到该设备时作为后备名称
) : PeerConnection.Observer, DataChannel.Observer {

    /**
     * These callbacks are invoked directly from the WebRTC observer methods below, so they run on
     * whatever thread WebRTC delivers those events on, not on the main thread.
     */
    interface PeerConnectionDelegate {
        fun onReceiveStream(mediaStream: MediaStream)
        fun onReceiveCancelMessage()
        fun onReceiveAnswerMessage()
        fun onReceiveConnectionDisconnected()
    }

    /**
     * Receives each non-null local ICE candidate together with mClientID. A candidate gathered
     * while no delegate is set is not forwarded anywhere.
     */
    interface PeerConnectionKVSDelegate {
        fun sendIceCandidateMessage(iceCandidate: IceCandidate, clientID: String)
    }

    /**
     * CANCEL_CALL and ANSWER_CALL are the whole data-channel protocol. onMessage matches them
     * exactly, so the sending side must use the same strings.
     */
    companion object {
        const val TAG = "CKPeerConnection"
        // 音频Track ID
        const val AudioTrackID = "KvsAudioTrack"

        // 本地媒体流标签
        const val LOCAL_MEDIA_STREAM_LABEL = "KvsLocalMediaStream"

        // 数据通道名称
        const val CHANNEL_NAME = "ckDataChannel"
        
        // H.264 High Profile支持
        const val ENABLE_H264_HIGH_PROFILE = true
        
        // Intel VP8 硬件编码器支持
        const val ENABLE_INTEL_VP8_ENCODER = true
        
        // 取消呼叫指令
        const val CANCEL_CALL = "CancelCall"

        // 接听呼叫指令
        const val ANSWER_CALL = "AnswerCall"

    }

    /**
     * Cleared by destroy, so stream, cancel, answer and disconnect events that arrive afterwards
     * are dropped.
     */
    private var mDelegate: PeerConnectionDelegate? = null
    /**
     * Stays null until setSocketDelegate is called, and candidates are emitted as soon as
     * gathering starts, so it should be set right after construction.
     */
    private var mSocketDelegate: PeerConnectionKVSDelegate? = null

    /**
     * Assigned during init by createPeerConnectionFactory. If that fails, the constructor throws
     * and no instance exists.
     */
    private lateinit var mPeerConnectionFactory: PeerConnectionFactory

    /**
     * Null before creation and after destroy. Every public method checks it, and either does
     * nothing or fails with an exception when it is null.
     */
    private var mPeerConnection: PeerConnection? = null

    /**
     * Holds only the channel this side created. Channels announced by the remote side in
     * onDataChannel are observed but not stored, so sendDataToChannel always writes to this one.
     */
    private var mDataChannel: DataChannel? = null

    /**
     * Set by onAddStream and read by setRemoteVolume. It stays null until a remote stream with
     * audio arrives.
     */
    private var mRemoteAudioTrack: AudioTrack? = null

    /**
     * Created disabled in createAudioTrack, so no microphone audio is sent until accept or
     * setLocalAudio(true).
     */
    private lateinit var mLocalAudioTrack: AudioTrack

    /**
     * Must exist before createPeerConnection runs, because the video encoder and decoder factories
     * are built on its context.
     */
    private var mEglBase: EglBase

    private var mAudioSource: AudioSource? = null

    /**
     * Kept only so destroy can release it; it is captured while the factory is built.
     */
    private var mAudioDeviceModule: AudioDeviceModule? = null


    /**
     * Closes the live objects first, then disposes native objects in reverse order of creation:
     * connection, audio source, factory, audio module, EGL. A second call finds mPeerConnection
     * and mDataChannel already null, so it only logs and clears the delegate.
     */
    fun destroy() {
        Logger.d(TAG, "destroy 被调用，当前mPeerConnection=$mPeerConnection, mDataChannel=$mDataChannel")
        // The local copy keeps the connection reachable for dispose after the field has been
        // nulled.
        val peerConnection = mPeerConnection
        // Closing before disposing stops transports and ends observer callbacks while the native
        // object still exists.
        mPeerConnection?.close()
        mPeerConnection = null
        mDataChannel?.close()
        mDataChannel?.dispose()
        mDataChannel = null
        mDelegate = null
        // Native resources are released only when a connection existed. This is what keeps
        // repeated calls from disposing the factory or EGL twice.
        if (peerConnection != null) {
            peerConnection.dispose()
            mRemoteAudioTrack = null
            mAudioSource?.dispose()
            mAudioSource = null
            // The factory goes after the connection and the audio source because both were created
            // from it.
            mPeerConnectionFactory.dispose()
            mAudioDeviceModule?.release()
            mAudioDeviceModule = null
            mEglBase.release()
        }
    }

    fun setSocketDelegate(delegate: PeerConnectionKVSDelegate) { 
        mSocketDelegate = delegate
    }



    /**
     * Mutes or unmutes by toggling the track. The track stays attached to the connection, so no
     * renegotiation is needed.
     */
    fun setLocalAudio(isOpen: Boolean) {
        mLocalAudioTrack.setEnabled(isOpen)
    }

    fun getLocalAudio(): Boolean {
        return mLocalAudioTrack.enabled()
    }

    /**
     * Takes a 0–100 scale and divides it by 100 before passing it to WebRTC; for example, 50
     * becomes 0.5. If no remote audio track exists yet, the value is not stored and nothing
     * changes.
     */
    fun setRemoteVolume(volume: Double) {
        CoroutineScope(Dispatchers.Main).launch {
            val volume = volume / 100
            mRemoteAudioTrack?.setVolume(volume)
        }
    }

    /**
     * Enabling the local track and sending ANSWER_CALL happen together, so the remote side is
     * told the call was answered at the same moment local audio starts flowing. onMessage
     * compares against the same value.
     */
    fun accept() {
        mLocalAudioTrack.setEnabled(true)
        sendDataToChannel(ANSWER_CALL)
    }

    /**
     * Sends the string as a text (non-binary) message using Kotlin's default UTF-8 encoding. If no
     * data channel exists, the data is silently dropped.
     */
    fun sendDataToChannel(data: String) {
        Logger.d(TAG, "sendDataToChannel 被调用, data=$data, mDataChannel=$mDataChannel")
        mDataChannel?.let {
            val buffer = ByteBuffer.wrap(data.toByteArray())
            val dataBuffer = DataChannel.Buffer(buffer, false)
            it.send(dataBuffer)
        }
    }

    /**
     * Applies a candidate received from the remote side through signaling. It is dropped without
     * error when the connection is gone.
     */
    fun addIceCandidate(iceCandidate: IceCandidate) {
        Logger.d(TAG, "addIceCandidate 被调用, iceCandidate=$iceCandidate, mPeerConnection=$mPeerConnection")
        mPeerConnection?.addIceCandidate(iceCandidate)
    }

    fun getEglBase(): EglBase {
        Logger.d(TAG, "getEglBase 被调用, mEglBase=$mEglBase")
        return mEglBase
    }

    /**
     * Runs after the property initializers. The EGL context is created first because
     * createPeerConnection builds codec factories on it, and any exception from setup propagates
     * out of the constructor.
     */
    init {
        mEglBase = EglBase.create()
        Logger.d(TAG, "CKPeerConnection 构造函数被调用, context=$context, mFrom=$mFrom, mIceServer.size=${mIceServer.size}, mClientID=$mClientID")
        createPeerConnection(context)
    }

    // 设置远端SDP (等待协程)
    suspend fun setRemoteOffer(offer: String): Unit = suspendCancellableCoroutine { continuation ->
        Logger.d(TAG, "setRemoteOffer 被调用, offer=$offer")
        // Suspends until the remote offer is applied. onSetSuccess resumes with Unit, and either
        // failure callback resumes with an exception. A missing connection fails immediately,
        // without calling WebRTC.
        val peerConnection = mPeerConnection ?: run {
            Log.e(TAG, "setRemoteOffer: mPeerConnection为null")
            continuation.resumeWithException(Exception("PeerConnection is null"))
            return@suspendCancellableCoroutine
        }

        // onCreateSuccess is only logged, because applying a description never creates one.
        // Completion is signalled only by onSetSuccess or onSetFailure.
        peerConnection.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {
                Log.d(TAG, "setRemoteOffer: onCreateSuccess, p0=$p0")
            }

            override fun onSetSuccess() {
                Logger.d(TAG, "setRemoteOffer: onSetSuccess")
                continuation.resume(Unit)
            }

            override fun onCreateFailure(p0: String?) {
                Logger.e(TAG, "setRemoteOffer: onCreateFailure, p0=$p0")
                continuation.resumeWithException(Exception("onCreateFailure: $p0"))
            }

            override fun onSetFailure(p0: String?) {
                Logger.e(TAG, "setRemoteOffer: onSetFailure, p0=$p0")
                continuation.resumeWithException(Exception("onSetFailure: $p0"))
            }
        }, SessionDescription(SessionDescription.Type.OFFER, offer))
    }

    // 设置远端SDP (等待协程)
    suspend fun setRemoteAnswer(answer: String): Unit = suspendCancellableCoroutine { continuation ->
        Logger.d(TAG, "setRemoteAnswer 被调用, answer=$answer")
        // The counterpart for the caller side: it applies the remote answer to the offer that
        // createOffer set locally. Resumption and failure work the same way as in setRemoteOffer.
        val peerConnection = mPeerConnection ?: run {
            Log.e(TAG, "setRemoteAnswer: mPeerConnection为null")
            continuation.resumeWithException(Exception("PeerConnection is null"))
            return@suspendCancellableCoroutine
        }

        peerConnection.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {
                Log.d(TAG, "setRemoteAnswer: onCreateSuccess, p0=$p0")
            }

            override fun onSetSuccess() {
                Logger.d(TAG, "setRemoteAnswer: onSetSuccess")
                continuation.resume(Unit)
            }

            override fun onCreateFailure(p0: String?) {
                Logger.e(TAG, "setRemoteAnswer: onCreateFailure, p0=$p0")
                continuation.resumeWithException(Exception("onCreateFailure: $p0"))
            }

            override fun onSetFailure(p0: String?) {
                Logger.e(TAG, "setRemoteAnswer: onSetFailure, p0=$p0")
                continuation.resumeWithException(Exception("onSetFailure: $p0"))
            }
        }, SessionDescription(SessionDescription.Type.ANSWER, answer))
    }

    /**
     * Replaces any previous delegate. Events that arrive before this call, such as an early
     * onAddStream, are not replayed.
     */
    fun setCallingDelegate(delegate: PeerConnectionDelegate) {
        Log.d(TAG, "setCallingDelegate 被调用, delegate=$delegate")
        this.mDelegate = delegate
    }

    /**
     * Works in two steps: it creates the offer, then sets it as the local description. It returns
     * only after both succeed, so the caller can send the SDP knowing it is already applied. It
     * uses suspendCoroutine, so cancelling the caller does not abort the WebRTC operations.
     */
    suspend fun createOffer(): SessionDescription = suspendCoroutine { continuation ->
        Log.d(TAG, "createOffer 被调用，客户端ID: $mClientID, mPeerConnection=$mPeerConnection")
        val peerConnection = mPeerConnection
        if (peerConnection == null) {
            Logger.e(TAG, "createOffer: mPeerConnection没有创建成功")
            continuation.resumeWithException(Exception("peerconnection没有创建成功"))
            return@suspendCoroutine
        }

        // Both constraints ask to receive audio and video, even though this side only adds an
        // audio track.
        val sdpMediaConstraints = MediaConstraints()
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"
            )
        )

        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"
            )
        )

        Log.d(TAG, "createOffer: SDP媒体约束配置完成: ${sdpMediaConstraints.mandatory}")

        peerConnection.createOffer(object : SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {
                Log.d(TAG, "createOffer: SDP应答创建成功: ${p0?.type}")
                val sessionDescription = p0

                if (sessionDescription == null) {
                    Logger.e(TAG, "createOffer: 创建的SessionDescription为空")
                    continuation.resumeWithException(IllegalStateException("sessionDescription为空"))
                    return
                }

                Log.d(TAG, "createOffer: SDP内容: ${sessionDescription.description}")
                // The nested observer resumes only when setLocalDescription finishes, so a failure
                // there still reaches the caller as an exception.
                mPeerConnection!!.setLocalDescription(object : SdpObserver {
                    override fun onCreateSuccess(p0: SessionDescription?) {}

                    override fun onSetSuccess() {
                        Log.d(TAG, "createOffer: 本地SDP设置成功")
                        continuation.resume(sessionDescription)
                    }

                    override fun onCreateFailure(p0: String?) {
                        // 这个回调在setLocalDescription中不会被调用
                    }

                    override fun onSetFailure(p0: String?) {
                        Logger.e(TAG, "createOffer: 设置本地SDP失败: $p0")
                        continuation.resumeWithException(Exception("设置本地描述失败: $p0"))
                    }

                }, sessionDescription)
            }

            override fun onSetSuccess() {
                // 这个回调在createOffer中不会被调用
            }

            // A creation failure resumes with an exception and the local description is left
            // unchanged.
            override fun onCreateFailure(p0: String) {
                Logger.e(TAG, "createOffer: 创建SDP应答失败: $p0")
                continuation.resumeWithException(Exception("创建应答失败: $p0"))
            }

            override fun onSetFailure(p0: String?) {
                // 这个回调在createOffer中不会被调用
            }
        }, sdpMediaConstraints)
        Log.d(TAG, "createOffer: 已发起创建SDP应答请求")
    }

    /**
     * Mirrors createOffer: it creates an answer and applies it locally before returning it. Under
     * WebRTC rules, a remote offer must already be applied through setRemoteOffer, otherwise
     * creation fails and the coroutine resumes with an exception.
     */
    suspend fun createAnswer(): SessionDescription = suspendCoroutine { continuation ->
        Log.d(TAG, "createAnswer 被调用，客户端ID: $mClientID, mPeerConnection=$mPeerConnection")
        val peerConnection = mPeerConnection
        if (peerConnection == null) {
            Logger.e(TAG, "createAnswer: mPeerConnection没有创建成功")
            continuation.resumeWithException(Exception("peerconnection没有创建成功"))
            return@suspendCoroutine
        }

        val sdpMediaConstraints = MediaConstraints()
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"
            )
        )

        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"
            )
        )

        Log.d(TAG, "createAnswer: SDP媒体约束配置完成: ${sdpMediaConstraints.mandatory}")

        peerConnection.createAnswer(object : SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {
                Log.d(TAG, "createAnswer: SDP应答创建成功: ${p0?.type}")
                val sessionDescription = p0

                if (sessionDescription == null) {
                    Logger.e(TAG, "createAnswer: 创建的SessionDescription为空")
                    continuation.resumeWithException(IllegalStateException("sessionDescription为空"))
                    return
                }

                Log.d(TAG, "createAnswer: SDP内容: ${sessionDescription.description}")
                mPeerConnection!!.setLocalDescription(object : SdpObserver {
                    override fun onCreateSuccess(p0: SessionDescription?) {}

                    override fun onSetSuccess() {
                        Log.d(TAG, "createAnswer: 本地SDP设置成功")
                        continuation.resume(sessionDescription)
                    }

                    override fun onCreateFailure(p0: String?) {
                        // 这个回调在setLocalDescription中不会被调用
                    }

                    override fun onSetFailure(p0: String?) {
                        Logger.e(TAG, "createAnswer: 设置本地SDP失败: $p0")
                        continuation.resumeWithException(Exception("设置本地描述失败: $p0"))
                    }

                }, sessionDescription)
            }

            override fun onSetSuccess() {
                // 这个回调在createAnswer中不会被调用
            }

            override fun onCreateFailure(p0: String) {
                Logger.e(TAG, "createAnswer: 创建SDP应答失败: $p0")
                continuation.resumeWithException(Exception("创建应答失败: $p0"))
            }

            override fun onSetFailure(p0: String?) {
                // 这个回调在createAnswer中不会被调用
            }
        }, sdpMediaConstraints)
        Log.d(TAG, "createAnswer: 已发起创建SDP应答请求")
    }

    // 创建PeerConnection
    private fun createPeerConnection(context: Context) {
        // The factory comes first, because it also creates the local audio track that
        // createLocalStream later adds. The data channel is created before any offer, so its
        // application section is included in the first SDP.
        Log.d(TAG, "createPeerConnection 被调用, context=$context")
        createPeerConnectionFactory(context)

        val conf = PeerConnection.RTCConfiguration(mIceServer)
        Log.d(TAG, "createPeerConnection: 创建RTCConfiguration，ICE服务器数量: ${mIceServer.size}")
        
        // 所有媒体复用同一传输通道
        conf.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        conf.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        // With continual gathering, onIceCandidate can keep firing after initial gathering, so the
        // socket delegate may receive candidates throughout the call.
        conf.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        
        // 使用ECDSA密钥
        conf.keyType = PeerConnection.KeyType.ECDSA
        
        conf.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        conf.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        
        Log.d(TAG, "createPeerConnection: RTCConfiguration配置完成")

        try {
            // The !! turns a null factory result into an exception, which is logged and rethrown
            // so construction fails.
            mPeerConnection = mPeerConnectionFactory.createPeerConnection(conf, this)!!
            Log.d(TAG, "createPeerConnection: PeerConnection创建成功, mPeerConnection=$mPeerConnection")
            createDataChannel()
            createLocalStream()
        } catch (e: Exception) {
            Log.e(TAG, "createPeerConnection: PeerConnection创建失败", e)
            throw e
        }
    }

    /**
     * Default Init options are used. Registering this object as observer routes the channel's
     * state changes and messages to onStateChange and onMessage.
     */
    private fun createDataChannel() {
        Log.d(TAG, "createDataChannel 被调用")
        mDataChannel =
            mPeerConnection!!.createDataChannel(CHANNEL_NAME, DataChannel.Init())
        mDataChannel!!.registerObserver(this)
        Log.d(TAG, "createDataChannel: 数据通道创建并注册观察者, mDataChannel=$mDataChannel")
    }

    private fun createPeerConnectionFactory(context: Context) {
        Log.d(TAG, "createPeerConnectionFactory 被调用, context=$context")
        try {
            // The initialization is process-wide and is repeated on every construction. A failure
            // is logged and rethrown, and the factory is never built.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
            Log.d(TAG, "createPeerConnectionFactory: PeerConnectionFactory初始化成功")
        } catch (e: Exception) {
            Logger.e(TAG,"createPeerConnectionFactory: PeerConnectionFactory初始化失败 :$e")
            throw e
        }

        // Decoding uses the shared EGL context, which is also what getEglBase hands out for
        // rendering.
        val videoDecoderFactory = DefaultVideoDecoderFactory(mEglBase.eglBaseContext)

        Log.d(TAG, "createPeerConnectionFactory: 本设备支持的视频解码器: $videoDecoderFactory")
        // Listing the supported codecs is diagnostic only; the factories use their own defaults.
        val codecs = videoDecoderFactory.supportedCodecs
        codecs.forEach { codecInfo ->
            Log.d(TAG, "createPeerConnectionFactory: 解码器名称: ${codecInfo.name}, 参数: ${codecInfo.params}")
        }

        // 编码器配置 - 支持H.264 High Profile和Intel VP8硬件编码器
        val videoEncoderFactory = DefaultVideoEncoderFactory(
            mEglBase.eglBaseContext,
            ENABLE_INTEL_VP8_ENCODER,  // 启用Intel VP8硬件编码器支持
            ENABLE_H264_HIGH_PROFILE   // 启用H.264 High Profile支持
        )

        Log.d(TAG, "createPeerConnectionFactory: 本设备支持的视频编码器:")
        videoEncoderFactory.supportedCodecs.forEach { codecInfo ->
            Log.d(TAG, "createPeerConnectionFactory: 编码器名称: ${codecInfo.name}, 参数: ${codecInfo.params}")
        }

        try {
            // The audio device module is captured with also, so destroy can release it after
            // disposing the factory.
            mPeerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(videoDecoderFactory)
                .setVideoEncoderFactory(videoEncoderFactory)
                .setAudioDeviceModule(
                    JavaAudioDeviceModule
                        .builder(context)
                        .createAudioDeviceModule()
                        .also { mAudioDeviceModule = it }
                )
                .createPeerConnectionFactory()
            Log.d(TAG, "createPeerConnectionFactory: PeerConnectionFactory创建成功, mPeerConnectionFactory=$mPeerConnectionFactory")
            // The audio track is created here because createLocalStream needs mLocalAudioTrack to
            // exist by the time createPeerConnection reaches it.
            createAudioTrack()
        } catch (e: Exception) {
            Logger.e(TAG,"createPeerConnectionFactory: PeerConnectionFactory创建失败 $e")
            throw e
        }

    }

    // 创建音频 Track
    private fun createAudioTrack() {
        Logger.d(TAG, "createAudioTrack 被调用")
        try {
            // 创建音频源
            val mediaConstraints = MediaConstraints()
            // Empty constraints leave audio processing at the factory defaults. The source is kept
            // so destroy can dispose it.
            val audioSource = mPeerConnectionFactory.createAudioSource(mediaConstraints)
            mAudioSource = audioSource
            Log.d(TAG, "createAudioTrack: 音频源创建成功, audioSource=$audioSource")
            
            // 创建本地轨道
            mLocalAudioTrack = mPeerConnectionFactory.createAudioTrack(AudioTrackID, audioSource)
            mLocalAudioTrack.setEnabled(false)
            Log.d(TAG, "createAudioTrack: 本地音频轨道创建成功: trackId=$AudioTrackID, mLocalAudioTrack=$mLocalAudioTrack")
        } catch (e: Exception) {
            Logger.e(TAG,"createAudioTrack: 创建本地音频流失败 : $e")
            throw e
        }
    }

    // 创建媒体流
    private fun createLocalStream() {
        // The media stream only supplies a stream id. The track is added to the connection with
        // that id, so the remote side sees it grouped under LOCAL_MEDIA_STREAM_LABEL.
        Logger.d(TAG, "createLocalStream 被调用")
        try {
            val stream = mPeerConnectionFactory.createLocalMediaStream(LOCAL_MEDIA_STREAM_LABEL)
            if (!stream.addTrack(mLocalAudioTrack)) {
                Log.e(TAG, "createLocalStream: 添加本地音频流失败")
            }

            // If adding the track to the stream failed, audioTracks is empty and the connection
            // carries no local audio; only the log records this.
            if (stream.audioTracks.isNotEmpty()) {
                mPeerConnection?.addTrack(stream.audioTracks[0], Collections.singletonList(stream.id))
                Log.d(TAG, "createLocalStream: 将音频通道添加进去, stream.id=${stream.id}")
            }
        } catch (e: Exception) {
            Logger.e(TAG,"createLocalStream: 创建音频流失败 :$e")
            throw e
        }
    }

    // ======= PeerConnection.Observer 实现 =======
    // 监听信令状态变更事件
    override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
        Log.d(TAG, "onSignalingChange: 信令状态变更: ${p0?.name}")
    }

    // 监听连接状态变更事件
    override fun onIceConnectionChange(p0: PeerConnection.IceConnectionState?) {
        // Only CONNECTED, DISCONNECTED and FAILED are handled; other states are just logged.
        // FAILED is not reported to the delegate.
        Log.d(TAG, "onIceConnectionChange: ICE连接状态变更: ${p0?.name}")
        if (p0 == PeerConnection.IceConnectionState.CONNECTED) {
            Log.d(TAG, "onIceConnectionChange: 连接已建立，发送播放媒体请求")
            // 确定设备名称后在主线程打开通话界面
            CoroutineScope(Dispatchers.Default).launch {
                // For example, if mFrom is not the app tag, the repository has no entry and
                // mDeviceName is null, the name becomes "".
                val deviceName = if (mFrom == WebRtcModel.APP_FROM_TAG) {
                    "App"
                } else {
                    val deviceEntity = DeviceRepository.getInstance(context).getDeviceById(mDeviceID!!)
                    deviceEntity?.name ?: mDeviceName ?: ""
                }
                withContext(Dispatchers.Main) {
                    mUIDelegate.launchCompatibleMasterActivity(context, deviceName, mClientID, mDeviceID)
                }
            }
        } else if (p0 == PeerConnection.IceConnectionState.DISCONNECTED) {
            Log.w(TAG, "onIceConnectionChange: 连接断开")
            // The delegate is told as soon as ICE reports DISCONNECTED; nothing here waits to see
            // whether the connection recovers.
            mDelegate?.onReceiveConnectionDisconnected()
        } else if (p0 == PeerConnection.IceConnectionState.FAILED) {
            Logger.e(TAG, "onIceConnectionChange: 连接失败")
        }
    }

    // 监听连接接收 ICE 状态变更事件
    override fun onIceConnectionReceivingChange(p0: Boolean) {
        Log.d(TAG, "onIceConnectionReceivingChange: ICE连接接收状态变更: $p0")
    }

    // 监听连接收集 ICE 状态变更事件
    override fun onIceGatheringChange(p0: PeerConnection.IceGatheringState?) {
        Log.d(TAG, "onIceGatheringChange: ICE收集状态变更: ${p0?.name}")
    }

    // 监听新的 ICE 候选事件
    override fun onIceCandidate(p0: IceCandidate?) {
        // Each non-null candidate is handed to the socket delegate together with mClientID, so
        // signaling can route it to the right peer.
        Logger.d(TAG, "onIceCandidate: 发现新的ICE候选: sdp=${p0?.sdp}, sdpMid=${p0?.sdpMid}, sdpMLineIndex=${p0?.sdpMLineIndex}")
        if (p0 != null) {
            Log.d(TAG, "onIceCandidate: 获取到ice凭证 iceCandidate=$p0")
            mSocketDelegate?.sendIceCandidateMessage(p0, mClientID)
        } else {
            Logger.e(TAG, "onIceCandidate: 没有获取到ice: $p0")
        }
    }

    // 监听移除 ICE 事件
    override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {
        Logger.d(TAG, "onIceCandidatesRemoved: 移除ICE候选: 数量=${p0?.size}")
        // Candidates the local side has withdrawn are removed from the connection as well.
        mPeerConnection?.removeIceCandidates(p0)
    }
    
    /**
     * 音视频流处理 - 给frontend返回信息
     */
    override fun onAddStream(stream: MediaStream) {
        // Only the first audio and the first video track are used. The audio track is enabled and
        // stored for volume control. The delegate gets the whole stream only when it has a video
        // track, so an audio-only stream never reaches it.
        Logger.d(TAG, "onAddStream: 添加媒体流: 开始处理新的媒体流, stream=$stream")
        val videoTrack = stream.videoTracks?.firstOrNull()
        val audioTrack = stream.audioTracks?.firstOrNull()

        // 处理音频轨道
        if (audioTrack != null) {
            Log.d(TAG, "onAddStream: 配置音频轨道, remoteAudioTrack=$audioTrack")
            mRemoteAudioTrack = audioTrack
            audioTrack.let {
                it.setEnabled(true)
                Log.d(TAG, "onAddStream: 音频轨道状态=${it.state().name}")
            }
        } else {
            Log.w(TAG, "onAddStream: 没有可用的音频轨道")
        }

        // 处理视频轨道
        if (videoTrack != null) {
            Log.d(TAG, "onAddStream: 配置视频轨道, remoteVideoTrack=$videoTrack")
            mDelegate?.onReceiveStream(stream)
        } else {
            Log.e(TAG, "onAddStream: 没有可用的视频轨道")
        }
    }

    /**
     * 音视频流处理 - 禁用被移除流中的音频轨道
     */
    override fun onRemoveStream(stream: MediaStream) {
        Logger.d(TAG, "onRemoveStream: 移除媒体流: 开始处理流移除, stream=$stream")
        // Only the first audio track is disabled. mRemoteAudioTrack still points to it afterwards,
        // so setRemoteVolume keeps acting on it.
        val audioTrack = stream.audioTracks?.firstOrNull()
        val videoTrack = stream.videoTracks?.firstOrNull()

        if (audioTrack != null) {
            Log.d(TAG, "onRemoveStream: 禁用音频轨道, remoteAudioTrack=$audioTrack")
            audioTrack.let {
                it.setEnabled(false)
                Log.d(TAG, "onRemoveStream: 音频轨道状态=${it.state().name}")
            }
        } else {
            Log.w(TAG, "onRemoveStream: 没有需要移除的音频轨道")
        }

        if (videoTrack != null) {
            Log.d(TAG, "onRemoveStream: 有视频轨道被移除, remoteVideoTrack=$videoTrack")
        }
    }

    // Data Channel建立后
    override fun onDataChannel(p0: DataChannel?) {
        // A channel opened by the remote side gets this object as observer too, so its messages
        // also reach onMessage, while replies still go out on mDataChannel.
        val label = p0?.label()
        val id = p0?.id()
        val state = p0?.state()
        Logger.d(TAG, "onDataChannel: 新建数据通道: label=$label, id=$id, state=$state")
        p0?.let {
            it.registerObserver(this)
            Log.d(TAG, "onDataChannel: 数据通道注册观察者, mDataChannel=$mDataChannel")
        }
    }

    // 监听重新协商事件
    override fun onRenegotiationNeeded() {
        Log.d(TAG, "onRenegotiationNeeded: 需要重新协商")
    }


    // 缓存数据变更事件
    override fun onBufferedAmountChange(p0: Long) {
        Log.d(TAG, "onBufferedAmountChange: 缓存区长度改变 p0=$p0")
    }

    // 监听 Data Channel 状态变更事件
    override fun onStateChange() {
        Log.d(TAG, "onStateChange: 状态改变")
    }

    // 读取 Channel 中内容的回调
    override fun onMessage(p0: DataChannel.Buffer?) {
        // Decodes the whole payload as text and compares it exactly, including case. "CancelCall"
        // triggers the cancel callback, while "cancelcall" or a string with a trailing newline is
        // only logged.
        Log.d(TAG, "onMessage: 收到信息 p0=$p0")
        if (p0 != null) {
            val data = p0.data
            // A buffer that is not array-backed is copied out through its remaining bytes.
            val receivedBytes = if (data.hasArray()) {
                data.array()
            } else {
                val bytes = ByteArray(data.remaining())
                data.get(bytes)
                bytes
            }
            val receivedString =
                String(receivedBytes, Charset.defaultCharset())

            if (receivedString == CANCEL_CALL) {
                Log.d(TAG, "收到了CanCel Call的消息")
                // Without a delegate the command is dropped, and it is not buffered for a delegate
                // set later.
                if (mDelegate != null) {
                    mDelegate?.onReceiveCancelMessage()
                }
            } else if (receivedString == ANSWER_CALL) {
                if (mDelegate != null) {
                    mDelegate?.onReceiveAnswerMessage()
                }
            } else {
                Log.d(TAG, "未做處理")
            }
        }
    }
}
