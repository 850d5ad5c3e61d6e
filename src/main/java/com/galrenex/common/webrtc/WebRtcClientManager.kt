/*
 * Connects to a remote device as the calling side of a WebRTC session, using an AWS Kinesis Video
 * signaling channel. The constructor builds the peer connection factory and the local microphone
 * track. start() then fetches a channel, derives a client id, runs startWebRtc and sends an SDP
 * offer over mWebSocketClient, keeping a RetryJob that re-offers. receiveAnswer applies the remote
 * SDP and stops that job. The shared PeerConnection observer sends local ICE candidates back
 * through the same socket, reports connection states to the delegate, and starts a once-a-second
 * stats flow when a remote stream arrives. mLocalPeerConnection, mWebSocketClient and the cached
 * mIceServerList are the state that these steps share.
 */
package com.galrenex.common.webrtc

import android.content.Context
import android.util.Base64
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.utils.GeneratorUtils
import com.galrenex.common.utils.retry
import com.galrenex.common.webrtc.interfaces.CallingDelegate
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.models.WebRtcModel.CallingStatus
import com.galrenex.common.webrtc.models.WebRtcModel.Channel
import com.galrenex.common.webrtc.models.WebRtcModel.RtcStats
import com.galrenex.common.webrtc.signaling.model.Message
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import com.galrenex.common.webrtc.utils.AwsV4Signer
import com.galrenex.common.webrtc.utils.RetryJob
import com.galrenex.common.webrtc.utils.WebRtcUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceServer
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import java.net.URI
import java.util.Collections
import java.util.Date
import java.util.Optional
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * callingViewerDelegate receives every status, stream and ICE event; mDelegate holds the same
 * instance, so both names reach one object.
 */
