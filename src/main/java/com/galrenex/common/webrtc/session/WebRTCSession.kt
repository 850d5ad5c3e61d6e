/*
 * Runs one WebRTC call session against a Kinesis Video signaling channel: it collects the ICE
 * servers a peer connection needs and relays signaling events through a KVSListener that calls
 * back into this class as its delegate. setChannelInfo tears down the previous listener and ICE
 * list, wraps initICEServiceList in a RetryJob, and opens a new KVSListener. initICEServiceList
 * first adds one STUN server, then the TURN servers returned by GetIceServerConfig, into the
 * shared mIceServerList. Candidates that arrive while mPeerConnection is null are kept in
 * receiveIceCandidateCaches. finish releases the job, listener, connection, lists and call timer.
 */
package com.galrenex.common.webrtc.session

import android.content.Context
import android.util.Log
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideosignaling.AWSKinesisVideoSignalingClient
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigRequest
import com.amazonaws.services.kinesisvideosignaling.model.GetIceServerConfigResult
import com.galrenex.common.log.Logger
import com.galrenex.common.ui.widget.DraggableFloatingWindow
import com.galrenex.common.webrtc.CKPeerConnection
import com.galrenex.common.webrtc.master.KVSListener
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.utils.RetryJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

/**
 * isViewer and mClientID are not interpreted here; they are passed unchanged to each new
 * KVSListener.
 */
open class WebRTCSession(private val mContext: Context, private val isViewer: Boolean = false) : KVSListener.KVSListenerDelegate {

    companion object {
        const val TAG = "WebRTCSession"
    }

    protected var floatingWindow: DraggableFloatingWindow? = null

    protected var mKVSListener: KVSListener? = null
    protected var mPeerConnection: CKPeerConnection? = null
    protected var mClientID: String? = null

    /**
     * Filled in a fixed order by initICEServiceList, with the STUN entry first and the TURN
     * entries after it; emptied by setChannelInfo and by finish.
     */
    protected val mIceServerList = mutableListOf<PeerConnection.IceServer>()
    /**
     * Holds remote candidates in arrival order while there is no peer connection to give them to;
     * finish empties it.
     */
    protected var receiveIceCandidateCaches = mutableListOf<IceCandidate>()

    private var mRequestICEJob: RetryJob? = null

    /**
     * Call duration in whole seconds, written only by the coroutine in startTelephonometry.
     */
    private val _telephonometryTime = MutableStateFlow(0L)

    // webrtc 协程
    private var mTelephonometryJob: Job? = null

    val telephonometryTime: StateFlow<Long> = _telephonometryTime.asStateFlow()

    /**
     * 收到远程 master 后的
     */
    fun setChannelInfo(channel: WebRtcModel.Channel) {
        // 1.清理旧的KVSListener
        mKVSListener?.destroy()
        // Set to null before the new listener is built, so a constructor failure below leaves null
        // rather than the destroyed listener.
        mKVSListener = null
        Log.d(TAG, "receiveMasterChannel: 已清理旧的KVSListener")

        // 2.清理ICE服务器列表
        mIceServerList.clear()
        // Cleared so that servers from the previous channel and region are not mixed with those of
        // the new channel.
        Log.d(TAG, "receiveMasterChannel: 已清理ICE服务器列表")

        // 3.取消正在进行的PeerConnection创建任务
        Log.d(TAG, "receiveMasterChannel: 已取消正在进行的PeerConnection创建任务")
        // The old request is cancelled before being replaced, so a request for the previous
        // channel does not keep writing into mIceServerList.
        mRequestICEJob?.cancel()
        mRequestICEJob = RetryJob(RetryJob.RetryOptions(1, 0)) { initICEServiceList(channel) }
        Log.d(TAG, "创建请求ice服务器列表的请求任务")

        // 5.创建新的KVSListener
        try {
            // A constructor exception is only logged, which leaves the session without a listener
            // until the next setChannelInfo call.
            mKVSListener = KVSListener(mContext, channel, this, isViewer, mClientID)
        } catch (e: Exception) {
            Logger.e(TAG, "kvs连接失败 : $e")
        }
    }

    /**
     * Reads as true while there is no peer connection, and a value set at that time is dropped.
     */
    var localMic: Boolean
        get() = mPeerConnection?.getLocalAudio() ?: true
        set(isOpen) {
            mPeerConnection?.setLocalAudio(isOpen)
        }

