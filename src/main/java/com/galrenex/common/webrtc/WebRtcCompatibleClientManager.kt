/*
 * Runs the viewer side of a one-to-one WebRTC audio call with a device over a Kinesis Video
 * signaling channel whose ARN, region and temporary credentials the device supplies. start() makes
 * the device request, resolves the channel's WSS and HTTPS endpoints, loads ICE servers, opens the
 * signed signaling WebSocket and then sends an SDP offer, repeating it through RetryJob until
 * receiveAnswer or destroy cancels it. The PeerConnection, its data channel, the ICE server list
 * and the WebSocket client are fields shared by these steps. ICE servers must therefore be loaded
 * before the PeerConnection is built, and the WebSocket must exist before offers and candidates
 * can leave. Call control travels as plain strings on the data channel, and statsFlow polls
 * inbound audio statistics every second and emits per-interval deltas.
 */
package com.galrenex.common.webrtc

import android.content.Context
import android.util.Log
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.amazonaws.services.kinesisvideo.model.GetSignalingChannelEndpointRequest
import com.amazonaws.services.kinesisvideo.model.SingleMasterChannelEndpointConfiguration
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.webrtc.interfaces.CallingDelegate
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.signaling.model.Message
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import com.galrenex.common.webrtc.utils.AwsV4Signer
import com.galrenex.common.webrtc.utils.RetryJob
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Date
import java.util.Optional
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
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
import org.webrtc.VideoEncoderFactory
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Acts as the DataChannel.Observer for the channel it creates and for any channel the remote peer
 * opens, so every call-control string reaches onMessage.
 */
class WebRtcCompatibleClientManager : DataChannel.Observer {
    companion object {
        const val TAG = "WebRtcCompatibleClientManager"
        const val AudioTrackID = "KvsAudioTrack"
        const val LOCAL_MEDIA_STREAM_LABEL = "KvsLocalMediaStream"

        /**
         * Both flags feed DefaultVideoEncoderFactory in createPeerConnectionFactory: the branch on
         * ENABLE_INTEL_VP8_ENCODER passes true as the Intel VP8 argument, and
         * ENABLE_H264_HIGH_PROFILE is the high-profile argument.
         */
        const val ENABLE_INTEL_VP8_ENCODER = true
        const val ENABLE_H264_HIGH_PROFILE = true
        /**
         * Label of the data channel this side creates; ANSWER_CALL and CANCEL_CALL are the exact
         * strings exchanged on it, compared after decoding with the default charset.
         */
        const val CHANNEL_NAME = "ckDataChannel"
        const val ANSWER_CALL = "AnswerCall"//允许接收呼叫
        const val CANCEL_CALL = "CancelCall"//呼叫取消
        /**
         * Default attempt count handed to RetryJob for repeating the SDP offer; setOfferRetryTime
         * overrides it per instance.
         */
        const val MAX_OFFER_RETRY_TIME: Int = 3
        private const val STATS_INTERVAL = 1000L // 统计信息更新间隔（毫秒）

    }

    val mContext: Context
    val mDelegate: CallingDelegate
    /**
     * Created in createPeerConnectionFactory and shared with the delegate and both codec
     * factories; destroy treats a non-null value as the sign that the factory still needs
     * disposing.
     */
    var mRootEglBase: EglBase? = null
    /**
     * Built lazily by getLocalPeerConnection and returned again on later calls, so every offer
     * retry renegotiates on this same connection.
     */
    var mLocalPeerConnection: PeerConnection? = null
    /**
     * Assigned in the constructor before createLocalStream reads it; every PeerConnection, media
     * stream and audio track later comes from this factory.
     */
    lateinit var mPeerConnectionFactory: PeerConnectionFactory
    /**
     * Starts disabled; only setLocalMic or an ANSWER_CALL message on the data channel turns it on.
     */
    lateinit var mLocalAudioTrack: AudioTrack
    /**
     * First audio track of the remote stream, set in onAddStream; it stays null until media
     * arrives, so setRemoteVolume has no effect before then.
     */
    var mRemoteAudioTrack: AudioTrack?=null

    //当前peerconnection的iceserver列表
    var mIceServerList: MutableList<PeerConnection.IceServer> = mutableListOf()
    /**
     * Assigned inside getWebSocketClient; offers and ICE candidates go out through safe calls on
     * it, so they are dropped while it is null.
     */
    var mWebSocketClient: SignalingServiceWebSocketClient? = null
    /**
     * Identifies the device both in the device request and in every status callback to the
     * delegate.
     */
    val mDeviceID: String

    //请求webrtc的重试回调
    var mAnswerListener: RetryJob? = null

    //当前的retryoffer请求默认三次
    protected var mOfferRetryTime: Int = MAX_OFFER_RETRY_TIME

    //此处的协程作用域用于管理webrtc的状态监听
    val webrtcCoroutine = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Same object as mDelegate, set from the same constructor argument; calling status goes
     * through this reference, connection and media events through mDelegate.
     */
    protected val callingViewerDelegate: CallingDelegate

