/*
 * Runs the device (master) side of a WebRTC call that is signalled through an Amazon Kinesis Video
 * signaling channel, keeping all state in plain fields of one singleton object. receiveOldCall
 * fetches a channel through requestChannel and getChannelData, then answers with a JSON reply that
 * carries the channel's ARN, region and credentials. receiveNewChannel tears down the previous
 * listener and starts a RetryJob. That job first fills mIceServerList and then builds a
 * KVSListener wired to mListenerWebRtcDelegate, which records the calling client, hands offers to
 * the UI delegate and routes or caches ICE candidates. sendAnswer turns the PeerConnection's local
 * answer into a tagged SDP sent back through the listener. disconnect resets only the per-call
 * state, while destroy also drops the listener, the ICE servers and the UI delegate.
 */
package com.galrenex.common.webrtc

import android.content.Context
import android.util.Base64
import android.util.Log
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.retry
import com.galrenex.common.webrtc.apis.ChannelRequest
import com.galrenex.common.webrtc.master.KVSListener
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.utils.RetryJob
import com.galrenex.common.webrtc.utils.WebRtcUtils
import com.galrenex.common.http.HttpClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Master端监听类，负责处理来自Viewer的WebRTC信令
 * 管理WebRTC连接、ICE候选者交换、设备通话状态等
 */
object WebRtcMasterListener {
    // 错误码定义
    const val REQUEST_CHANNEL_FAIL = 4110    // 请求通道失败
    const val REQUEST_CHANNEL_BUSY = 4100    // 通道忙
    const val TAG = "WebRtcMasterListener" // 日志TAG
    
    // WebRTC参数
    const val WEBRTC_OLD_PARAMS_KEY = "videoReq"    // 旧版WebRTC参数键值
    const val WEBRTC_PARAMS_KEY = "setupMedia"      // 新版WebRTC参数键值

    /**
     * Replaced by each receiveNewChannel; the job clears this field itself after it has built the
     * KVSListener, and disconnect and destroy cancel it.
     */
    private var mKVSCreatJob: RetryJob? = null          // KVS创建任务，用于重试连接
    private var mAnswerJob: RetryJob? = null            // Answer发送任务
    private var mKVSListener: KVSListener? = null       // KVS信令监听器
    /**
     * Set only in receiveOffer and cleared only by disconnect and destroy; it drives busy
     * rejection in receiveOffer and receiveOldCall and decides who may cancel in
     * receiveCancelCall.
     */
    private var onCalledClientID: String? = null        // 当前已连接的客户端ID，为空表示没有正在进行的通话
    
    // ICE服务器列表，包含STUN/TURN服务器信息
    private val mIceServerList = mutableListOf<PeerConnection.IceServer>()
    private var mUIDelegate: WebRtcMasterUIDelegate? = null              // UI交互代理
    /**
     * While this is null, incoming candidates are parked in receiveIceCandidateCaches keyed by
     * client ID, until setIceCandidateDelegate replays them.
     */
    private var mIceCandidateDelegate: WebRtcMasterICECandidateDelegate? = null  // ICE候选代理
    
    // ICE候选缓存，用于临时存储收到但无法立即处理的ICE候选
    private var receiveIceCandidateCaches = mutableMapOf<String, MutableList<IceCandidate>>()