open class WebRtcClientManager(
    context: Context,
    deviceid: String,
    protected val callingViewerDelegate: CallingDelegate,
) {
    val mContext: Context = context
    val mDeviceID: String = deviceid
    val mDelegate: CallingDelegate = callingViewerDelegate
    /**
     * With a SupervisorJob, a failing child such as the stats collector does not cancel start()'s
     * coroutine, or the reverse; destroy() cancels the whole scope, and launch on a cancelled
     * scope starts nothing, so an instance cannot be started again after destroy().
     */
    val webrtcCoroutine: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    var mRootEglBase: EglBase? = null
    /**
     * Assigned in createPeerConnectionFactory during init, before createLocalStream reads it.
     */
    lateinit var mPeerConnectionFactory: PeerConnectionFactory
    var mLocalPeerConnection: PeerConnection? = null
    lateinit var mLocalAudioTrack: AudioTrack
    var mRemoteAudioTrack: AudioTrack? = null

    var mAnswerListener: RetryJob? = null
    var mStateListener: Job? = null
    var mWebSocketClient: SignalingServiceWebSocketClient? = null
    /**
     * Filled once by getIceServers and read by getLocalPeerConnection when it builds the
     * RTCConfiguration, so servers fetched after the peer connection exists are not used by it.
     */
    var mIceServerList: MutableList<IceServer> = mutableListOf()

    /**
     * Cumulative totals from the previous stats sample; statsFlow subtracts them to emit
     * per-interval deltas.
     */
    private var lastBytesReceived = 0L
    private var lastFramesReceived = 0L

    /**
     * Read only when start() builds the RetryJob, so setOfferRetryTime must be called before
     * start() to take effect.
     */
    protected var mOfferRetryTime = MAX_OFFER_RETRY_TIME

    /**
     * The factory must exist before createLocalStream runs; because createLocalStream is open and
     * is called from init, an override runs before the subclass's own property initializers.
     */
    init {
        createPeerConnectionFactory()
        createLocalStream()
    }

    companion object {
        const val TAG = "WebRtcClientManager"

        // 最大offer 重试次数
        const val MAX_OFFER_RETRY_TIME = 3
        const val LOCAL_MEDIA_STREAM_LABEL = "KvsLocalMediaStream"

        /**
         * Passed to DefaultVideoEncoderFactory in createPeerConnectionFactory.
         */
        const val ENABLE_H264_HIGH_PROFILE = true // H264 high profile vs. baseline
        const val ENABLE_INTEL_VP8_ENCODER = true
        const val AudioTrackID = "KvsAudioTrack"

        val CANCEL_CALL_TAG = "cancelCall"
        private const val STATS_INTERVAL = 1000L // 每秒更新一次
    }

    /**
     * 销毁
     */
    fun destroy() {
        // Teardown order: stop offer retries, close the peer connection, drop the signaling
        // socket, cancel the scope and stats job, then clear the ICE cache and stats baselines so
        // a fresh manager-level state remains.
        Logger.d(TAG, "销毁这个manager")
        mAnswerListener?.cancel()
        mLocalPeerConnection?.close()
        mLocalPeerConnection = null
        mRootEglBase = null
        mWebSocketClient?.disconnect()
        mWebSocketClient = null
        webrtcCoroutine.cancel()
        mStateListener?.cancel()
        mIceServerList = mutableListOf()
        lastBytesReceived = 0L
        lastFramesReceived = 0L
    }

    fun start() {
        webrtcCoroutine.launch {
            // The onResult lambda returns true for every attempt; the block yields null when no
            // channel is obtained, which is handled below.
            val channel = retry(
                1,
                retryBlock = { requestChannel(mContext, mDeviceID) },
                onResult = { _, _, _ -> true }
            )

            if (channel === null) {
                Logger.d(TAG, "未成功获取信令通道")
                callingViewerDelegate.onConnectStatusChanged(PeerConnection.IceConnectionState.FAILED)
                return@launch
            }
            val nonce = GeneratorUtils.generateNonce()
            // The client id is the nonce, an underscore, then the lowercased hash of the nonce
            // joined with the channel's nonce; for nonce "a1" and channel nonce "b2" it is "a1_"
            // followed by the hash of "a1b2".
            val clientId = "${nonce}_${with(HashUtils) { (nonce + channel.nonce).md5() }.lowercase()}"

            callingViewerDelegate.onReceiveClientID(clientId)
            try {
                // startWebRtc runs before the first offer; the offer only reaches the peer if
                // mWebSocketClient is set by then, since it is sent through a safe call.
                startWebRtc(channel, clientId)
                createSDPOffer(clientId)
                // The job re-runs createSDPOffer with the same client id; receiveAnswer cancels it
                // once an answer arrives.
                mAnswerListener = RetryJob(
                    RetryJob.RetryOptions(mOfferRetryTime)
                ) {
                    createSDPOffer(clientId)
                }
            } catch (e: Exception) {
                Logger.e(TAG,"start webrtc error e=$e")
                callingViewerDelegate.onConnectStatusChanged(PeerConnection.IceConnectionState.FAILED)
            }
        }
    }

    fun setLocalMic(isOpen: Boolean) {
        mLocalAudioTrack.setEnabled(isOpen)
    }

    /**
     * This side is the offerer, so an incoming offer is only logged.
     */
    fun receiveOffer(clientID: String, offer: String) {
        Logger.d(TAG, "Received offer from $clientID: $offer")
    }

    open fun receiveAnswer(clientID: String, answer: String) {
        Logger.d(TAG, "receive answer")
        setRemoteAnswer(answer)
        // The answer is applied before the retry job is cancelled.
        mAnswerListener?.cancel()
    }

    fun setRemoteAnswer(answer: String) {
        // Connecting is reported even when mLocalPeerConnection is null, in which case the safe
        // call skips setRemoteDescription.
        callingViewerDelegate.onCallingStatusChanged(mDeviceID, CallingStatus.Connecting)
        val sdp = SessionDescription(SessionDescription.Type.ANSWER, answer)
        mLocalPeerConnection?.setRemoteDescription(RemoteSdpObserver(), sdp)
    }

    fun setOfferRetryTime(retryTime: Int) {
        mOfferRetryTime = retryTime
    }

    /**
     * 获取通道
     */
    internal suspend fun requestChannel(context: Context, deviceID: String): Channel? = withContext(Dispatchers.IO) {
        // Runs requestChannelBlock on the IO dispatcher; a null result means no channel.
        return@withContext requestChannelBlock(context, deviceID)
    }

    private fun getSignedUri(
            clientID: String,
            channel: Channel
    ): String {
        // Builds the unsigned URL from the first WSS endpoint plus the channel ARN and client id
        // as query parameters, e.g. "<endpoint>?X-Amz-ChannelARN=<arn>&X-Amz-ClientId=<id>"; the
        // !! throws if the channel lists no WSS endpoint.
        val wss = channel.getFirstEndpoint("WSS")
        return (wss!!.resourceEndpoint
                + "?X-Amz-ChannelARN=" + channel.arn
                + "&X-Amz-ClientId=" + clientID)
    }

    /**
     * 创建offer 消息
     */

    internal fun createSDPOffer(clientID: String) {
        // The offer asks to receive both video and audio, while only the local audio track is
        // sent.
        val sdpConstraints = MediaConstraints()
        sdpConstraints.mandatory.add(
                MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true")
        )
        sdpConstraints.mandatory.add(
                MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )

        // Without renew, this reuses the existing peer connection, so retries re-offer on the same
        // connection.
        mLocalPeerConnection = getLocalPeerConnection(clientID)

        if (mLocalPeerConnection == null) {
            Logger.d(TAG, "这里没有peerconnect 异常")
            return
        }

        // createOffer is asynchronous; the observer below gets the result on a WebRTC thread.
        mLocalPeerConnection!!.createOffer(object :
                SdpObserver {
            override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                if (sessionDescription == null) {
                    Logger.d(TAG, "这里没有SessionDescription,异常")
                    return
                }
                // The local description is set from the unmodified SDP, while the message sent
                // below carries the extra key pairs.
                mLocalPeerConnection!!.setLocalDescription(LocalSdpObserver(), sessionDescription)
                // The panel name is Base64-encoded with NO_WRAP so the value contains no line
                // break that would split the SDP line.
                val panelName = "${WebRtcModel.OFFER_CUSTOM_DATA_TAG}${ Base64.encodeToString(DeviceInfoRepository.getNsPanelProName("").toByteArray(), Base64.NO_WRAP) }"
                val localPeerDescription = WebRtcUtils.appKeyPairToSessionDescription(sessionDescription, panelName)
                val deviceIdDescription = WebRtcUtils.appKeyPairToSessionDescription(localPeerDescription, "${WebRtcModel.OFFER_CUSTOM_DEVICE_ID_DATA_TAG}$mDeviceID")
                // The device id line is appended after the panel name line, and the message is
                // tagged with clientID.
                val message = Message.createOfferMessage(deviceIdDescription, clientID)


                Logger.d(TAG, "发送sdp offer offer=${sessionDescription.description}")
                mWebSocketClient?.sendSdpOffer(message)
            }

            override fun onCreateFailure(s: String?) {
                Logger.d(TAG, "createOffer onCreateFailure:$s")
            }

            override fun onSetFailure(s: String?) {
                Logger.d(TAG, "createOffer onSetFailure")
            }

            override fun onSetSuccess() {
                Logger.d(TAG, "createOffer onSetSuccess")
            }
        }, sdpConstraints)
    }

    protected suspend fun startWebRtc(channel: Channel, clientID: String) {
        // Runs startWebRtcTasks on the IO dispatcher and suspends start() until it returns.
        withContext(Dispatchers.IO) {
            startWebRtcTasks(channel, clientID)
        }
    }

    /**
     * Returns a connected client, or null when signing fails, construction throws, or the
     * connection does not complete within 10 seconds.
     */
    internal suspend fun getWebSocketClient(clientID: String, channel: Channel): SignalingServiceWebSocketClient? = withContext(Dispatchers.IO) {

        /**
         * 开始连接 ，如果可以真实连上才继续处理
         */
        suspend fun connectWebSocket(signedUri: String): SignalingServiceWebSocketClient =
            suspendCancellableCoroutine { continuation ->
                lateinit var client: SignalingServiceWebSocketClient
                // The listener gets a lambda instead of the client because client is assigned only
                // on the next statement; the lambda reads it when the listener invokes it.
                val signalingListener = WebSocketSignalingListener(continuation, { client }, this@WebRtcClientManager, clientID)
                try {
                    client = SignalingServiceWebSocketClient(
                        signedUri,
                        signalingListener,
                        Executors.newFixedThreadPool(10)
                    )
                    // Cancellation, including the withTimeout expiry, disconnects the half-open
                    // client.
                    continuation.invokeOnCancellation {
                        client.disconnect()
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "Exception creating WebSocket client: $e")
                    // Construction errors resume the caller with the exception, which the try
                    // around withTimeout turns into null.
                    continuation.resumeWithException(e)
                }
            }

        val signedUrlString = getSignedUri(clientID, channel)
        val signedUri = signUri(signedUrlString, channel) ?: return@withContext null

        try {
            // A timeout throws TimeoutCancellationException, which is an Exception and is caught
            // below, so a timeout yields null.
            withTimeout(10000) {
                connectWebSocket(signedUri.toString())
            }
        } catch (e: Exception) {
            Logger.e(TAG,"Failed to establish WebSocket connection: $e")
            null
        }
    }

    internal suspend fun getIceServers(clientID: String, channel: Channel): List<IceServer> = withContext(Dispatchers.IO){

        // Cached servers are returned as the same mutable list; an empty response leaves the cache
        // empty, so the next call asks the service again.
        if (mIceServerList.isNotEmpty()) {
            return@withContext mIceServerList
        }

        // Credentials come from the channel; region, signer region and service name "kinesisvideo"
        // are set so requests are signed for that service.
        val kinesisVideoSignalingChannelsClient = AWSKinesisVideoSignalingClient(ChannelSessionCredentials(channel))
        kinesisVideoSignalingChannelsClient.setRegion(Region.getRegion(channel.region))
        kinesisVideoSignalingChannelsClient.setSignerRegionOverride(channel.region)
        kinesisVideoSignalingChannelsClient.setServiceNameIntern("kinesisvideo")
        // The !! throws if the channel lists no HTTPS endpoint.
        kinesisVideoSignalingChannelsClient.setEndpoint(channel.getFirstEndpoint("HTTPS")!!.resourceEndpoint)

        val request = GetIceServerConfigRequest()
            .withChannelARN(channel.arn)
            .withClientId(clientID)
        // Each returned server's URIs, username and password become one WebRTC IceServer.
        val iceServerList = kinesisVideoSignalingChannelsClient.getIceServerConfig(request).iceServerList
            .map {
                IceServer.builder(it.uris)
                    .setUsername(it.username)
                    .setPassword(it.password)
                    .createIceServer()
            }

        mIceServerList.addAll(iceServerList)
        mIceServerList
    }

    /**
     * The track starts enabled; setLocalMic toggles the same track later.
     */
    protected open fun createLocalStream() {
        val audioConstraints = MediaConstraints()
        val audioSource = mPeerConnectionFactory.createAudioSource(audioConstraints)
        mLocalAudioTrack = mPeerConnectionFactory.createAudioTrack(AudioTrackID, audioSource)
        mLocalAudioTrack.setEnabled(true)
    }

    /**
     * With renew false, an existing connection is returned unchanged, so the configuration below
     * applies only when a connection is created.
     */
    fun getLocalPeerConnection(clientID: String, renew: Boolean = false): PeerConnection? {
        if (mLocalPeerConnection != null && !renew) {
            return mLocalPeerConnection!!
        }
        // 创建配置
        val configuration = PeerConnection.RTCConfiguration(mIceServerList).apply {
            // MAXBUNDLE with rtcp-mux REQUIRE puts all media and RTCP on one transport; continual
            // gathering keeps finding candidates after the first round; ECDSA selects the DTLS
            // certificate type; TCP candidates are allowed.
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            keyType = PeerConnection.KeyType.ECDSA
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        }

        val observer: PeerConnection.Observer = object : PeerConnection.Observer {
            override fun onSignalingChange(signalingState: PeerConnection.SignalingState?) {
                Logger.d(TAG, "onSignalingChange: signaling state changed to: ${signalingState?.name}")
            }

            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
                Logger.d(TAG, "onIceConnectionChange: connection state changed to: ${iceConnectionState?.name}")
                // Every ICE state change is forwarded to the delegate, which also receives FAILED
                // from start() on setup errors.
                mDelegate.onConnectStatusChanged(iceConnectionState)
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {
                Logger.d(TAG, "onIceConnectionReceivingChange: receiving changed to: $receiving")
            }

            override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState?) {
                Logger.d(TAG, "onIceGatheringChange: gathering state changed to: ${iceGatheringState?.name}")
            }

            override fun onIceCandidate(iceCandidate: IceCandidate?) {
                Logger.d(
                    TAG,
                    "onIceCandidate: new candidate: ${iceCandidate?.sdp}, sdpMid: ${iceCandidate?.sdpMid}, sdpMLineIndex: ${iceCandidate?.sdpMLineIndex}"
                )
                if (iceCandidate != null) {
                    mDelegate.onFoundIceCandidate(iceCandidate)
                    // Candidates are trickled over the socket tagged with the clientID captured
                    // when this connection was built.
                    val message = Message.createIceCandidateMessage(iceCandidate, clientID)
                    Logger.d(TAG,"Sending IceCandidate to remote peer $iceCandidate")
                    mWebSocketClient?.sendIceCandidate(message)
                } else {
                    Logger.d(TAG,"miss iceCandidate")
                }
            }

            override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>?) {
                Logger.d(TAG,"onIceCandidatesRemoved: removed ${iceCandidates?.size} candidates")
            }

            override fun onAddStream(mediaStream: MediaStream?) {
                Logger.d(TAG,"onAddStream: new stream added with id: ${mediaStream?.id}")

                if (mediaStream == null){
                    Logger.d(TAG,"onAddStream: new stream is null")
                    return
                }

                // Only the first remote audio track is kept and enabled.
                if (mediaStream.audioTracks?.isNotEmpty() == true) {
                    mRemoteAudioTrack = mediaStream.audioTracks[0]
                    mRemoteAudioTrack!!.setEnabled(true)
                    Logger.d(TAG,"onAddStream: mRemoteAudioTrack id=${mRemoteAudioTrack?.id()}")
                }
                // The collector job is stored so onRemoveStream can cancel it.
                mStateListener = webrtcCoroutine.launch {
                    RtcStatsCollector(this@WebRtcClientManager).collect()
                }
                mDelegate.onAddStream(mediaStream)
            }

            override fun onRemoveStream(mediaStream: MediaStream?) {
                Logger.d(TAG,"onRemoveStream: stream removed with id: ${mediaStream?.id}")
                if (mediaStream == null){
                    Logger.d(TAG,"onRemoveStream: new stream is null")
                    return
                }
                // Stopping stats here ends the statsFlow loop through coroutine cancellation.
                mStateListener?.cancel()
                mDelegate.onRemoveStream(mediaStream)
            }

            override fun onDataChannel(dataChannel: DataChannel?) {
                Logger.d(TAG,"onDataChannel: new data channel with label: ${dataChannel?.label()}")
            }

            override fun onRenegotiationNeeded() {
                Logger.d(TAG,"onRenegotiationNeeded: renegotiation is needed")
            }
        }

        // createPeerConnection may return null; this method then returns null and createSDPOffer
        // stops.
        mLocalPeerConnection = mPeerConnectionFactory.createPeerConnection(configuration, observer)

        val localStream = mPeerConnectionFactory.createLocalMediaStream(LOCAL_MEDIA_STREAM_LABEL).apply {

            // The local stream wraps the single microphone track created in createLocalStream.
            if (!addTrack(mLocalAudioTrack)) {
                Logger.e(TAG, "Add audio track failed")
            }
        }

        // Set sending track
        if (!localStream.audioTracks.isEmpty()) {
            // The track is added with the stream id so the remote side sees it under
            // LOCAL_MEDIA_STREAM_LABEL.
            mLocalPeerConnection?.addTrack(localStream.audioTracks[0], Collections.singletonList(localStream.id))
            Logger.d(TAG, "Sending audio track")
        }

        return mLocalPeerConnection
    }

    private fun createPeerConnectionFactory() {

        // PeerConnectionFactory.initialize must run before the builder is used.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(mContext).createInitializationOptions()
        )

        mRootEglBase = EglBase.create()
        // The delegate gets the EGL base before the codec factories, which share its context.
        mDelegate.onCreatedEglBase(mRootEglBase!!)

        // The codec factories use the shared EGL context; the loops below only log the supported
        // codec names.
        val defaultVideoDecoderFactory: VideoDecoderFactory = DefaultVideoDecoderFactory(mRootEglBase!!.eglBaseContext)
        Logger.d(TAG, "Available decoders on this device:$defaultVideoDecoderFactory")

        for (codec in defaultVideoDecoderFactory.supportedCodecs) {
            Logger.d(TAG, codec.name)
        }
        val defaultVideoEncoderFactory: VideoEncoderFactory =
            DefaultVideoEncoderFactory(mRootEglBase!!.eglBaseContext, ENABLE_INTEL_VP8_ENCODER, ENABLE_H264_HIGH_PROFILE)
        Logger.d(TAG, "Available encoders on this device:")

        for (codec in defaultVideoEncoderFactory.supportedCodecs) {
            Logger.d(TAG, codec.name)
        }

        // Decoders, encoders and the Java audio device module are fixed here for every connection
        // this factory creates.
        mPeerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoDecoderFactory(defaultVideoDecoderFactory)
            .setVideoEncoderFactory(defaultVideoEncoderFactory)
            .setAudioDeviceModule(JavaAudioDeviceModule.builder(mContext).createAudioDeviceModule() as AudioDeviceModule)
            .createPeerConnectionFactory()

    }

    private fun signUri(url: String, channel: Channel): URI? {

        val accessKey = channel.credential.key
        val secretKey = channel.credential.secret
        // The channel's credentials are wrapped; if they are AWSSessionCredentials,
        // SessionTokenGetter extracts the token, otherwise the token is an empty string.
        val sessionToken = Optional.of(ChannelSessionCredentials(channel))
            .filter { provider -> provider is AWSSessionCredentials }
            .map { provider -> provider as AWSSessionCredentials }
            .map(SessionTokenGetter)
            .orElse("")

        // An empty access key or secret makes signing return null, which getWebSocketClient turns
        // into a null client.
        if (accessKey.isEmpty() || secretKey.isEmpty()) {
            Logger.d(TAG, "签名uri错误 channel=$channel url=$url")
            return null
        }

        // Signs the URL for the WSS endpoint host and channel region using the current time in
        // milliseconds.
        return AwsV4Signer.sign(
            URI.create(url),
            accessKey,
            secretKey,
            sessionToken,
            URI.create(channel.getFirstEndpoint("WSS")!!.resourceEndpoint),
            channel.region,
            Date().time
        )
    }

    /**
     * Suspends until the getStats callback delivers a report; a null peer connection or an
     * exception from getStats resumes with a default RtcStats.
     */
    private suspend fun getRtcStats(): RtcStats = suspendCancellableCoroutine { continuation ->
        try {
            mLocalPeerConnection?.getStats { report ->
                val stats = report

                // 获取接收到的视频帧数和总字节数
                var framesReceived = 0L
                var bytesReceived = 0L

                // 获取丢包率和RTT
                var packetsLost = 0L
                var roundTripTime = 0.0

                // Bytes and frames are summed over every inbound-rtp entry, audio and video alike,
                // while packetsLost and roundTripTime keep the last entry seen; video with 1000
                // bytes and 30 frames plus audio with 200 bytes gives 1200 bytes and 30 frames.
                stats.statsMap.values.forEach { stat ->
                    when (stat.type) {
                        "inbound-rtp" -> {
                            // 获取接收统计
                            bytesReceived += (stat.members["bytesReceived"] as? Number)?.toLong() ?: 0L
                            // 这应该是用于视频通话的，所以获取帧数
                            framesReceived += (stat.members["framesReceived"] as? Number)?.toLong() ?: 0L
                            // 获取丢包数
                            packetsLost = (stat.members["packetsLost"] as? Number)?.toLong() ?: 0L
                        }

                        "remote-inbound-rtp" -> {
                            // 获取RTT
                            roundTripTime = (stat.members["roundTripTime"] as? Number)?.toDouble() ?: 0.0
                        }
                    }
                }

                continuation.resume(RtcStats(bytesReceived, framesReceived, packetsLost, roundTripTime))
            } ?: continuation.resume(RtcStats())
        } catch (e: Exception) {
            Logger.e(TAG, "获取统计数据失败: ${e.message}")
            continuation.resume(RtcStats())
        }
    }

    // 实时流形式的统计数据
    val statsFlow: Flow<RtcStats> get() = flow {
        // The loop runs until the collecting coroutine is cancelled, with one sample roughly every
        // STATS_INTERVAL plus the time getStats takes.
        while (true) {
            try {
                // 直接调用挂起函数
                val stats = getRtcStats()

                // 计算两次采样之间的差值
                val bytesDiff = stats.bytesReceived - lastBytesReceived
                val framesDiff = stats.framesReceived - lastFramesReceived

                // 更新已保存的值
                lastBytesReceived = stats.bytesReceived
                lastFramesReceived = stats.framesReceived

                // 发射新的统计数据，专注于传输速率而非累计值
                emit(
                    RtcStats(
                        bytesReceived = bytesDiff,      // 每秒实际接收的字节数
                        framesReceived = framesDiff,    // 每秒实际收到的帧数
                        packetsLost = stats.packetsLost,
                        roundTripTime = stats.roundTripTime
                    )
                )
            } catch (e: Exception) {
                Logger.e(TAG, "获取统计数据流失败: ${e.message}")
                // A failed sample emits an all-default RtcStats and leaves the stored totals
                // unchanged, so the next delta spans both intervals.
                emit(RtcStats())
            }
            delay(STATS_INTERVAL) // 使用配置的间隔
        }
    }.flowOn(Dispatchers.IO)
}