    fun setRemoteVolume(volume: Double) {
        mPeerConnection?.setRemoteVolume(volume)
    }

    /**
     * 获取 EglBase
     */
    fun getEglBase(): EglBase {
        Log.d(TAG, "getEglBase 被调用，mPeerConnection=${mPeerConnection}")
        // Throws NullPointerException if called before mPeerConnection is assigned or after finish
        // has set it to null.
        return mPeerConnection!!.getEglBase()
    }

    open fun finish() {
        mRequestICEJob?.cancel()
        mKVSListener?.destroy()
        mPeerConnection?.destroy()
        // 清空引用
        mPeerConnection = null
        mIceServerList.clear()
        receiveIceCandidateCaches.clear()

        // Cancelling stops the counting, but telephonometryTime keeps its last value until
        // startTelephonometry resets it to 0.
        mTelephonometryJob?.cancel()
        mTelephonometryJob = null
    }

    protected fun startTelephonometry() {
        // The coroutine runs in a new scope on the Default dispatcher that is tied to no
        // lifecycle, so in this class only finish cancels it.
        mTelephonometryJob = CoroutineScope(Dispatchers.Default).launch {
            _telephonometryTime.value = 0 // 初始化为0
            while (true) {
                delay(1000) // 每秒增加一次
                // Adds one per delay, so about 65 seconds into a call the value reads 65.
                _telephonometryTime.value++
            }
        }
    }

    /**
     * 创建请求ICE服务列表的任务
     */
    private suspend fun initICEServiceList(channel: WebRtcModel.Channel) {
        Log.d(TAG, "createIceRequestJob 被调用, channel=${channel}")

        // 添加STUN服务器
        var uri = String.format("stun:stun.kinesisvideo.%s.amazonaws.com%s:443", channel.region, if (channel.region.indexOf("cn") != -1) ".cn" else "")
        // For region "cn-north-1" the contains check finds "cn" and the URI becomes
        // stun:stun.kinesisvideo.cn-north-1.amazonaws.com.cn:443; for "us-west-2" there is no
        // ".cn" suffix. The check matches "cn" anywhere in the region string.
        var iceServer = PeerConnection.IceServer.builder(uri).createIceServer()
        mIceServerList.add(iceServer)
        Log.d(TAG, "createIceRequestJob: 已添加STUN服务器: ${iceServer.urls}, 当前ICE服务器数量=${mIceServerList.size}")

        // 配置AWS客户端
        val credentialsProvider = getCredentialsProvider(channel)
        // This step sits before the try block, so a missing HTTPS endpoint raises an exception out
        // of this function rather than being caught below.
        val awsKinesisVideoSigningClient = getAwsKinesisVideoSigningClient(channel, credentialsProvider)

        Log.d(TAG, "createIceRequestJob: AWS KVS客户端配置完成: region=${channel.region}, endpoint=${awsKinesisVideoSigningClient.endpoint}")

        try {
            // 获取ICE服务器配置
            val request = GetIceServerConfigRequest().withChannelARN(
                channel.arn
            )

            Log.d(TAG, "createIceRequestJob: 开始获取ICE服务器配置, channelArn=${channel.arn}")
            // The SDK call blocks, so it runs on the IO dispatcher while the caller suspends.
            val iceServers: GetIceServerConfigResult = withContext(Dispatchers.IO) {
                awsKinesisVideoSigningClient.getIceServerConfig(request)
            }
            Log.d(TAG, "createIceRequestJob: 成功获取ICE服务器配置，服务器数量: ${iceServers.iceServerList.size}, iceServers=${iceServers}")

            // 转换为WebRTC ICE服务器并添加到列表
            val turnServers: List<PeerConnection.IceServer> = iceServers.iceServerList.map { server ->
                PeerConnection.IceServer.builder(server.uris)
                    .setUsername(server.username)
                    .setPassword(server.password)
                    .createIceServer().also {
                        Log.d(TAG, "createIceRequestJob: 添加ICE服务器: uri=" + server.uris + ", username=" + server.username + ", 添加后ICE服务器数量=" + (mIceServerList.size + 1))
                    }
            }

            // 将转换后的服务器添加到现有列表中
            mIceServerList.addAll(turnServers)

            // 取消重试任务
            mRequestICEJob?.cancel()
            // The reference is cleared only on success; after a failure it stays set, so a later
            // setChannelInfo or finish can still cancel it.
            mRequestICEJob = null

            Log.d(TAG, "createIceRequestJob: ICE服务器配置完成，总数: ${mIceServerList.size}")

        } catch (exception: Exception) {
            // The exception does not propagate, so the function returns normally with only the
            // STUN entry added above.
            Log.e(TAG, "createIceRequestJob: 获取ICE服务器配置失败", exception)
        }
    }