    /**
     * KVS监听代理实现
     * 处理各种WebRTC信令事件
     */
    private val mListenerWebRtcDelegate = object : KVSListener.KVSListenerDelegate {
        /**
         * 收到Offer请求，处理客户端呼叫
         * 
         * @param clientID 客户端唯一标识
         * @param offer SDP Offer字符串
         */
        override fun receiveOffer(
            context: Context,
            clientID: String,
            offer: String
        ) {
            // The duplicate test runs before the busy test, so a retried offer from the client
            // already in the call is dropped silently and not answered BUSY; e.g. with
            // onCalledClientID = "A", an offer from "A" returns here, while one from "B" gets
            // receiveBusyOffer.
            Log.d(TAG, "receiveOffer: 收到呼叫请求, clientID=$clientID, offer=\n$offer")
            
            // 如果是重复offer，忽略
            if (clientID == onCalledClientID) {
                Log.d(TAG, "又收到了重试的offer,忽略，不处理, mClientID=$onCalledClientID clientID=$clientID")
                return
            }
            
            // 如果已有通话正在处理，拒绝新的呼叫
            if (onCalledClientID != null) {
                Log.d(TAG, "当前通话正忙，直接拒绝, clientID=$clientID")
                // The busy reply is sent through the ICE delegate; when that delegate is null, no
                // reply goes out, but the offer is still dropped.
                mIceCandidateDelegate?.receiveBusyOffer(clientID)
                Log.d(TAG, "已发送BUSY响应, clientID=$clientID")
                return
            }
            
            // 记录当前客户端ID
            onCalledClientID = clientID
            
            // 从offer中解析用户名信息
            val nameStr = offer.split("\n").find { it.indexOf(WebRtcModel.OFFER_CUSTOM_DATA_TAG) != -1 }
            // nameStr is the first SDP line that contains OFFER_CUSTOM_DATA_TAG anywhere, or null
            // if no line does.
            Log.d(TAG, "解析到nameStr=$nameStr")

            // Drops the first OFFER_CUSTOM_DATA_TAG.length characters of the matched line and
            // treats the remainder as the Base64 payload; with no matching line, it falls back to
            // an empty string.
            val nameRaw = nameStr?.substring(WebRtcModel.OFFER_CUSTOM_DATA_TAG.length) ?: ""
            // Base64.decode throws IllegalArgumentException on malformed input, and by this point
            // onCalledClientID is already set to this client.
            val name = String(Base64.decode(nameRaw, Base64.DEFAULT), Charsets.UTF_8)
            
            // 启动Master界面处理呼叫
            mUIDelegate?.launchMasterActivity(context, name, clientID, offer, mIceServerList)
        }

        override fun receiveAnswer(context: Context, clientID: String?, answer: String) {
            TODO("Not yet implemented")
        }

        override fun onConnected() {
            TODO("Not yet implemented")
        }

        /**
         * 收到ICE候选者
         * 
         * @param clientID 客户端唯一标识
         * @param iceCandidate ICE候选
         */
        override fun receiveIceCandidate(clientID: String?, iceCandidate: IceCandidate) {
            // With a delegate present, candidates are forwarded at once, and clientID must be
            // non-null because of the !!.
            if (mIceCandidateDelegate != null) {
                mIceCandidateDelegate!!.receiveIceCandidate(clientID!!, iceCandidate)
            } else {
                // 如果代理未设置，暂存ICE候选
                if (receiveIceCandidateCaches.containsKey(clientID)) {
                    // Appends in arrival order, so setIceCandidateDelegate later replays the
                    // candidates in the order they came.
                    receiveIceCandidateCaches[clientID]!!.add(iceCandidate)
                } else {
                    receiveIceCandidateCaches[clientID!!] = mutableListOf(iceCandidate)
                }
            }
        }
    }

    /**
     * ICE候选者交换代理接口
     * 用于处理ICE候选者和通话状态变化
     */
    interface WebRtcMasterICECandidateDelegate {
        fun receiveIceCandidate(clientID: String, iceCandidate: IceCandidate)
        /**
         * Called only from receiveCancelCall, and only for the client currently in the call.
         */
        fun receiveCancelCalling(clientID: String)
        /**
         * Called from receiveOffer when a different client already holds onCalledClientID.
         */
        fun receiveBusyOffer(clientID: String)
    }

    /**
     * 收到旧版呼叫请求
     */
    suspend fun receiveOldCall(
        context: Context,
        params: JSONObject,
        message: JSONObject
    ): String {
        // getJSONObject and getString throw JSONException when the WEBRTC_OLD_PARAMS_KEY object or
        // its clientId is missing.
        val clientID = params.getJSONObject(WEBRTC_OLD_PARAMS_KEY).getString("clientId")
        // Busy only when a different client holds the call: with onCalledClientID = "A", a request
        // from "B" gets REQUEST_CHANNEL_BUSY, while "A" or an idle state goes on to fetch a
        // channel.
        if (onCalledClientID != null && onCalledClientID != clientID) {
            return createFailResponse(REQUEST_CHANNEL_BUSY, message)
        }
        // A null result after the retries becomes a REQUEST_CHANNEL_FAIL reply.
        val channelData = getChannelData(context)
        return if(channelData != null){
            createSuccessResponse(channelData, message)
        }else{
            Log.d(TAG, "未获取到channel")
            createFailResponse(REQUEST_CHANNEL_FAIL, message)
        }
    }

