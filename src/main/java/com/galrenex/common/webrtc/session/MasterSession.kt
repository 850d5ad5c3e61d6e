/*
 * Runs the answering side of a WebRTC call. It waits for a remote offer, builds a peer connection
 * and sends back an answer, then rings and opens the call screen once the connection reports it is
 * ready. statusFlow moves from INIT to WAIT_ANSWER when the UI delegate fires, then to ON_CALL on
 * acceptSession, and ends in DISCONNECT or HANG_UP from peer callbacks. A 20-second timer started
 * at construction destroys the session unless the call screen opens first. Each way of ending
 * writes a call record and asks the delegate to destroy the session, and finish must run during
 * cleanup to stop ringing, timers and the floating window.
 */
package com.galrenex.common.webrtc.session

import android.content.Context
import android.graphics.Color
import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.common.ui.widget.DraggableFloatingWindow
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.webrtc.CKPeerConnection
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.common.webrtc.WebRtcCompatibleListener
import com.galrenex.common.webrtc.models.WebRtcModel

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

class MasterSession(
    private val mContext: Context,
    clientID: String,
    private val mFrom: String,
    private val mDeviceID: String = "",
    private val mDeviceName: String = "",
    private val mDelegate: WebRTCSession.SessionDelegate
) : WebRTCSession(mContext), CKPeerConnection.PeerConnectionDelegate {


    companion object {
        const val TAG = "MasterSession"
        /**
         * Text sent over the data channel by both rejectSession and finishSession to tell the peer
         * this side ended the call.
         */
        const val CANCEL_CALL = "CancelCall"

        // 不点击接听，超时后自动销毁会话
        const val CALLING_TIMEOUT = 20000L
    }

    /**
     * INIT 初始化
     * WAIT_ANSWER 页面已拉起，等待用户接听
     * ON_CALL 已经接听
     * DISCONNECT webrtc连接断开
     * HANG_UP 收到了对端发送的cancel消息
     */
    enum class MasterSessionStatus {
        INIT, WAIT_ANSWER, ON_CALL, DISCONNECT, HANG_UP
    }

    /**
     * Only this class writes the status, and observers read it through the read-only statusFlow.
     */
    private val _statusFlow = MutableStateFlow(MasterSessionStatus.INIT)
    val statusFlow: StateFlow<MasterSessionStatus> = _statusFlow.asStateFlow()
    /**
     * Set at construction and reset on accept, so unanswered records carry the session's creation
     * time and answered records carry the moment of answering.
     */
    private var mStartTs = System.currentTimeMillis()

    private var mTimeoutJob: Job? = null
    private var mRequestChannelJob: Job? = null


    init {
        Log.d(TAG, "开始初始化会话")
        mClientID = clientID

        // 开始计时超时销毁
        mTimeoutJob = CoroutineScope(Dispatchers.Default).launch {
            // CALLING_TIMEOUT is 20000 ms. If neither the UI launch callback nor finish cancels
            // this job, destroySession is called from a Default dispatcher thread.
            delay(CALLING_TIMEOUT)
            mDelegate.destroySession()
        }
    }

    /**
     * 用户接听了会话
     * - 停止响铃
     * - 通知CKPeerConnection接听
     */
    fun acceptSession() {
        Log.d(TAG, "用户接听了会话")
        // Status is set before the peer connection accepts, so a disconnect or cancel that arrives
        // during accept is recorded as a successful call.
        _statusFlow.value = MasterSessionStatus.ON_CALL
        startTelephonometry()
        mStartTs = System.currentTimeMillis()
        // 停止响铃
        SystemSettingManager.stopMusicPlay()
        // 触发接听流程
        mPeerConnection?.accept()
    }

    /**
     * 用户拒绝了请求
     * - 记录未接听，通知对端取消，然后通知上层销毁会话
     */
    fun rejectSession() {
        Log.d(
            TAG,
            "用户拒绝了会话， 通话状态 ${_statusFlow.value}"
        )
        // The not-accepted record is written at once, before the cancel message is sent, whatever
        // the current status is.
        CallingRecorder.addRecord(
            CallingRecorder.RecordType.NotAccept(mFrom, mDeviceID, mStartTs), mContext
        )
        // 通知对端我们这边拒绝了会话
        mPeerConnection?.sendDataToChannel(
            CANCEL_CALL
        )
        // 关闭页面
        mDelegate.destroySession()
    }

    /**
     * 用户结束了会话
     * - 这里面会先通知上层关闭掉当前page
     */
    fun finishSession() {
        Log.d(
            TAG,
            "用户结束了会话, 通话状态 ${_statusFlow.value}"
        )
        // Only an answered call produces a success record here; ending from INIT or WAIT_ANSWER
        // writes none in this method.
        if (_statusFlow.value == MasterSessionStatus.ON_CALL) {
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.CallingSuccess(
                    telephonometryTime.value,
                    mDeviceID,
                    mStartTs
                ), mContext
            )
        }
        // 通知对端我们这边结束了会话
        mPeerConnection?.sendDataToChannel(
            CANCEL_CALL
        )
        // 关闭页面
        mDelegate.destroySession()
    }

    /**
     * 用于呼叫页migrate，将callActivity转换为一个浮窗
     */
    fun showMinimizeWindow(
        onCallIconRes: Int, otherIconRes: Int, onClick: (() -> Unit)
    ) {
        // The icon is chosen from the status at the time of this call and does not follow later
        // status changes.
        val resourceID =
            if (_statusFlow.value == MasterSessionStatus.ON_CALL) onCallIconRes else otherIconRes
        try {
            // Any existing window is hidden before it is replaced, so repeated calls do not leave
            // an earlier window on screen.
            floatingWindow?.hide()
            floatingWindow =
                DraggableFloatingWindow.Builder(mContext).setIcon(resourceID).setBackgroundColor(
                    Color.parseColor("#5C5C5C")
                ).setOnClickListener {
                        Logger.d("ViewerSession", "点击了按钮")
                        onClick.invoke()
                    }.build()
            floatingWindow?.show()
        } catch (e: Exception) {
            // Failures while building or showing the window are logged and not rethrown.
            Logger.e("ViewerSession", "showMinimizeWindow failed: ${e.message}")
        }
    }

    /**
     * 摧毁掉圆形的按钮
     */
    fun dismissFloatingWindow() {
        floatingWindow?.hide()
        floatingWindow = null
    }

    /**
     * 清理会话的时候一定要调用
     */
    override fun finish() {
        // The base class cleanup runs first, then ringing, both jobs and the floating window are
        // torn down.
        super.finish()
        Log.d(TAG, "清理会话资源")
        SystemSettingManager.stopMusicPlay()
        mTimeoutJob?.cancel()
        mRequestChannelJob?.cancel()
        dismissFloatingWindow()
    }


    override fun receiveOffer(context: Context, clientID: String, offer: String) {
        super.receiveOffer(context, clientID, offer)

        Log.d(TAG, "收到了offer")
        // 只处理当前会话clientID的offer
        if (clientID != mClientID) {
            Logger.d(TAG, "当前已经有一个链接在了，忽略offfer")
            return
        }

        // 已经收到了offer，正在协商了，可能重复的offer，忽略提前
        if (mPeerConnection != null) {
            Logger.d(TAG, "当前已经收到offer了，正在连接了，不接受重复的offer")
            return
        }

        Log.d(TAG, "准备创建CKPeerConnection")
        mPeerConnection = CKPeerConnection(
            context, createUIDelegate(), mFrom, mIceServerList, mClientID!!, mDeviceID, mDeviceName
        )
        // 不要忘记设置kvs句柄，拿来发送offer answer 等信令
        mPeerConnection!!.setSocketDelegate(mKVSListener!!)
        // 添加上session作为callingRecord的回调
        mPeerConnection!!.setCallingDelegate(this)

        // Negotiation runs off the caller's thread. ICE candidates that arrived before the offer
        // are added first, then the remote offer is set and the answer is created from it.
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(TAG, "准备添加已存在的iceServer number=${receiveIceCandidateCaches.size}")
            if (receiveIceCandidateCaches.isNotEmpty()) {
                for (candidate in receiveIceCandidateCaches) {
                    mPeerConnection!!.addIceCandidate(candidate)
                }
            }

            Log.d(TAG, "设置远端发过来的offer")
            mPeerConnection!!.setRemoteOffer(offer)

            Log.d(TAG, "创建answer")
            val answer = mPeerConnection!!.createAnswer()

            // The answer goes out on the IO dispatcher, addressed to the offer's clientID, which
            // the earlier check made equal to mClientID.
            withContext(Dispatchers.IO) {
                Log.d(TAG, "发送answer")
                mKVSListener?.sendAnswerMessage(answer, clientID)
            }
        }
    }


    override fun onReceiveConnectionDisconnected() {
        Log.d(TAG, "发现webrtc连接断开了 status=${_statusFlow.value}")
        // WAIT_ANSWER gives a not-accepted record and ON_CALL a success record; a disconnect in
        // INIT records nothing.
        if (_statusFlow.value == MasterSessionStatus.WAIT_ANSWER) {
            createNotAcceptRecord()
        } else if (_statusFlow.value == MasterSessionStatus.ON_CALL) {
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.CallingSuccess(
                    telephonometryTime.value,
                    mDeviceID,
                    mStartTs
                ), mContext
            )
        }

        _statusFlow.value = MasterSessionStatus.DISCONNECT
        mDelegate.destroySession()
    }

    /**
     * Every status other than ON_CALL, INIT included, is logged as not accepted.
     */
    override fun onReceiveCancelMessage() {
        Log.d(TAG, "收到了对端发送的cancel消息")
        if (_statusFlow.value == MasterSessionStatus.ON_CALL) {
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.CallingSuccess(
                    telephonometryTime.value,
                    mDeviceID,
                    mStartTs
                ), mContext
            )
        } else {
            createNotAcceptRecord()
        }
        _statusFlow.value = MasterSessionStatus.HANG_UP
        mDelegate.destroySession()
    }

    override fun onReceiveAnswerMessage() {
        Log.d(TAG, "收到了对端发送的answer消息")
    }

    override fun onReceiveStream(mediaStream: MediaStream) {
        Log.d(TAG, "收到了媒体流")
    }


    /**
     * 创建一条未接听的记录
     * - 名字优先取设备库里的设备名
     */
    private fun createNotAcceptRecord() {
        // Runs on a background coroutine because of the repository lookup. The name is a fixed
        // label when mFrom equals APP_FROM_TAG; otherwise it is the repository's device name,
        // falling back to mDeviceName when no device is found.
        CoroutineScope(Dispatchers.Default).launch {
            val name: String =
                if (mFrom == WebRtcModel.APP_FROM_TAG) {
                    "eWeLink App"
                } else {
                    DeviceRepository.getInstance(mContext)
                        .getDeviceById(mDeviceID)?.name ?: mDeviceName
                }
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.NotAccept(
                    name, mDeviceID, mStartTs
                ), mContext
            )
        }
    }

    /**
     * The peer connection calls this when it is ready for the user to decide whether to answer.
     */
    private fun createUIDelegate(): WebRtcCompatibleListener.WebRtcMasterUIDelegate {
        return object : WebRtcCompatibleListener.WebRtcMasterUIDelegate {
            override fun launchCompatibleMasterActivity(
                context: Context, name: String, clientID: String, deviceID: String?
            ) {
                Log.d(TAG, "连接建立成功，可以拉起页面让用户决定是否接听了")
                // 点亮屏幕
                SystemSettingManager.setScreenBlackLightSatus(true)
                // 停止超时销毁的timer
                mTimeoutJob?.cancel()
                // With the timer gone, the session now ends only through user action, a
                // disconnect, a cancel message or finish.
                mTimeoutJob = null
                // This is the state that onReceiveConnectionDisconnected turns into a not-accepted
                // record.
                _statusFlow.value = MasterSessionStatus.WAIT_ANSWER
                // 播放响铃
                startCallingVoice()
                // 通知将app切到前台
                CommonUIDelegateManager.getDelegate()
                    ?.startCallingMasterActivity(name, clientID, mDeviceID)
            }
        }
    }

    /**
     * 设备响铃
     */
    private fun startCallingVoice() {
        // Plays the first file of the call music config at the current music volume; get(0) throws
        // if that list is empty.
        SystemSettingManager.startMusicPlay(
            mContext,
            MusicConstants.callMusicConfig.type,
            MusicConstants.callMusicConfig.fileNameList.get(0),
            true,
            SystemSettingManager.musicVolume
        )
    }
}