    //监听webrtc的状态变化
    var mStateListener: Job? = null

    /**
     * Locally created call-control channel; destroy sends CANCEL_CALL on it before disposing it.
     */
    private var mDataChannel: DataChannel? = null
    
    // 统计信息相关
    private var lastBytesReceived = 0L
    /**
     * Cumulative counters from the previous statsFlow poll, kept so each emission can be a
     * difference rather than a running total.
     */
    private var lastFramesReceived = 0L

    /**
     * Order matters: createLocalStream uses mPeerConnectionFactory, which is lateinit and would
     * throw if createPeerConnectionFactory had not run first. No network work happens here; the
     * call only begins with start().
     */
    constructor(context: Context, deviceid: String, callingViewerDelegate: CallingDelegate) {
        this.mContext = context
        this.mDeviceID = deviceid
        this.mDelegate = callingViewerDelegate
        this.callingViewerDelegate = callingViewerDelegate
        //1.初始化peerconnectionfactory
        createPeerConnectionFactory()
        //2.创建本地流信息
        createLocalStream()
    }

    /**
     * CANCEL_CALL is sent while the data channel is still open, since the message cannot leave
     * after close. mAnswerListener is cancelled before the connection is torn down because its
     * block calls createSDPOffer, which through getLocalPeerConnection would build a new
     * PeerConnection once mLocalPeerConnection is null.
     */
    fun destroy() {
        //发送cancle call,设置取消呼叫的状态
        mDataChannel?.send(
            DataChannel.Buffer(
                ByteBuffer.wrap(
                    CANCEL_CALL.toByteArray()
                ), false
            )
        )
        //取消当前的offer请求
        mAnswerListener?.cancel()
        //退出peerconnection
        mLocalPeerConnection?.close()
        mDataChannel?.dispose()
        mDataChannel = null
        mLocalPeerConnection?.dispose()
        mLocalPeerConnection = null
        // Guarded by mRootEglBase, which is nulled right after, so a second destroy does not
        // dispose the factory again.
        mRootEglBase?.let {
            mPeerConnectionFactory.dispose()
            it.release()
        }
        mRootEglBase = null
        //退出token信息交换的websocket链接
        mWebSocketClient?.disconnect()
        // With the client nulled, later sendSdpOffer and sendIceCandidate safe calls do nothing.
        // webrtcCoroutine is cancelled next; coroutines launched on a cancelled scope never start,
        // so start() on a destroyed instance does nothing and another call needs a new manager.
        mWebSocketClient = null
        //退出webrtc协程
        webrtcCoroutine.cancel()
        //退出状态监听
        mStateListener?.cancel()
        //清空iceserverlist
        mIceServerList = mutableListOf()

        // 重置统计信息
        lastBytesReceived = 0L
        // With the baselines at zero, the next statsFlow emission equals the cumulative counters
        // rather than a one-second delta.
        lastFramesReceived = 0L
    }

    /**
     * Direct mute control over the same track that ANSWER_CALL in onMessage enables.
     */
    fun setLocalMic(isOpen: Boolean) {
        mLocalAudioTrack.setEnabled(isOpen)
    }

    /**
     * 设置视频通话，远端的扬声器的声音
     */
    fun setRemoteVolume(volume: Double) {
        // Divides by 100 before passing the value to the remote track, e.g. 50 becomes 0.5 and 100
        // becomes 1.0.
        val setVolume = volume / 100
        Log.d(TAG, "最终设置音量是: volume=${setVolume}")
        mRemoteAudioTrack?.setVolume(setVolume)
    }