    /**
     * 生成成功响应消息
     */
    fun createSuccessResponse(channel: WebRtcModel.Channel, message: JSONObject):String{
        // Echoes sequence, apikey and deviceid from the request so the reply can be matched to it;
        // getString throws JSONException if any of them is absent. error = 0 marks success.
        val imserialNumber = message.getString("sequence")
        val imApikey = message.getString("apikey")
        val imDeviceid = message.getString("deviceid")
        val responseData = mapOf(
            "error" to 0,
            "sequence" to imserialNumber,
            "apikey" to imApikey,
            "deviceid" to imDeviceid,
            "userAgent" to "device",
            "config" to mapOf(
                "arn" to channel.arn, 
                "region" to channel.region, 
                "credential" to mapOf(
                    "key" to channel.credential.key,
                    "secret" to channel.credential.secret,
                    "token" to channel.credential.token,
                    "expire" to channel.credential.expire
                )
            )
        )
        // Gson writes the nested maps as nested JSON objects, so config and credential appear as
        // objects inside the reply.
        return Gson().toJson(responseData)
    }

    /**
     * 生成失败响应消息
     */
    private fun createFailResponse(error: Int,message: JSONObject):String{
        // Builds the same envelope as createSuccessResponse without config, with error set to the
        // caller's code (REQUEST_CHANNEL_BUSY or REQUEST_CHANNEL_FAIL).
        val imserialNumber = message.getString("sequence")
        val imApikey = message.getString("apikey")
        val imDeviceid = message.getString("deviceid")
        val responseData = mapOf(
            "error" to error,
            "sequence" to imserialNumber,
            "apikey" to imApikey,
            "deviceid" to imDeviceid,
            "userAgent" to "device"
        )
        return Gson().toJson(responseData)
    }

    /**
     * 获取WebRTC通道信息，包含重试机制
     */
    private suspend fun getChannelData(context: Context): WebRtcModel.Channel?{
        // The onResult callback yields true for a bad attempt (null channel, or a missing HTTPS or
        // WSS endpoint) and false for a usable channel; 3 is passed as the attempt count.
        return retry(
            3,
            retryBlock = {requestChannel(context, StaticDataManager.getDeviceID())},
            onResult = {index, channel, _ ->
                when {
                    channel == null -> {
                        Log.d("WebRtcClientManager", "第${index + 1}次尝试失败: 没有请求到信令通道")
                        return@retry true
                    }

                    // A channel must expose both endpoints; the HTTPS one is later dereferenced
                    // with !! in getAwsKinesisVideoSigningClient.
                    channel.getFirstEndpoint("HTTPS") == null || channel.getFirstEndpoint("WSS") == null -> {
                        Log.d("WebRtcClientManager", "第${index + 1}次尝试失败：没有请求到http/ws的endpoint channel=$channel endpoints=${channel.endpoints}")
                        return@retry true
                    }

                    else -> { return@retry false }
                }
            }
        )
    }

    /**
     * 设置WebRTC UI代理
     */
    fun setWebrtcUIDelegate(delegate: WebRtcMasterUIDelegate?) {
        Log.d(TAG, "设置KVSListener代理: ${delegate != null}")
        // Needs to be set before offers arrive; otherwise receiveOffer records the client but
        // launches nothing.
        mUIDelegate = delegate
    }

    /**
     * 设置ICE候选者代理
     * 同时处理缓存的ICE候选
     */
    fun setIceCandidateDelegate(delegate: WebRtcMasterICECandidateDelegate?,clientID: String) {
        Log.d(TAG, "设置PeerConnection代理: ${delegate != null}")
        // Replays only the cache entry for the given clientID. The entry stays in the map here;
        // disconnect and destroy replace the whole map.
        mIceCandidateDelegate = delegate
        // 处理缓存的ICE候选
        if (receiveIceCandidateCaches.containsKey(clientID)) {
            val iceCandidates = receiveIceCandidateCaches[clientID]!!
            for (iceCandidate in iceCandidates) {
                mIceCandidateDelegate?.receiveIceCandidate(clientID, iceCandidate)
            }
        }
    }

