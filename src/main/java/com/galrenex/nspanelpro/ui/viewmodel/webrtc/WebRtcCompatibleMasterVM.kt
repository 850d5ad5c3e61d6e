/*
 * Drives the master side of a compatible WebRTC call by mirroring a shared MasterSession into the
 * inherited call state. At construction it picks WaitAnswer or InCalled from the session status. A
 * background coroutine then collects the session status flow and turns DISCONNECT or HANG_UP into
 * a Cancel state. connect and disconnect forward accept, reject or finish to the session before
 * publishing the new state, and onCleared cancels the listener. Every session access goes through
 * ?., so with no MasterSession the view model only changes its own state.
 */
package com.galrenex.nspanelpro.ui.viewmodel.webrtc

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import com.galrenex.common.webrtc.WebRtcCompatibleListener
import com.galrenex.common.webrtc.session.MasterSession
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleMasterActivity
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 兼容版 webrtc master 状态管理
 */
class WebRtcCompatibleMasterVM(application: Application) :
    WebRtcCallingViewModel(application) {

    // 全局的session，应当提供api可以获取
    private val mSession = WebRtcCompatibleListener.session as? MasterSession

    // 等待状态的监听job
    private var statusListenerJob: Job? = null

    val telephonometryFlow: StateFlow<Long>?
        get() = mSession?.telephonometryTime

    fun getTelephonometry(): Long {
        // Returns 0 when there is no session; otherwise it returns the current value of the
        // session's telephonometry flow.
        return mSession?.telephonometryTime?.value ?: 0
    }

    init {
        // 如果当前会话是WAIT_ANSWER会话，则不需要在最开始设置为in_called，接听就会设置的
        if (mSession?.statusFlow?.value == MasterSession.MasterSessionStatus.WAIT_ANSWER) {
            // This branch is only taken when mSession is non-null, so it is smart-cast here and
            // getEglBase needs no null check.
            setCallState(CallState.WaitAnswer(eglBase = mSession.getEglBase()))
        } else {
            setCallState(CallState.InCalled())
        }
        // 开始等待原生会话挂断
        startSessionStatusListener()
    }

    /**
     * 等待原生session的状态
     */
    private fun startSessionStatusListener() {
        // The scope is created here rather than tied to the view model, so the job must be
        // cancelled in onCleared or the collector keeps running.
        statusListenerJob = CoroutineScope(Dispatchers.Default).launch {
            // Statuses other than DISCONNECT and HANG_UP, such as WAIT_ANSWER, leave the call
            // state unchanged.
            mSession?.statusFlow?.collectLatest {
                if (it == MasterSession.MasterSessionStatus.DISCONNECT) {
                    setCallState(CallState.Cancel(reason = CancelReason.Disconnect))
                } else if (it == MasterSession.MasterSessionStatus.HANG_UP) {
                    // remote侧hang up了，Calling界面也应该返回
                    setCallState(CallState.Cancel(reason = CancelReason.HangUp))
                }
            }
        }

    }

    override fun onCleared() {
        statusListenerJob?.cancel()
        statusListenerJob = null
        super.onCleared()
    }

    override suspend fun connect(context: Context) {
        Log.d(TAG, "同意")
        // Connecting is published before acceptSession and InCalled after it, so observers see
        // both steps.
        setCallState(CallState.Connecting())
        mSession?.acceptSession()
        setCallState(CallState.InCalled())
    }

    override suspend fun disconnect() {
        Log.d(TAG, "开始断开链接")
        // The state is read before it is overwritten with Cancel below, so the choice between
        // reject and finish depends on this order.
        if (callState.value is CallState.WaitAnswer) {
            // 如果当前为WaitAnswer，则表示未接听，需要拒绝会话
            mSession?.rejectSession()
        } else {
            mSession?.finishSession()
        }
        setCallState(CallState.Cancel(reason = CancelReason.HangUpSelf))
    }






    /**
     * With no session the mic reads as open (true), and writes are dropped.
     */
    var localMic: Boolean
        get() = mSession?.localMic ?: true
        set(isOpen) {
            mSession?.localMic = isOpen
        }


    /**
     * 设置远端音量
     */
    fun setRemoteVolume(volume: Double) {
        mSession?.setRemoteVolume(volume)
    }

    /**
     * @param name 进入最小化界面后点击返回时需要显示的名称
     * @param clientID 用于构造该界面对应的intent
     * @param deviceID 用于构造该界面对应的intent
     */
    fun createMinimizeWindow(name: String, clientID: String, deviceID: String) {
        // The lambda relaunches the calling activity with the same extras and then dismisses the
        // floating window.
        mSession?.showMinimizeWindow(R.drawable.on_call, R.drawable.call_in) {
            val intent = Intent(
                getApplication<Application>(),
                CallingCompatibleMasterActivity::class.java
            )
            with(intent) {
                putExtra("extra_display_name", name)
                putExtra("extra_client_id", clientID)
                putExtra("extra_device_id", deviceID)
                // NEW_TASK is needed because startActivity is called on the application context,
                // not on an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            getApplication<Application>().startActivity(intent)

            mSession?.dismissFloatingWindow()
        }
    }

    companion object {
        const val TAG = "WebRtcCompatibleMasterVM"
    }
}
