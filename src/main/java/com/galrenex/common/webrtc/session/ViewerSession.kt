/*
 * Runs the calling side of a video call to a device. On construction it derives a client id, plays
 * a calling tone and asks the device for a signaling channel, then uses the returned temporary
 * credentials to look up that channel's viewer endpoints in Kinesis Video. Once signaling
 * connects, it builds a peer connection, replays cached ICE candidates and sends an offer. Peer
 * callbacks then move statusFlow through waiting, on-call, refused, hung-up or disconnected, and
 * each of these paths writes a call record and asks the delegate to destroy the session. finish()
 * cancels the four jobs, stops the tone and hides the floating window.
 */
package com.galrenex.common.webrtc.session

import android.content.Context
import android.util.Log

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.amazonaws.services.kinesisvideo.model.GetSignalingChannelEndpointRequest
import com.amazonaws.services.kinesisvideo.model.SingleMasterChannelEndpointConfiguration
import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui.widget.DraggableFloatingWindow
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.webrtc.CKPeerConnection
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.common.webrtc.CallingRecorder.RecordType
import com.galrenex.common.webrtc.WebRtcCompatibleListener.WebRtcMasterUIDelegate
import com.galrenex.common.webrtc.models.WebRtcModel.Channel
import com.galrenex.common.webrtc.models.WebRtcModel.Credential
import com.galrenex.common.webrtc.models.WebRtcModel.Endpoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.webrtc.MediaStream

/**
 * 主动方会话
 */