    /**
     * 接收新的WebRTC通道信息
     * 清理旧连接并创建新的PeerConnection
     */
    fun receiveNewChannel(
        context: Context,
        channel: WebRtcModel.Channel
    ) {
        // Order matters: the old listener is destroyed, any pending creation job is cancelled and
        // the ICE list is cleared before the new job starts, so servers from the previous channel
        // are not mixed into the new list.
        Log.d(TAG, "开始接收新的WebRTC通道: channelArn=${channel.arn}, region=${channel.region}")
        // 清理旧的KVSListener资源
        mKVSListener?.destroy()
        mKVSListener = null
        Log.d(TAG, "已清理旧的KVSListener")

        // 取消之前的PeerConnection创建任务
        if (mKVSCreatJob != null) {
            mKVSCreatJob!!.cancel()
            Log.d(TAG, "已取消正在进行的PeerConnection创建任务")
        }

        // 清理ICE服务器列表
        mIceServerList.clear()
        Log.d(TAG, "已清理ICE服务器列表")

        // 创建新的PeerConnection任务
        mKVSCreatJob = createKVSAndRequestIceServers(context, channel)
        Log.d(TAG, "已创建新的PeerConnection任务和KVSListener")
    }

    /**
     * 发送Answer响应
     * 在收到Offer并创建Answer后调用
     *
     * @param responseType 响应状态，如接受、拒绝等
     * @param clientID 接收方客户端ID
     */
    suspend fun sendAnswer(
        responseType: CallingResponseType,
        clientID: String,
        peerConnection: PeerConnection
    ) {
        // Clears any earlier answer job before building a new answer.
        mAnswerJob?.cancel()
        mAnswerJob = null
        // 创建SDP Answer
        val answer = createSDPAnswer(peerConnection, responseType, clientID)
        // createSDPAnswer resumes only after the answer has been set as the local description, so
        // the SDP sent is the one the PeerConnection has applied.
        Log.d(TAG, "生成answer信息 answer.desc=${answer.description}")
        val newAnswer = appendResponseTypeToAnswer(responseType, answer)
        // 发送Answer消息
        withContext(Dispatchers.IO) {
            // The send runs on the IO dispatcher; when no KVSListener exists yet, nothing is sent
            // and no error is raised.
            mKVSListener?.sendAnswerMessage(newAnswer, clientID)
        }
    }

    /**
     * 发送ICE候选
     * 在本地ICE候选生成后调用
     *
     * @param iceCandidate ICE候选对象
     * @param clientID 接收方客户端ID
     */
    fun sendIceCandidate(iceCandidate: IceCandidate, clientID: String) {
        Log.d(TAG, "发送ice凭证 ${iceCandidate} clientID=$clientID")
        // Forwards a locally gathered candidate; this is a no-op until the creation job has built
        // mKVSListener.
        mKVSListener?.sendIceCandidateMessage(iceCandidate, clientID)
    }

    /**
     * 通话响应状态定义
     */
    enum class CallingResponseType {
        ACCEPT,     // 接受通话
        CANCEL,     // 取消通话
        BUSY,       // 通话忙
        TIMEOUT     // 通话超时
    }

    /**
     * 在SDP中添加响应类型标识
     */
    private fun appendResponseTypeToAnswer(
        responseType: CallingResponseType,
        sessionDescription: SessionDescription
    ): SessionDescription {
        Log.d(TAG, "开始添加响应类型到SDP应答中: responseType=$responseType")
        // Maps each response type to a one-digit code; e.g. BUSY produces
        // ANSWER_CUSTOM_RESPONSE_TAG followed by "2".
        val param = when (responseType) {
            CallingResponseType.ACCEPT -> "0"   // 接受呼叫
            CallingResponseType.CANCEL -> "1"   // 取消呼叫
            CallingResponseType.BUSY -> "2"     // 设备忙
            CallingResponseType.TIMEOUT -> "3"  // 呼叫超时
        }
        val responseParam = "${WebRtcModel.ANSWER_CUSTOM_RESPONSE_TAG}$param"
        Log.d(TAG, "生成的响应标签: $responseParam")
        // The description returned by WebRtcUtils.appKeyPairToSessionDescription, not the
        // original, is what sendAnswer transmits.
        return WebRtcUtils.appKeyPairToSessionDescription(sessionDescription, responseParam)
    }