    /**
     * All work runs on webrtcCoroutine, and outcomes reach the caller only through
     * callingViewerDelegate, never as a return value or exception.
     */
    fun start() {
        //通过iot协议，跟设备交换token信息，获取channel信息，websocket信息等,然后开始创建
        webrtcCoroutine.launch {
            //获取当前的用户信息
            val userModel = UserRepository.getInstance(mContext).getUserInfo()
            //如果获取不到用户信息，直接返回
            if (userModel == null) {
                Logger.d(TAG, "缺少用户信息")
                return@launch
            }
            //clientId由设备唯一id和apikey生成
            val clientID = HashUtils.md5(
                StaticDataManager.getUniqueId() + "_" + userModel.apikey,
                false
            )

            //iot协议请求内容
            val requestMap = mapOf(
                "NO_SAVE_DB" to true,
                "COLINK_PASS" to true,
                "videoReq" to mapOf(
                    "from" to "device",
                    "deviceName" to DeviceInfoRepository.getNsPanelProName(""),
                    "clientId" to clientID,
                    "trickleIce" to true
                )
            )

            // Blocking device request carrying this viewer's client ID and trickleIce=true. The
            // reply's error field picks the path: 4100 reports Busy, 4110 or any other non-zero
            // value reports Failed, and only 0 continues. Comparison uses equals on the boxed map
            // value, so a missing error field is also treated as non-zero and reports Failed.
            val response =
                OperatorUtil.sendRequestToDevice(mContext, mDeviceID, requestMap) as Map<*, *>

            if (response["error"] == 4100) {//对方正忙
                Logger.d(TAG, "对方正忙")
                callingViewerDelegate.onCallingStatusChanged(
                    mDeviceID,
                    WebRtcModel.CallingStatus.Busy
                )
                return@launch
            }

            if (response["error"] == 4110) {//对方获取channel失败
                Logger.d(TAG, "对方获取channel失败")
                callingViewerDelegate.onCallingStatusChanged(
                    mDeviceID,
                    WebRtcModel.CallingStatus.Failed
                )
                return@launch
            }

            if (response["error"] != 0) {//请求channel信息失败
                Logger.d(TAG, "请求channel信息失败")
                callingViewerDelegate.onCallingStatusChanged(
                    mDeviceID,
                    WebRtcModel.CallingStatus.Failed
                )
                return@launch
            }

            //响应的参数值arn，region，credential
            val config = response["config"] as Map<*, *>
            // These casts throw on a missing or differently typed field, and they run before the
            // try block below, so such a reply does not produce a Failed status.
            val arn =config["arn"] as String
            val region =config["region"] as String
            var credentialMap =config["credential"] as Map<*, *>
            val credential = WebRtcModel.Credential(
                credentialMap["key"].let { it as String },
                credentialMap["secret"].let { it as String },
                credentialMap["token"].let { it as String },
                credentialMap["expire"].let { it as Long })
            // Synchronous SDK call that resolves the WSS and HTTPS endpoints for the VIEWER role
            // on this coroutine's thread; like the casts above, a failure here is outside the try
            // block.
            val endpointList = getEndpointList(region, credential, arn)

            val channel = WebRtcModel.Channel(mDeviceID, arn, region, endpointList, credential, null)
            Logger.d(TAG, "收到正确的信息，能获得channel信息: $channel")
            //返回clientid
            callingViewerDelegate.onReceiveClientID(clientID)

            //开启webrtc链接
            try {
                // startWebRtc must finish first: createSDPOffer builds the PeerConnection from
                // mIceServerList and sends through mWebSocketClient, and startWebRtc fills both.
                // If no client was assigned, the offer send is skipped rather than failing.
                startWebRtc(channel, clientID)
                createSDPOffer(clientID)

                // Built after the first offer, reading mOfferRetryTime at this moment;
                // receiveAnswer and destroy cancel it. Each retry calls createSDPOffer, which
                // reuses the existing PeerConnection.
                mAnswerListener = RetryJob(RetryJob.RetryOptions(mOfferRetryTime)) {
                    createSDPOffer(clientID)
                }


            } catch (e: Exception) {
                // Rethrowing keeps cancellation of webrtcCoroutine by destroy from being reported
                // to the delegate as a Failed call.
                if (e is CancellationException) throw e
                Logger.d(TAG, "start webrtc error e=${e}")
                callingViewerDelegate.onCallingStatusChanged(
                    mDeviceID,
                    WebRtcModel.CallingStatus.Failed
                )
            }
        }
    }