class ViewerSession(
    private val mContext: Context,
    val deviceID: String,
    private val mDeviceName: String?,
    private val mDelegate: WebRTCSession.SessionDelegate,
) : WebRTCSession(mContext, true), CKPeerConnection.PeerConnectionDelegate {

    /**
     * REQUEST_CHANNEL_BUSY and REQUEST_CHANNEL_FAIL are matched against the "error" field of the
     * device reply in requestChannelInfo.
     */
    companion object {
        const val REQUEST_CHANNEL_BUSY = 4100
        const val REQUEST_CHANNEL_FAIL = 4110
        const val TAG = "ViewerSession"
    }

    // 请求通道的必要信息
    private var mRequestChannelJob: Job? = null

    // 创建offer信息
    private var mSendOfferJob: Job? = null

    // 60s未接听
    private var mAcceptTimeoutJob: Job? = null

    // 接收answer信息
    private var mSetRemoteAnswerJob: Job? = null

    /**
     * Set only by onReceiveStream, so getRemoteStream returns null until the peer has delivered a
     * stream.
     */
    private var mRemoteStream: MediaStream? = null

    /**
     * Starts at INIT and is written both from callbacks and from Default-dispatcher coroutines; as
     * a StateFlow it does not re-emit a value equal to the current one.
     */
    private val _statusFlow = MutableStateFlow(ViewerSessionStatus.INIT)
    val statusFlow: StateFlow<ViewerSessionStatus> = _statusFlow.asStateFlow()

    /**
     * Captured when the session is constructed and passed unchanged as the start time into every
     * call record.
     */
    private val mStartTs: Long = System.currentTimeMillis()

    /**
     * Remembered so onReceiveAnswerMessage can switch an already shown floating window to the
     * on-call icon; it stays null until showMinimizeWindow has run.
     */
    private var mOnCallIconRes: Int? = null

    fun getRemoteStream() = mRemoteStream

    /**
     * 显示最小化窗口
     * @param onCallIconRes 通话中的图标 on_call
     * @param otherIconRes 其他状态的图标 off_call
     */
    fun showMinimizeWindow(
        onCallIconRes: Int,
        otherIconRes: Int,
        onClick: () -> Unit
    ) {
        // 通话中才显示 on_call 否则显示 off_call
        val icon =
            if (_statusFlow.value == ViewerSessionStatus.ON_CALL) onCallIconRes else otherIconRes
        // The icon is chosen from the status at this moment only; the later switch to the on-call
        // icon happens in onReceiveAnswerMessage.
        mOnCallIconRes = onCallIconRes
        try {
            // Hides any earlier window before building a new one, so repeated calls leave a single
            // visible window.
            floatingWindow?.hide()
            floatingWindow = DraggableFloatingWindow.Builder(mContext)
                .setIcon(icon)
                .setBackgroundColor(0xFF5C5C5C.toInt())
                .setOnClickListener {
                    Logger.d(TAG, "点击了按钮")
                    onClick.invoke()
                }
                .build()
            floatingWindow?.show()
        } catch (e: Exception) {
            // Build or show errors are only logged, so the caller gets no failure signal.
            Logger.e(TAG, "showMinimizeWindow failed: ${e.message}")
        }
    }

    /**
     * 关闭最小化窗口
     */
    fun dismissFloatingWindow() {
        floatingWindow?.hide()
        floatingWindow = null
    }

    /**
     * Cancelling mAcceptTimeoutJob here keeps the 60 s timer from later writing WAIT_TIMEOUT and a
     * second record after the session has ended.
     */
    override fun finish() {
        super.finish()
        Log.d(TAG, "结束了会话")
        SystemSettingManager.stopMusicPlay()
        mRequestChannelJob?.cancel()
        mRequestChannelJob = null
        mSendOfferJob?.cancel()
        mSendOfferJob = null
        mAcceptTimeoutJob?.cancel()
        mAcceptTimeoutJob = null
        mSetRemoteAnswerJob?.cancel()
        mSetRemoteAnswerJob = null
        dismissFloatingWindow()
    }

    /**
     * The peer connection must exist before the offer, because the coroutine dereferences
     * mPeerConnection with !!; mClientID was set in startSession and the !! throws if it was not.
     */
    override fun onConnected() {
        super.onConnected()
        Log.d(TAG, "kvs链接成功")
        createPeerConnection()
        mSendOfferJob = CoroutineScope(Dispatchers.Default).launch {
            // The offer is created on the Default dispatcher and sent over the signaling listener
            // on IO, addressed with this session's client id.
            val sessionDescription = mPeerConnection!!.createOffer()
            withContext(Dispatchers.IO) {
                Log.d(TAG, "发送了offer")
                mKVSListener?.sendOfferMessage(sessionDescription, mClientID!!)
            }
        }
    }

    /**
     * 结束会话
     */
    fun finishSession() {
        Logger.d(TAG, "结束会话")
        // Only ON_CALL is recorded as a success with the measured duration; every other status is
        // recorded as the caller cancelling the call.
        if (_statusFlow.value == ViewerSessionStatus.ON_CALL) {
            // 通话成功
            CallingRecorder.addRecord(
                RecordType.CallingSuccess(telephonometryTime.value, deviceID, mStartTs),
                mContext
            )
        } else {
            CallingRecorder.addRecord(
                RecordType.CallingFail(
                    CallingRecorder.FailReason.CallingRefuseSelf,
                    deviceID,
                    mStartTs
                ),
                mContext
            )
        }
        // Tells the peer over the data channel before the session is destroyed; nothing is sent
        // when no peer connection exists yet.
        mPeerConnection?.sendDataToChannel("CancelCall")
        mDelegate.destroySession()
    }

    /**
     * Called from init. Without user info it returns before the client id is set, so no tone plays
     * and no channel is requested.
     */
    private fun startSession() {
        Log.d(TAG, "开始会话")
        val userInfo = UserRepository.getInstance(mContext).getUserInfo()
        if (userInfo == null) {
            Logger.d(TAG, "缺少用户信息")
            return
        }
        // 初始化client id
        mClientID = HashUtils.md5(StaticDataManager.getUniqueId() + "_" + userInfo.apikey, false)
        startCallingVoice()
        // The request runs off the main thread because it involves a device request and a blocking
        // AWS call.
        mRequestChannelJob = CoroutineScope(Dispatchers.Default).launch {
            // 向设备请求通道信息
            val channel: Channel? = requestChannelInfo(mClientID!!)
            Logger.d(TAG, "收到正确的信息，能获得channel信息: $channel")
            // On null, requestChannelInfo has already set the status, written the record and
            // destroyed the session; only the tone is left to stop here.
            if (channel == null) {
                Log.d(TAG, "未能获取到channel")
                // 获取失败，停止呼叫音
                SystemSettingManager.stopMusicPlay()
                return@launch
            } else {
                setChannelInfo(channel)
            }
        }
    }

    /**
     * ICE candidates that arrived before this peer connection existed are held in
     * receiveIceCandidateCaches and replayed once the delegates are set; PREPARED is published
     * only after that.
     */
    private fun createPeerConnection() {
        Log.d(TAG, "准备创建CKPeerConnection")
        val uiDelegate = createUIDelegate()
        mPeerConnection = CKPeerConnection(
            mContext,
            uiDelegate,
            null,
            mIceServerList,
            mClientID!!,
            deviceID,
            mDeviceName
        )
        mPeerConnection!!.setSocketDelegate(mKVSListener!!)
        mPeerConnection!!.setCallingDelegate(this)
        Log.d(TAG, "准备添加已存在的iceServer number=${receiveIceCandidateCaches.size}")
        // 添加已缓存的IceCandidate
        if (receiveIceCandidateCaches.isNotEmpty()) {
            receiveIceCandidateCaches.forEach {
                mPeerConnection!!.addIceCandidate(it)
            }
        }
        _statusFlow.value = ViewerSessionStatus.PREPARED
    }

    /**
     * The only UI callback used: launchCompatibleMasterActivity marks the link as up, sets
     * WAIT_ACCEPT and starts a 60 * 1000 = 60000 ms timer. onReceiveAnswerMessage and
     * onReceiveCancelMessage cancel it; if neither does, the timer sets WAIT_TIMEOUT, records a
     * not-accepted failure and destroys the session.
     */
    private fun createUIDelegate(): WebRtcMasterUIDelegate {
        return object : WebRtcMasterUIDelegate {
            override fun launchCompatibleMasterActivity(
                context: Context,
                name: String,
                clientID: String,
                deviceID: String?
            ) {
                Log.d(TAG, "连接建立成功")
                _statusFlow.value = ViewerSessionStatus.WAIT_ACCEPT
                mAcceptTimeoutJob = CoroutineScope(Dispatchers.Default).launch {
                    delay(60 * 1000L)
                    Log.d(TAG, "60s超时到时间了")
                    _statusFlow.value = ViewerSessionStatus.WAIT_TIMEOUT
                    // deviceID here is the callback's nullable parameter, which shadows the
                    // session property of the same name.
                    CallingRecorder.addRecord(
                        RecordType.CallingFail(
                            CallingRecorder.FailReason.ConnectingTimeoutOrNotAccept,
                            deviceID,
                            mStartTs
                        ),
                        mContext
                    )
                    mDelegate.destroySession()
                }
            }
        }
    }

    /**
     * Needed for the unchecked casts of the nested reply maps below.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun requestChannelInfo(clientID: String): Channel? {
        Log.d(TAG, "请求通道信息")
        val params: Map<String, Any>
        // The request asks the device for a channel for this client id with trickleIce enabled, so
        // candidates are exchanged one by one rather than inside the offer.
        params = mapOf(
            "NO_SAVE_DB" to true,
            "COLINK_PASS" to true,
            "videoReq" to mapOf(
                "from" to "device",
                "deviceName" to DeviceInfoRepository.getNsPanelProName(""),
                "clientId" to clientID,
                "trickleIce" to true,
            )
        )
        // 命令请求
        val result: Map<String, Any?> =
            OperatorUtil.sendRequestToDevice(mContext, deviceID, params)
        // "error" is compared with Any equality, so only an Int 4100 counts as busy; a Long value,
        // or a missing key (null != 0), falls into the generic failure branch. Busy records
        // CallingBusy, while 4110 and every other nonzero value record ConnectingFail with status
        // FAILED.
        if (result["error"] == REQUEST_CHANNEL_BUSY) {
            // 对方正忙
            Logger.d(TAG, "对方正忙")
            // 提示失败
            _statusFlow.value = ViewerSessionStatus.BUSY
            CallingRecorder.addRecord(
                RecordType.ConnectFail(
                    CallingRecorder.FailReason.CallingBusy,
                    deviceID,
                    mStartTs
                ),
                mContext
            )
            mDelegate.destroySession()
            return null
        } else if (result["error"] == REQUEST_CHANNEL_FAIL) {
            // 对方请求channel失败
            Logger.d(TAG, "对方获取channel失败")
            // 提示失败
            _statusFlow.value = ViewerSessionStatus.FAILED
            recordFailRecord()
            mDelegate.destroySession()
            return null
        } else if (result["error"] != 0) {
            // 请求失败
            Logger.d(TAG, "请求channel信息失败")
            // 提示失败
            _statusFlow.value = ViewerSessionStatus.FAILED
            recordFailRecord()
            mDelegate.destroySession()
            return null
        } else {
            // These casts are unguarded: a missing key or a differently typed value, for example
            // an expire that is not a Long, throws inside the request coroutine.
            val config = result["config"] as Map<String, Any?>
            val arn = config["arn"] as String
            val region = config["region"] as String
            val credentialMap = config["credential"] as Map<String, Any?>
            val key = credentialMap["key"] as String
            val secret = credentialMap["secret"] as String
            val token = credentialMap["token"] as String
            val expire = credentialMap["expire"] as Long
            val credential = Credential(key, secret, token, expire)
            // Blocking network call; an empty result is the only failure signal from
            // getEndpointList.
            val endpointList: List<Endpoint> = getEndpointList(region, credential, arn)
            if (endpointList.isEmpty()) {
                // 连接信息获取失败了
                Logger.d(TAG, "请求endpoint list信息失败")
                // 提示失败
                _statusFlow.value = ViewerSessionStatus.FAILED
                recordFailRecord()
                mDelegate.destroySession()
                return null
            } else {
                return Channel(deviceID, arn, region, endpointList, credential, null)
            }
        }
    }

    /**
     * 失败的记录
     */
    private fun recordFailRecord() {
        CallingRecorder.addRecord(
            RecordType.ConnectFail(
                CallingRecorder.FailReason.ConnectingFail,
                deviceID,
                mStartTs
            ),
            mContext
        )
    }

    /**
     * Asks Kinesis Video for the single-master signaling endpoints in the VIEWER role over WSS and
     * HTTPS, mapping each to Endpoint(protocol, url). Any exception is turned into an empty list.
     */
    private fun getEndpointList(
        region: String,
        credential: Credential,
        arn: String
    ): List<Endpoint> {
        Log.d(TAG, "获取endpoint List信息")
        val awsCredentialsProvider = getCredentialsProvider(credential)
        val awsKinesisVideoClient: AWSKinesisVideoClient =
            getAwsKinesisVideoClient(region, awsCredentialsProvider)
        try {
            val endpointList = awsKinesisVideoClient.getSignalingChannelEndpoint(
                GetSignalingChannelEndpointRequest()
                    .withChannelARN(arn)
                    .withSingleMasterChannelEndpointConfiguration(
                        SingleMasterChannelEndpointConfiguration()
                            .withProtocols(listOf("WSS", "HTTPS"))
                            .withRole(ChannelRole.VIEWER)
                    )
            ).resourceEndpointList
            return endpointList.map { Endpoint(it.protocol, it.resourceEndpoint) }
        } catch (e: Exception) {
            return emptyList()
        }
    }

    private fun getAwsKinesisVideoClient(
        region: String,
        credentialsProvider: AWSCredentials
    ): AWSKinesisVideoClient {
        Log.d(
            TAG,
            "getAwsKinesisVideoClient 被调用, region=" + region + ", provider=" + credentialsProvider
        )
        // The region is set on the client and as the signer override, and the service name is set
        // explicitly, so requests are signed for the channel's own region.
        val awsKinesisVideoClient = AWSKinesisVideoClient(credentialsProvider)
        awsKinesisVideoClient.setRegion(Region.getRegion(region))
        awsKinesisVideoClient.setSignerRegionOverride(region)
        awsKinesisVideoClient.setServiceNameIntern("kinesisvideo")
        return awsKinesisVideoClient
    }


    /**
     * Uses index 1 of fileNameList, which throws if the configured list has fewer than two
     * entries.
     */
    private fun startCallingVoice() {
        // 使用呼叫音配置中的第二个文件
        SystemSettingManager.startMusicPlay(
            mContext,
            MusicConstants.callMusicConfig.type,
            MusicConstants.callMusicConfig.fileNameList[1],
            true,
            SystemSettingManager.musicVolume
        )
    }

    /**
     * mSetRemoteAnswerJob serves as a guard: while one answer is being applied, any further answer
     * is ignored. It is cleared when that work ends, so a later answer would be applied again. A
     * failure in setRemoteAnswer is only logged.
     */
    override fun receiveAnswer(context: Context, clientID: String?, answer: String) {
        super.receiveAnswer(context, clientID, answer)
        Log.d(TAG, "收到Answer")
        if (mSetRemoteAnswerJob != null) {
            Logger.d(TAG, "已经收到answer了，不用管这个answer了")
            return
        }
        _statusFlow.value = ViewerSessionStatus.CONNECTING
        mSetRemoteAnswerJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                mPeerConnection?.setRemoteAnswer(answer)
            } catch (e: Exception) {
                Logger.d(TAG, "set fail")
            }
            mSetRemoteAnswerJob?.cancel()
            mSetRemoteAnswerJob = null
        }
    }

    /**
     * Records a success with duration if the call was ON_CALL, or a refusal if it was WAIT_ACCEPT;
     * other states add no record here before DISCONNECT and destroy.
     */
    override fun onReceiveConnectionDisconnected() {
        Log.d(TAG, "webrtc连接断开了")
        if (_statusFlow.value == ViewerSessionStatus.ON_CALL) {
            CallingRecorder.addRecord(
                RecordType.CallingSuccess(telephonometryTime.value, deviceID, mStartTs),
                mContext
            )
        } else if (_statusFlow.value == ViewerSessionStatus.WAIT_ACCEPT) {
            CallingRecorder.addRecord(
                RecordType.CallingFail(CallingRecorder.FailReason.CallingRefuse, deviceID, mStartTs),
                mContext
            )
        }
        _statusFlow.value = ViewerSessionStatus.DISCONNECT
        mDelegate.destroySession()
    }

    /**
     * The timer is cancelled first so it cannot fire after this. A cancel while WAIT_ACCEPT means
     * REFUSE; after ON_CALL it records a success; any other state records a not-accepted failure;
     * both of the last two end in HANG_UP.
     */
    override fun onReceiveCancelMessage() {
        Log.d(TAG, "收到了对端发送的cancel消息")
        mAcceptTimeoutJob?.cancel()
        mAcceptTimeoutJob = null
        if (_statusFlow.value == ViewerSessionStatus.WAIT_ACCEPT) {
            _statusFlow.value = ViewerSessionStatus.REFUSE
            CallingRecorder.addRecord(
                RecordType.CallingFail(CallingRecorder.FailReason.CallingRefuse, deviceID, mStartTs),
                mContext
            )
        } else {
            if (_statusFlow.value == ViewerSessionStatus.ON_CALL) {
                CallingRecorder.addRecord(
                    RecordType.CallingSuccess(telephonometryTime.value, deviceID, mStartTs),
                    mContext
                )
            } else {
                CallingRecorder.addRecord(
                    RecordType.CallingFail(
                        CallingRecorder.FailReason.ConnectingTimeoutOrNotAccept,
                        deviceID,
                        mStartTs
                    ),
                    mContext
                )
            }
            _statusFlow.value = ViewerSessionStatus.HANG_UP
        }
        mDelegate.destroySession()
    }

    /**
     * The peer accepted: stops the tone, cancels the timer, enables local audio on the main
     * thread, publishes ON_CALL and swaps the window icon. startTelephonometry is called last,
     * after the status is already ON_CALL.
     */
    override fun onReceiveAnswerMessage() {
        Log.d(TAG, "收到了对端发送的answer消息")
        SystemSettingManager.stopMusicPlay()
        mAcceptTimeoutJob?.cancel()
        mAcceptTimeoutJob = null
        // 在主线程开启本地音频
        CoroutineScope(Dispatchers.Main).launch {
            mPeerConnection?.setLocalAudio(true)
        }
        _statusFlow.value = ViewerSessionStatus.ON_CALL
        // A local copy, so the null check and setIcon act on the same window even if
        // floatingWindow is replaced meanwhile.
        val window = floatingWindow
        if (mOnCallIconRes != null && window != null) {
            window.setIcon(mOnCallIconRes!!)
        }
        startTelephonometry()
    }

    /**
     * Stores the stream for getRemoteStream; it is not attached to any view here.
     */
    override fun onReceiveStream(mediaStream: MediaStream) {
        Log.d(TAG, "获取到了视频流信息")
        mRemoteStream = mediaStream
    }

    /**
     * Only INIT and PREPARED are not end states or call phases; BUSY, FAILED, WAIT_TIMEOUT,
     * REFUSE, DISCONNECT and HANG_UP are each set just before the session is destroyed.
     */
    enum class ViewerSessionStatus {
        INIT,           // 初始阶段
        PREPARED,       // 准备阶段
        CONNECTING,     // 连接中
        BUSY,           // 对方忙碌
        FAILED,         // 请求链接失败
        WAIT_ACCEPT,    // 等待对方接听
        WAIT_TIMEOUT,   // 等待超时
        REFUSE,         // 拒绝呼叫
        ON_CALL,        // 通话中
        DISCONNECT,     // 断开链接
        HANG_UP,        // 挂断
    }

    /**
     * This block sits below every property initializer, so _statusFlow, mStartTs and the job
     * fields already exist when startSession runs.
     */
    init {
        // 启动会话
        startSession()
    }
}