    /**
     * 创建KVS连接
     * 包含获取ICE服务器配置和KVS连接建立
     */
    private fun createKVSAndRequestIceServers(context: Context, channel: WebRtcModel.Channel): RetryJob {
        Log.d(TAG, "开始创建PeerConnection任务: channelArn=${channel.arn}")
        // Inside the job, ICE servers are fetched first, so mIceServerList is filled before the
        // new listener can deliver an offer whose handler passes that list to the UI. Each step
        // rethrows its exception so that the RetryJob sees the failure.
        return RetryJob(RetryJob.RetryOptions(retryTime = 3, retryDuring = 20000L)) {
            try {
                createIceRequestJob(channel)
            } catch (e: Exception) {
                Log.e(TAG, "PeerConnection任务创建失败", e)
                throw e
            }
            
            // 创建KVSListener实例，启动WebRTC信令通信
            try {
                Log.d(TAG, "准备创建kvs连接")
                mKVSListener = KVSListener(
                    context = context,
                    channel = channel,
                    mListenerWebRtcDelegate
                )
                Log.d(TAG, "PeerConnection任务创建完成")
                // Once receiveNewChannel has stored it, mKVSCreatJob is this same job, so a
                // successful run cancels and clears itself.
                mKVSCreatJob?.cancel()
                mKVSCreatJob = null
            } catch (e: Exception) {
                Log.e(TAG, "PeerConnection任务创建失败", e)
                throw e
            }
        }
    }

    /**
     * 请求ICE服务器配置
     * 包括STUN和TURN服务器信息
     */
    private suspend fun createIceRequestJob(channel: WebRtcModel.Channel) {
        try {
            // The STUN URI depends on the region: a region containing "cn", e.g. "cn-north-1",
            // gives stun:stun.kinesisvideo.cn-north-1.amazonaws.com.cn:443, while "us-west-2"
            // gives stun:stun.kinesisvideo.us-west-2.amazonaws.com:443.
            Log.d(TAG, "开始创建ICE服务器配置: channelArn=${channel.arn}")
            // 配置基础STUN服务器（来自AWS默认配置）
            val uri = "stun:stun.kinesisvideo.${channel.region}.amazonaws.com" +
                if (channel.region.indexOf("cn") != -1) ".cn:443" else ":443"

            val ice = org.webrtc.PeerConnection.IceServer.builder(uri).createIceServer()
            mIceServerList.add(ice)
            Log.d(TAG, "已添加STUN服务器: ${ice.urls}")

            // 获取AWS KVS客户端进行请求
            val client = getAwsKinesisVideoSigningClient(channel, getCredentialsProvider(channel))
            // The signaling client is signed with the channel's own credentials and sends its
            // requests to the channel's HTTPS endpoint.
            Log.d(TAG, "AWS KVS客户端配置完成: region=${channel.region}, endpoint=${client.endpoint}")

            // 获取ICE服务器配置信息
            val result = withContext(Dispatchers.IO) {
                // getIceServerConfig is a blocking network call, so it is moved onto the IO
                // dispatcher.
                client.getIceServerConfig(
                    GetIceServerConfigRequest()
                        .withChannelARN(channel.arn)
                )
            }
            Log.d(TAG, "成功获取ICE服务器配置，服务器数量: ${result.iceServerList.size}")

            // 将AWS返回的ICE服务器配置转换为WebRTC格式
            mIceServerList.addAll(result.iceServerList.map {
                // Each returned entry becomes one WebRTC IceServer carrying all of its URIs
                // together with its username and password.
                val icesv = org.webrtc.PeerConnection.IceServer.builder(it.uris)
                    .setUsername(it.username)
                    .setPassword(it.password)
                    .createIceServer()
                Log.d(TAG, "添加ICE服务器: uri=${it.uris}, username=${it.username}")
                icesv
            })
            Log.d(TAG, "ICE服务器配置完成，总数: ${mIceServerList.size}")
        } catch (e: Exception) {
            Log.e(TAG, "获取ICE服务器配置失败", e)
            // Rethrown after logging so that createKVSAndRequestIceServers fails this attempt
            // instead of building a listener with an incomplete list.
            throw e
        }
    }