    /**
     * Every getter reads from credential at the moment it is called, so changes to that object are
     * picked up by later signing.
     */
    protected fun getCredentialsProvider(credential: WebRtcModel.Credential): AWSCredentials {
        Log.d(TAG, "getCredentialsProvider 被调用, credential=${credential}")
        return object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String? {
                Log.d(TAG, "getCredentialsProvider: 获取accessKeyID, key=${credential.key}")
                return credential.key
            }

            override fun getAWSSecretKey(): String? {
                Log.d(TAG, "getCredentialsProvider: 获取SecretKey")
                return credential.secret
            }

            override fun getSessionToken(): String? {
                Log.d(TAG, "getCredentialsProvider: 获取SessionToken")
                return credential.token
            }
        }
    }

    /**
     * Works like the overload above, but reads channel.credential on each call.
     */
    private fun getCredentialsProvider(channel: WebRtcModel.Channel): AWSCredentials {
        Log.d(TAG, "getCredentialsProvider 被调用, channel=${channel}")
        return object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String? {
                Log.d(TAG, "getCredentialsProvider: 获取accessKeyID, key=${channel.credential.key}")
                return channel.credential.key
            }

            override fun getAWSSecretKey(): String? {
                Log.d(TAG, "getCredentialsProvider: 获取SecretKey")
                return channel.credential.secret
            }

            override fun getSessionToken(): String? {
                Log.d(TAG, "getCredentialsProvider: 获取SessionToken")
                return channel.credential.token
            }
        }
    }

    private fun getAwsKinesisVideoSigningClient(channel: WebRtcModel.Channel, provider: AWSCredentials): AWSKinesisVideoSignalingClient {
        Log.d(TAG, "getAwsKinesisVideoSigningClient 被调用, channel=${channel}, provider=${provider}")
        val awsKinesisVideoSigningClient = AWSKinesisVideoSignalingClient(provider)
        // set region info
        awsKinesisVideoSigningClient.setRegion(Region.getRegion(channel.region))
        // The signer is given the same region string as the client, so requests are signed for the
        // channel's region.
        awsKinesisVideoSigningClient.setSignerRegionOverride(channel.region)
        // set endpoint info
        awsKinesisVideoSigningClient.setServiceNameIntern("kinesisvideo")
        // Throws NullPointerException if the channel has no HTTPS endpoint; that endpoint is the
        // host that receives GetIceServerConfig.
        val endpoint = channel.getFirstEndpoint("HTTPS")!!
        awsKinesisVideoSigningClient.setEndpoint(endpoint.resourceEndpoint)
        return awsKinesisVideoSigningClient
    }


    override fun onConnected() {
        Logger.d(TAG, "connect kvs success")
    }

    /**
     * Only logs here; this method and receiveAnswer are open overrides that do nothing else with
     * the SDP.
     */
    override fun receiveOffer(context: Context, clientID: String, offer: String) {
        Logger.d(TAG, "receiveOffer: 收到呼叫请求, clientID=$clientID, offer=\n${offer}")

    }

    override fun receiveAnswer(context: Context, clientID: String?, answer: String) {
        Logger.d(TAG, "receiveAnswer: 收到呼叫响应, clientID=$clientID, answer=\n${answer}")

    }

    /**
     * A candidate goes straight to the connection when one exists; otherwise it joins the cache in
     * arrival order.
     */
    override fun receiveIceCandidate(clientID: String?, iceCandidate: IceCandidate) {
        if (mPeerConnection != null) {
            mPeerConnection!!.addIceCandidate(iceCandidate)
        } else {
            receiveIceCandidateCaches.add(iceCandidate)
        }
    }

    interface SessionDelegate {
        fun destroySession()
    }
}