    /**
     * 收到answer
     */
    fun receiveAnswer(clientID: String, answer: String) {
        //取消交换消息事件
        mAnswerListener?.cancel()
        // The answer text is wrapped as an ANSWER description and applied asynchronously to the
        // current connection; if there is no connection nothing happens, and a failure is only
        // logged.
        val sdpAnswer =
            SessionDescription(
                SessionDescription.Type.ANSWER,
                answer
            )
        mLocalPeerConnection?.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(p0: SessionDescription?) {
            }

            override fun onSetSuccess() {
                Log.d(TAG, "setRemoteDescription onSetSuccess")
            }

            override fun onCreateFailure(p0: String?) {
            }

            override fun onSetFailure(p0: String?) {
                Log.d(TAG, "setRemoteDescription onSetFailure:" + p0)
            }
        }, sdpAnswer)
    }

    /**
     * 设置offer的重试次数
     */
    fun setOfferRetryTime(retryTime: Int) {
        // Only takes effect if called before start() reaches the RetryJob creation, since the
        // value is read there once.
        this.mOfferRetryTime = retryTime

    }

    /**
     * 根据规则获取uri地址
     */
    private fun getSignedUri(clientID: String, channel: WebRtcModel.Channel): String {

        // Throws NullPointerException when the channel has no WSS endpoint; in start() that
        // escapes startWebRtc and ends as a Failed status. The ARN and client ID are appended as
        // query parameters without URL encoding.
        return channel.getFirstEndpoint("WSS")!!.resourceEndpoint + "?X-Amz-ChannelARN=" + channel.arn + "&X-Amz-ClientId=" + clientID
    }

    /**
     * Can run several times per call, once for the first offer and once per RetryJob retry. Each
     * run fetches the same PeerConnection, creates a fresh offer, sets it as the local description
     * and sends it.
     */
    internal fun createSDPOffer(clientID: String) {
        // 创建SDP约束，包含接收音频和视频
        val sdpConstraints =
            MediaConstraints()
        // Video is requested as well as audio even though only an audio track is sent, so the
        // offer still asks for the remote side's video.
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true")
        )
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )

        // Returns the existing connection when there is one, so only the first call builds it,
        // using the ICE servers then in mIceServerList.
        mLocalPeerConnection = getLocalPeerConnection(clientID)
        if (mLocalPeerConnection == null) {
            Log.d(TAG, "这里没有peerconnect 异常")
            return
        }

        //创建offer，外部的MediaConstraints
        mLocalPeerConnection!!.createOffer(
            object : SdpObserver {
                override fun onCreateSuccess(p0: SessionDescription?) {
                    if (p0 == null) {
                        Log.d(TAG, "这里没有SessionDescription,异常")
                        return
                    }

                    mLocalPeerConnection!!.setLocalDescription(object : SdpObserver {
                        override fun onCreateSuccess(p0: SessionDescription?) {
                        }

                        override fun onSetSuccess() {
                            Log.d(TAG, "setLocalDescription onSetSuccess")
                        }

                        override fun onCreateFailure(p0: String?) {
                        }

                        override fun onSetFailure(p0: String?) {
                            Log.d(TAG, "setLocalDescription onSetFailure:" + p0)
                        }
                    }, p0)

                    // The offer is sent right after setLocalDescription is requested, not from its
                    // onSetSuccess, so a failed local description is only logged while the offer
                    // has already gone out.
                    val offerEvent = Message.createOfferMessage(p0, clientID)
                    Log.d(TAG, "发送sdp offer offer=${p0.description}")
                    mWebSocketClient?.sendSdpOffer(offerEvent)
                }

                override fun onSetSuccess() {
                    Log.d(TAG, "createOffer onSetSuccess")
                }

                override fun onCreateFailure(p0: String?) {
                    Log.d(TAG, "createOffer onCreateFailure:" + p0)
                }

                override fun onSetFailure(p0: String?) {
                    Log.d(TAG, "createOffer onSetFailure")
                }
            },
            sdpConstraints
        )
    }

    /**
     * 获取iceserver列表并建立websocket连接
     */
    protected suspend fun startWebRtc(
        channel: WebRtcModel.Channel,
        clientID: String,
    ) {
        // ICE servers are loaded before the WebSocket opens so the later PeerConnection gets them;
        // both results are kept in fields, so the return values are ignored.
        withContext(Dispatchers.IO) {

            getIceServers(clientID, channel)

            getWebSocketClient(clientID, channel)

        }
    }


    /**
     * 获取当前能链接的websocket信息
     */
    internal suspend fun getWebSocketClient(
        clientID: String,
        channel: WebRtcModel.Channel
    ): SignalingServiceWebSocketClient? = withContext(Dispatchers.IO) {
        //1.根据channel信息，创建一个连接描述
        val url = getSignedUri(clientID, channel)

        //2.根据规则获取信息
        val host = signUri(url, channel)

        // signUri returns null when the key or secret is empty, which ends this attempt without
        // opening a socket.
        if (host == null) {
            return@withContext null
        }

        //3.设置链接信息
        try {
            // Waits at most 10000 ms for the continuation to be resumed; the listener receives the
            // continuation, and in this code only the failure branch below resumes it directly. A
            // timeout throws TimeoutCancellationException, which runs the cancellation handler and
            // is then turned into null by the outer catch.
            return@withContext withTimeout(10000) {

                suspendCancellableCoroutine<SignalingServiceWebSocketClient> { continuation ->
                    try {
                        // The listener gets a lambda rather than the client because
                        // mWebSocketClient is assigned only on the next lines; the lambda reads
                        // the field when called, and its !! throws if that happens while the field
                        // is null.
                        var signalingListener = CompatibleWebSocketSignalingListener(continuation,
                            { mWebSocketClient!! }, this@WebRtcCompatibleClientManager,
                            clientID
                        )
                        // A new fixed pool of 10 threads is created for each client and passed to
                        // its constructor.
                        val executorService = Executors.newFixedThreadPool(10)
                        mWebSocketClient =
                            SignalingServiceWebSocketClient(host.toString(), signalingListener, executorService)

                        // If the timeout fires or the caller is cancelled before the continuation
                        // is resumed, the socket opened so far is disconnected.
                        continuation.invokeOnCancellation {
                            mWebSocketClient?.disconnect()
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "Exception creating WebSocket client: $e")
                        continuation.resumeWithException(e)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to establish WebSocket connection error: $e")
            return@withContext null
        }

    }

    /**
     * Get the ICE servers for WebRtc connection
     */
    internal suspend fun getIceServers(
        clientID: String,
        channel: WebRtcModel.Channel
    ): List<PeerConnection.IceServer> = withContext(Dispatchers.IO) {
        // Cached per instance: after the first load, later calls return the same list without a
        // network request until destroy replaces it. An empty server answer leaves the list empty,
        // so the next call asks again.
        if (mIceServerList.isNotEmpty()) {
            return@withContext mIceServerList
        }

        val credentialsProvider = object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String = channel.credential.key

            override fun getAWSSecretKey(): String = channel.credential.secret

            override fun getSessionToken(): String = channel.credential.token
        }

        val client = AWSKinesisVideoSignalingClient(credentialsProvider)

        // Region, signer region override and service name make requests sign for kinesisvideo in
        // the channel's region; the endpoint is the channel's HTTPS endpoint, and the !! throws if
        // there is none.
        client.setRegion(Region.getRegion(channel.region))
        client.setSignerRegionOverride(channel.region)
        client.setServiceNameIntern("kinesisvideo")

        client.setEndpoint(channel.getFirstEndpoint("HTTPS")!!.resourceEndpoint)

        val config = client.getIceServerConfig(
            GetIceServerConfigRequest().withChannelARN(channel.arn).withClientId(clientID)
        )

        // Each returned server becomes one IceServer carrying all its URIs and its temporary
        // username and password, e.g. two server entries become two IceServers.
        val iceServerList = config.iceServerList.map {
            PeerConnection.IceServer.builder(it.uris)
                .setUsername(it.username)
                .setPassword(it.password)
                .createIceServer()
        }

        // Appends into the shared list instead of replacing it, because getLocalPeerConnection
        // passes mIceServerList itself to RTCConfiguration.
        mIceServerList.addAll(iceServerList)
        return@withContext mIceServerList
    }

    /**
     * 获取本地的PeerConnection，renew为true时重新创建
     */
    fun getLocalPeerConnection(
        clientID: String,
        renew: Boolean = false
    ): PeerConnection? {
        // With renew true, a new connection is built and stored even if one exists; the old one is
        // not closed here.
        if (mLocalPeerConnection != null && !renew) {
            return mLocalPeerConnection
        }

        // Uses whatever mIceServerList holds at this moment, so getIceServers must have run first
        // for the fetched servers to be used.
        val rtcConfig: PeerConnection.RTCConfiguration =
            PeerConnection.RTCConfiguration(mIceServerList)
        // MAXBUNDLE with required RTCP mux puts all media on one transport; unified plan matches
        // the addTrack call below, and continual gathering keeps producing candidates, each
        // forwarded through onIceCandidate.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        // TCP candidates are gathered in addition to UDP ones.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED

        // Set up the PeerConnection
        mLocalPeerConnection =
            mPeerConnectionFactory.createPeerConnection(
                rtcConfig,
                object : PeerConnection.Observer {
                    override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
                        Logger.d(
                            TAG,
                            "onSignalingChange: signaling state changed to: ${p0?.name}"
                        )
                    }

                    override fun onIceConnectionChange(p0: PeerConnection.IceConnectionState) {
                        Logger.d(
                            TAG,
                            "onIceConnectionChange: connection state changed to: ${p0?.name}"
                        )

                        // The raw ICE state is passed on unchanged; the delegate decides what
                        // counts as connected or failed.
                        mDelegate.onConnectStatusChanged(p0)
                    }

                    override fun onIceConnectionReceivingChange(p0: Boolean) {
                        Logger.d(
                            TAG,
                            "onIceConnectionReceivingChange: receiving changed to: $p0"
                        )
                    }

                    override fun onIceGatheringChange(p0: PeerConnection.IceGatheringState?) {
                        Logger.d(
                            TAG,
                            "onIceGatheringChange: gathering state changed to: ${p0?.name}"
                        )
                    }

                    override fun onIceCandidate(p0: IceCandidate?) {
                        Logger.d(
                            TAG,
                            "onIceCandidate: new candidate: ${p0?.sdp}, sdpMid: ${p0?.sdpMid}, sdpMLineIndex: ${p0?.sdpMLineIndex}"
                        )

                        // Trickle ICE: each candidate is sent to the remote peer as soon as it is
                        // gathered, matching the trickleIce flag in the device request, and is
                        // also reported to the delegate. A null candidate is only logged.
                        if (p0 != null) {
                            mDelegate.onFoundIceCandidate(p0)
                            // Send the IceCandidate to the connected peer
                            val candidateEvent: Message =
                                Message.createIceCandidateMessage(p0, clientID)

                            Log.d(TAG, "Sending IceCandidate to remote peer " + p0)
                            mWebSocketClient?.sendIceCandidate(candidateEvent)
                        } else {
                            Log.d(TAG, "miss iceCandidate")
                        }
                    }

                    override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {
                        Logger.d(
                            TAG,
                            "onIceCandidatesRemoved: removed ${p0?.size} candidates"
                        )
                    }

                    override fun onAddStream(p0: MediaStream?) {
                        Logger.d(
                            TAG,
                            "onAddStream: new stream added with id: ${p0?.id}"
                        )

                        if (p0 == null) {
                            Log.d(TAG, "onAddStream: new stream is null")
                            return
                        }
                        // Only the first remote audio track is kept for volume control; a stream
                        // without audio tracks skips this but is still passed to the delegate.
                        if(p0!!.audioTracks!=null&&p0!!.audioTracks.size>0){
                            //获得远端的第一个音频轨道
                            mRemoteAudioTrack = p0!!.audioTracks.get(0)
                            mRemoteAudioTrack!!.setEnabled(true)
                            Log.d(TAG, "onAddStream: mRemoteAudioTrack id=${mRemoteAudioTrack?.id()}")
                        }
                        // Stats observation starts once remote media arrives, and the Job is kept
                        // so onRemoveStream and destroy can cancel it. A second onAddStream
                        // replaces the reference without cancelling the earlier Job.
                        mStateListener = webrtcCoroutine.launch {
                            observeStats()
                        }

                        mDelegate.onAddStream(p0)
                    }

                    override fun onRemoveStream(p0: MediaStream?) {
                        Logger.d(
                            TAG,
                            "onRemoveStream: stream removed with id: ${p0?.id}"
                        )

                        if (p0 == null) {
                            Log.d(TAG, "onRemoveStream: new stream is null")
                            return
                        }

                        mStateListener?.cancel()

                        mDelegate.onRemoveStream(p0)
                    }

                    override fun onDataChannel(p0: DataChannel?) {
                        Logger.d(
                            TAG,
                            "onDataChannel: new data channel with label: ${p0?.label()}"
                        )

                        // Remote-opened channels get this same observer, so their ANSWER_CALL and
                        // CANCEL_CALL strings are handled exactly like those on the local channel.
                        if(p0!=null){
                            p0.registerObserver(this@WebRtcCompatibleClientManager)
                        }
                    }

                    override fun onRenegotiationNeeded() {
                        Logger.d(TAG, "onRenegotiationNeeded: renegotiation is needed")
                    }
                })

        // Add media stream to the PeerConnection
        createDataChannel()
        // The data channel is created above and the audio track added here, both before any offer
        // exists, so the first offer already describes the data channel and the audio.
        val localMediaStream =
            mPeerConnectionFactory.createLocalMediaStream(LOCAL_MEDIA_STREAM_LABEL)
        // A failed addTrack is only logged; the check that follows then finds no audio track, and
        // the connection carries no local audio.
        if (!localMediaStream.addTrack(mLocalAudioTrack)) {
            Logger.e(TAG, "Add audio track failed")
        }
        if (localMediaStream.audioTracks.isNotEmpty()) {
            mLocalPeerConnection?.addTrack(
                localMediaStream.audioTracks[0],
                listOf(localMediaStream.id)
            )
            Logger.d(TAG, "Sending audio track")
        }
        return mLocalPeerConnection
    }

    /**
     * 创建数据通道
     */
    private fun createDataChannel() {

        Logger.d(TAG, "createDataChannel 被调用")
        // Relies on mLocalPeerConnection having just been set; the !! throws if the factory
        // returned null. Default Init settings give an ordered, reliable channel.
        mDataChannel = mLocalPeerConnection!!.createDataChannel(CHANNEL_NAME,DataChannel.Init())

        mDataChannel!!.registerObserver(this)

        Log.d(TAG, "createDataChannel: 数据通道创建并注册观察者, mDataChannel=${mDataChannel}")
    }


    private fun createPeerConnectionFactory() {
        // The library requires initialize before any factory is built; it runs again for every
        // manager instance.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(mContext).createInitializationOptions()
        )

        // 创建 EglBase 实例
        mRootEglBase = EglBase.create()
        // The delegate receives the EglBase before the codec factories are made, so the delegate
        // and both factories work with the same EGL context.
        mDelegate.onCreatedEglBase(mRootEglBase!!)
        // Create VideoEncoderFactory and VideoDecoderFactory
        val videoDecoderFactory =
            DefaultVideoDecoderFactory(mRootEglBase!!.eglBaseContext)
        Log.d(TAG, "Available decoders on this device:" + videoDecoderFactory)
        for (codecInfo in videoDecoderFactory.supportedCodecs) {
            Log.d(TAG, codecInfo.name)
        }
        val videoEncoderFactory: VideoEncoderFactory
        if (ENABLE_INTEL_VP8_ENCODER) {
            // The second argument enables the Intel VP8 encoder and the third enables H.264 high
            // profile; the factory uses the shared EglBase context.
            videoEncoderFactory =
                DefaultVideoEncoderFactory(mRootEglBase!!.eglBaseContext, true, ENABLE_H264_HIGH_PROFILE)
        } else {
            videoEncoderFactory =
                DefaultVideoEncoderFactory(mRootEglBase!!.eglBaseContext, true, ENABLE_H264_HIGH_PROFILE)
        }
        Log.d(TAG, "Available encoders on this device:")
        for (codecInfo in videoEncoderFactory.supportedCodecs) {
            Log.d(TAG, codecInfo.name)
        }

        // Create PeerConnectionFactory
        mPeerConnectionFactory =
            PeerConnectionFactory.builder()
                .setVideoDecoderFactory(videoDecoderFactory)
                .setVideoEncoderFactory(videoEncoderFactory)
                .setAudioDeviceModule(
                    JavaAudioDeviceModule.builder(mContext).createAudioDeviceModule()
                )
                .createPeerConnectionFactory()
    }

    private fun createLocalStream() {
        // Empty constraints leave audio processing at the library defaults.
        val audioSource = mPeerConnectionFactory.createAudioSource(MediaConstraints())

        mLocalAudioTrack = mPeerConnectionFactory.createAudioTrack(AudioTrackID, audioSource)

        // 本地麦克风默认关闭，对方接听后再打开
        mLocalAudioTrack.setEnabled(false)
    }
    /**
     * Signs the URL with AwsV4Signer, passing the key, secret, session token, the WSS endpoint as
     * a URI, the region and the current epoch milliseconds as the signing time. Returns null when
     * the key or secret is empty.
     */
    private fun signUri(
        url: String,
        channel: WebRtcModel.Channel
    ): URI? {
        val key = channel.credential.key
        val secret = channel.credential.secret

        // The credentials object is built only to read its token back: the filter always passes
        // because the object is AWSSessionCredentials, so sessionToken always equals
        // channel.credential.token.
        val sessionToken =
            Optional.of<AWSCredentials>(object : AWSSessionCredentials {
                override fun getAWSAccessKeyId(): String = channel.credential.key

                override fun getAWSSecretKey(): String = channel.credential.secret

                override fun getSessionToken(): String = channel.credential.token
            })
                .filter({ cred -> cred is AWSSessionCredentials })
                .map<AWSSessionCredentials>({ credential ->
                    credential as AWSSessionCredentials
                })
                .map<String> { it.sessionToken }
                .orElse("")

        // Handle the signing operation
        if (key.isEmpty() || secret.isEmpty()) {
            Logger.d(TAG, "签名uri错误 channel=${channel} url=${url}")
            return null
        }

        // Sign the URL
        return AwsV4Signer.sign(
            URI.create(url),
            key,
            secret,
            sessionToken,
            URI.create(channel.getFirstEndpoint("WSS")!!.resourceEndpoint),
            channel.region,
            Date().getTime()
        )
    }

    /**
     * Wraps the given temporary key, secret and token as session credentials for the SDK clients.
     */
    private fun getCredentialsProvider(credential: WebRtcModel.Credential): AWSCredentials {
        Logger.d("WebRtcCompatibleListener", "getCredentialsProvider 被调用")
        return object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String = credential.key

            override fun getAWSSecretKey(): String = credential.secret

            override fun getSessionToken(): String = credential.token
        }
    }

    /**
     * A fresh client is built on each call; getEndpointList uses it for a single request.
     */
    private fun getAwsKinesisVideoClient(
        region: String,
        provider: AWSCredentials
    ): AWSKinesisVideoClient {
        Log.d("WebRtcCompatibleListener", "getAwsKinesisVideoClient 被调用, region=${region}, provider=${provider}")
        val client = AWSKinesisVideoClient(provider)
        client.setRegion(Region.getRegion(region))
        client.setSignerRegionOverride(region)
        client.setServiceNameIntern("kinesisvideo")
        return client
    }

    private fun getEndpointList(
        region: String,
        credential: WebRtcModel.Credential,
        arn: String
    ): List<WebRtcModel.Endpoint> {
        val provider = getCredentialsProvider(credential)
        val client = getAwsKinesisVideoClient(region, provider)

        // Requests WSS and HTTPS endpoints for the VIEWER role; WSS feeds getSignedUri and
        // signUri, and HTTPS feeds getIceServers.
        val endpointResult = client.getSignalingChannelEndpoint(
            GetSignalingChannelEndpointRequest()
                .withChannelARN(arn)
                .withSingleMasterChannelEndpointConfiguration(
                    SingleMasterChannelEndpointConfiguration()
                        .withProtocols(listOf("WSS", "HTTPS"))
                        .withRole(ChannelRole.VIEWER)
                )
        )

        // Protocol and endpoint pairs are kept in the order the response lists them.
        return endpointResult.resourceEndpointList.map {
            WebRtcModel.Endpoint(it.protocol, it.resourceEndpoint)
        }
    }

    /**
     * Resolves exactly once: with an empty RtcStats when there is no connection or the call
     * throws, otherwise from inside the getStats callback.
     */
    private suspend fun getRtcStats(): WebRtcModel.RtcStats = suspendCancellableCoroutine { continuation ->
        try {
            if(mLocalPeerConnection == null) {
                continuation.resume(WebRtcModel.RtcStats())
                return@suspendCancellableCoroutine
            }

            mLocalPeerConnection?.getStats({ report ->
                // 遍历所有统计报告
                for (stats in report.statsMap.values) {
                    when (stats.type) {
                        // 接收统计信息(对方传来的信息)
                        "inbound-rtp" -> {
                            // Only the first inbound-rtp report with mediaType audio is used, and
                            // the return leaves the callback right after resuming so the fallback
                            // resume below is never reached. Counters convert through
                            // Number.toLong, e.g. 48213.0 becomes 48213, and a missing value
                            // becomes 0.
                            if (stats.members.containsKey("mediaType") &&
                                stats.members["mediaType"] == "audio") {

                                val bytesReceived = (stats.members["bytesReceived"] as? Number)?.toLong() ?: 0L
                                val framesReceived = (stats.members["framesReceived"] as? Number)?.toLong() ?: 0L
                                continuation.resume(
                                    WebRtcModel.RtcStats(
                                        bytesReceived = bytesReceived,
                                        framesReceived = framesReceived,
                                    )
                                )
                                return@getStats
                            }
                        }
                    }
                }
                // No inbound audio report was found, for example before remote media flows, so an
                // empty RtcStats is returned.
                continuation.resume(WebRtcModel.RtcStats())
            })
        } catch (e: Exception) {
            Logger.e(TAG, "获取统计数据失败: ${e.message}")
            continuation.resume(WebRtcModel.RtcStats())
        }
    }

    /**
     * 创建统计数据流
     */
    val statsFlow: Flow<WebRtcModel.RtcStats> get() = flow {
        // Cold flow on the IO dispatcher whose loop ends only when its collector is cancelled.
        // Every collector shares lastBytesReceived and lastFramesReceived, so two collectors split
        // the deltas between them.
        while (true) {
            try {
                val stats = getRtcStats()
                
                // 计算增量
                val bytesReceivedDelta = stats.bytesReceived - lastBytesReceived
                val framesReceivedDelta = stats.framesReceived - lastFramesReceived
                
                // 更新上次的值
                lastBytesReceived = stats.bytesReceived
                lastFramesReceived = stats.framesReceived
                
                // 发送增量数据
                emit(WebRtcModel.RtcStats(
                    bytesReceived = bytesReceivedDelta,
                    framesReceived = framesReceivedDelta,
                    packetsLost = stats.packetsLost,
                    roundTripTime = stats.roundTripTime
                ))
            } catch (e: Exception) {
                // A failed poll emits an empty RtcStats and leaves the baselines unchanged, so the
                // next delta covers two intervals.
                Logger.e(TAG, "获取统计数据流失败: ${e.message}")
                emit(WebRtcModel.RtcStats())
            }
            
            // 等待一秒钟再获取下一次数据
            delay(STATS_INTERVAL)
        }
    }.flowOn(Dispatchers.IO)

    //==================DataChannel.Observer===================================
    override fun onBufferedAmountChange(p0: Long) {
        Log.d(TAG, "onBufferedAmountChange: 缓存区长度改变 p0=${p0}")

    }

    override fun onStateChange() {
        Log.d(TAG, "onStateChange: 状态改变")
    }

    override fun onMessage(p0: DataChannel.Buffer?) {

        Logger.d(TAG, "onMessage: 收到信息 p0=${p0}")
        if(p0!=null){
            val bytes: ByteArray
            // An array-backed buffer has its whole backing array decoded; otherwise the remaining
            // bytes are copied out, which advances the buffer's position.
            if (p0.data.hasArray()) {
                bytes = p0.data.array()
            } else {
                bytes = ByteArray(p0.data.remaining())
                p0.data.get(bytes)
            }
            val charset: Charset = Charset.defaultCharset()
            val content = String(bytes, charset)
            // Only an exact whole-string match is acted on; any other content, including a
            // different case or trailing whitespace, is ignored.
            if(content==ANSWER_CALL){
                //对方接听了电话,打开本地麦克风
                mLocalAudioTrack.setEnabled(true)
                // The microphone is enabled before InCalled is reported, so local audio is already
                // live when the delegate sees the call as answered.
                callingViewerDelegate.onCallingStatusChanged(mDeviceID, WebRtcModel.CallingStatus.InCalled)
            }else if(content==CANCEL_CALL){
                Log.d(TAG, "收到了CanCel Call的消息")
                // A cancel from the peer only reports status; teardown happens only when destroy
                // is called.
                callingViewerDelegate.onCallingStatusChanged(mDeviceID, WebRtcModel.CallingStatus.Cancel)
            }
        }
    }
        //====================DataChannel.Observer========================================

}