    /**
     * 从WebRTC通道信息创建AWS凭证提供者
     */
    private fun getCredentialsProvider(channel: WebRtcModel.Channel): AWSCredentials {
        return object : AWSSessionCredentials {
            /**
             * Values are read from the channel on every call; nothing is cached in this object.
             */
            override fun getAWSAccessKeyId(): String {
                Log.d(TAG, "需要获取accessKeyID key=${channel.credential.key}")
                return channel.credential.key
            }

            override fun getAWSSecretKey(): String {
                Log.d(TAG, "需要获取SecretKey")
                return channel.credential.secret
            }

            override fun getSessionToken(): String {
                return channel.credential.token
            }
        }
    }

    /**
     * 获取AWS Kinesis Video客户端
     */
    private fun getAwsKinesisVideoClient(
        channel: WebRtcModel.Channel,
        credentialsProvider: AWSCredentials
    ): AWSKinesisVideoClient {
        val client = AWSKinesisVideoClient(credentialsProvider)
        client.setRegion(Region.getRegion(channel.region))
        client.setSignerRegionOverride(channel.region)
        client.setServiceNameIntern("kinesisvideo")
        return client
    }

    /**
     * 获取带签名的AWS Kinesis Video客户端
     */
    private fun getAwsKinesisVideoSigningClient(
        channel: WebRtcModel.Channel,
        credentialsProvider: AWSCredentials
    ): AWSKinesisVideoSignalingClient {
        // The region, signer region override and service name "kinesisvideo" make requests signed
        // for that service in the channel's region. The endpoint is then overridden with the
        // channel's HTTPS endpoint, and the !! throws if the channel has none.
        val client = AWSKinesisVideoSignalingClient(credentialsProvider)
        client.setRegion(Region.getRegion(channel.region))
        client.setSignerRegionOverride(channel.region)
        client.setServiceNameIntern("kinesisvideo")
        client.endpoint = channel.getFirstEndpoint("HTTPS")!!.resourceEndpoint
        return client
    }

    /**
     * 创建SDP Answer
     * 使用协程实现异步创建
     */
    private suspend fun createSDPAnswer(
        peerConnection: PeerConnection,
        responseType: CallingResponseType,
        sinkClientID: String
    ): SessionDescription =
        suspendCoroutine { continuation ->
            Log.d(TAG, "开始创建SDP应答，客户端ID: $sinkClientID, 响应类型: $responseType")
            // 设置媒体约束
            val constraints = MediaConstraints()
            // Both constraints ask the answer to receive video and audio from the viewer.
            constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
            constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            Log.d(TAG, "SDP媒体约束配置完成: ${constraints.mandatory}")

            // 创建Answer
            peerConnection.createAnswer(
                object : SdpObserver {
                    // The success path is createAnswer, then onCreateSuccess, then
                    // setLocalDescription, then onSetSuccess, which resumes with the answer; each
                    // failure branch resumes with an exception instead, so the continuation is
                    // resumed once per path.
                    override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                        Log.d(TAG, "SDP应答创建成功: ${sessionDescription?.type}")
                        if (sessionDescription == null) {
                            Log.e(TAG, "创建的SessionDescription为空")
                            continuation.resumeWithException(IllegalStateException("sessionDescription为空"))
                            return
                        }

                        Log.d(TAG, "SDP内容: ${sessionDescription.description}")
                        // 设置本地描述
                        peerConnection.setLocalDescription(object : SdpObserver {
                            override fun onCreateSuccess(p0: SessionDescription?) {}

                            override fun onSetSuccess() {
                                Log.d(TAG, "本地SDP设置成功")
                                continuation.resume(sessionDescription)
                            }

                            override fun onCreateFailure(errorMessage: String?) {}

                            override fun onSetFailure(errorMessage: String?) {
                                Log.e(TAG, "设置本地SDP失败: $errorMessage")
                                continuation.resumeWithException(Exception("设置本地描述失败: $errorMessage"))
                            }
                        }, sessionDescription)
                    }

                    override fun onSetSuccess() {}

                    // A failure resumes with an exception, which propagates out of sendAnswer to
                    // its caller.
                    override fun onCreateFailure(errorMessage: String) {
                        Log.e(TAG, "创建SDP应答失败: $errorMessage")
                        continuation.resumeWithException(Exception("创建应答失败: $errorMessage"))
                    }

                    override fun onSetFailure(p0: String?) {}
                },
                constraints
            )
            // This logs right after the request is issued; the result arrives later through the
            // observer callbacks.
            Log.d(TAG, "已发起创建SDP应答请求")
        }

    /**
     * 接收客户端取消呼叫通知
     */
    fun receiveCancelCall(clientID: String) {
        // 只有当前连接的客户端才能取消呼叫
        if (clientID == onCalledClientID) {
            // Cancels from any client other than the current one are ignored.
            mIceCandidateDelegate?.receiveCancelCalling(clientID)
        }
    }

    /**
     * 请求WebRTC信令通道
     * 
     * @param context 上下文
     * @param deviceid 设备ID
     * @return Channel对象或null
     */
    suspend fun requestChannel(context: Context,deviceid:String): WebRtcModel.Channel? =
        withContext(Dispatchers.IO) {
            // Requests channels for this single device ID.
            val channelRequest = ChannelRequest(context, listOf(deviceid))
            val response = HttpClient.getInstance().execute(channelRequest)
            // A failed HTTP response yields null, which getChannelData counts as a failed attempt.
            if (!response.isSuccess) {
                Log.d(TAG, "请求webrtc通道失败response=$response")
                return@withContext null
            } else {
                Log.d(TAG, "请求webrtc通道成功response=$response")
                val channelResponse = response.getOrNull()
                // Only the first channel is used; an empty list or a missing body yields null.
                return@withContext if (channelResponse != null && channelResponse.channels.isNotEmpty()) {
                    channelResponse.channels[0]
                } else {
                    null
                }
            }
        }

    /**
     * 断开当前连接，清理状态
     */
    fun disconnect() {
        // Resets per-call state so the next offer is accepted. The listener, ICE list and UI
        // delegate are kept, so the device stays reachable on the same channel.
        onCalledClientID = null
        mKVSCreatJob?.cancel()
        mKVSCreatJob = null
        mIceCandidateDelegate = null
        // Assigns a fresh map rather than clearing the old one.
        receiveIceCandidateCaches = mutableMapOf()
    }

    /**
     * 销毁所有WebRTC相关资源
     */
    fun destroy() {
        // Full teardown: afterwards the device stays unreachable until receiveNewChannel runs
        // again, and both delegates must be set again.
        Log.d(TAG, "开始清理WebRTC资源")
        onCalledClientID = null
        mKVSListener?.destroy()
        mKVSListener = null
        Log.d(TAG, "KVSListener已清理")
        mKVSCreatJob?.cancel()
        mKVSCreatJob = null
        Log.d(TAG, "PeerConnection创建任务已取消")
        mIceServerList.clear()
        Log.d(TAG, "ICE服务器列表已清理")
        mIceCandidateDelegate = null
        mUIDelegate = null
        receiveIceCandidateCaches = mutableMapOf()
        Log.d(TAG, "所有WebRTC资源清理完成")
    }

    /**
     * WebRTC UI交互代理接口
     * 用于启动Master界面和处理UI交互
     */
    interface WebRtcMasterUIDelegate {
        /**
         * iceServerList is the object's own mIceServerList, passed without a snapshot being made
         * here; receiveNewChannel and destroy later clear that list.
         */
        fun launchMasterActivity(
            context: Context,
            name: String,
            clientID: String,
            offer: String,
            iceServerList: List<org.webrtc.PeerConnection.IceServer>
        )
    }
}
