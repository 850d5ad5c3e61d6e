/*
 * Runs an outgoing video call to one device from the screen that shows the remote video. onCreate
 * saves the current audio mode, switches to speakerphone communication mode, starts the ringback
 * tone and connects the WebRtcViewerViewModel in the background. After that, state changes
 * observed from the ViewModel drive the screen: stop the tone on Connecting, attach the remote
 * track, start the duration counter once the call is answered, and log and close on refusal, busy,
 * hang-up, failure or a 60-second timeout. onDestroy is the single cleanup point: it stops the
 * jobs and the tone, records a successful call, restores audio and disconnects.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.View
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcCallingViewModel
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcViewerViewModel
import com.veltaFen.R
import com.veltaFen.databinding.ActivityWebrtcCallingBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 呼叫查看器 Activity
 *
 * 向设备发起呼叫并显示远端视频画面。
 *
 * 功能：
 * - 显示呼叫状态和通话时长
 * - 显示远端视频（通过 WebRtcViewerViewModel）
 * - 支持麦克风开关、音量调节和画中画模式
 * - 60 秒内未接通则记录超时并挂断
 */
class CallingViewerActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate and passed into every CallingRecorder entry, so it may be
     * null when the extra is missing.
     */
    private var mDeviceID:String? = null
    private lateinit var binding: ActivityWebrtcCallingBinding
    private lateinit var viewModel: WebRtcViewerViewModel
    /**
     * Captured when the activity object is built, before onCreate, and used as the start time of
     * every call record this screen writes.
     */
    private val mStartTs = System.currentTimeMillis()
    /**
     * Tracks the local mic state that the mic button flips; it starts true, matching the
     * in_call_mic_on icon.
     */
    var mMicPhoneOpened = true

    /**
     * Starts as soon as the activity is constructed, not when the connection begins. If it is not
     * cancelled within 60 seconds, it records a ConnectingTimeoutOrNotAccept failure and closes
     * the screen. It is cancelled when the call reaches InCalled and in onDestroy.
     */
    private val mCallingTimeoutJob = CoroutineScope(Dispatchers.Default).launch {
        delay(60000)
        CallingRecorder.addRecord(
            CallingRecorder.RecordType.ConnectFail(
                CallingRecorder.FailReason.ConnectingTimeoutOrNotAccept,
                mDeviceID,
                mStartTs
            ),
            this@CallingViewerActivity
        )
        cancelCalling()
        finish()
    }

    private lateinit var audioManager: AudioManager
    /**
     * Holds the audio mode that was active before this screen took over, so onDestroy can put it
     * back.
     */
    private var mAudioModeCache: Int = AudioManager.MODE_NORMAL
    /**
     * Elapsed talk time in whole seconds. onDestroy reads it as the duration of a successful call.
     */
    private var callingTime = 0L
    /**
     * Stays null until the call is answered, so onDestroy uses it to tell a connected call from
     * one that never connected.
     */
    private var callingTimeJob: Job? = null

    companion object {
        private const val EXTRA_DEVICE_NAME = "extra_device_name"
        private const val EXTRA_DEVICE_ID = "extra_device_id"
        const val TAG = "CallingViewerActivity"

        /**
         * Only the id is needed to reach the device; the name is used only for the labels on the
         * screen.
         */
        fun startOutgoingCall(context:Context,deviceName: String, deviceId: String) {
            val intent = Intent(context, CallingViewerActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_ID, deviceId)
            }
            context.startActivity(intent)
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 获取传入的数据
        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        mDeviceID = intent.getStringExtra(EXTRA_DEVICE_ID)
       
        Log.d(TAG, "页面创建，收到设备名: $deviceName, 设备ID: $mDeviceID")

        // 初始化 ViewBinding
        binding = ActivityWebrtcCallingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化ViewModel
        viewModel = WebRtcViewerViewModel(application, mDeviceID?:"")
        Log.d(TAG, "ViewModel初始化完成，设置offer重试次数为0")
        viewModel.setOfferRetryTime(0)  // 重置offer重试次数

        // 设置音频模式
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Must run before startConnecting, which switches the mode to MODE_IN_COMMUNICATION;
        // otherwise the value saved here would be the call mode, not the one to restore.
        mAudioModeCache = audioManager.mode  // 保存进入页面前的音频模式
        Log.d(TAG, "音频管理器初始化，当前音频模式: $mAudioModeCache")

        // 设置UI和事件监听
        setupUI()
        // Observers are registered after setupUI so that state callbacks find the listeners and
        // the initial labels already in place.
        setupObservers()

        startConnecting()
        // The ringback tone plays until the Connecting state or onDestroy stops it.
        startCallingVoice()
        // Applies the layout once at creation, since onPictureInPictureModeChanged only fires on
        // later changes.
        updateLayout(isInPictureInPictureMode)
    }

    /**
     * 监听画中画模式变化，切换不同模式下UI显示
     */
    override
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        updateLayout(isInPictureInPictureMode)
        Log.d(TAG, "画中画模式切换，当前是否在画中画: $isInPictureInPictureMode, 新配置: $newConfig")
    }

    private fun setupUI() {
        Log.d(TAG, "初始化UI，设备名: ${intent.getStringExtra(EXTRA_DEVICE_NAME)}")
        // While ringing, the upper label shows the calling text and the status line shows the
        // device name. The InCalled state later moves the name up and uses the status line for the
        // call duration.
        binding.tvDeviceName.text= getString(R.string.CALLING)
        
        binding.tvStatus.text= intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""

        // 设置点击事件
        binding.btnVolume.setOnClickListener {
            Log.d(TAG, "点击音量按钮，准备切换音量滑块显示状态")
            viewModel.toggleVolumeSlider()
            // 根据滑块显示状态更新图标
            if (viewModel.isShowedVolumeSlider()==true){
                updateVolumeButtonIcon()
            }else{
                binding.btnVolume.setImageResource(R.drawable.calling_voice_unpress)
            }
        }

        binding.micBtn.setOnClickListener {
            // The flag is flipped before the ViewModel call, so the ViewModel always gets the new
            // state.
            mMicPhoneOpened = !mMicPhoneOpened
            viewModel.setLocalMic(mMicPhoneOpened)
            CoroutineScope(Dispatchers.Main).launch {
                if (mMicPhoneOpened){
                    binding.micBtn.setImageResource(R.drawable.in_call_mic_on)
                }else{
                    binding.micBtn.setImageResource(R.drawable.in_call_mic_off)
                }
            }
        }

        binding.btnMinimize.setOnClickListener {
            Log.d(TAG, "点击最小化按钮，进入画中画模式")
            val displayMetrics = resources.displayMetrics
            val videoWidth = displayMetrics.widthPixels
            val videoHeight = displayMetrics.heightPixels

            // 计算画中画窗口的位置和大小
            // 设置画中画窗口的宽度为屏幕宽度的1/3
            val pipWidth = videoWidth / 3
            val pipHeight = pipWidth  // 保持正方形比例，与AspectRatio(1, 1)一致

            // 计算右上角的位置坐标
            val left = videoWidth - pipWidth  // 窗口左边缘X坐标
            val top = 0  // 窗口上边缘Y坐标，紧贴屏幕顶部

            val pipRect = Rect(left, top, left + pipWidth, top + pipHeight)
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(1, 1))
                .setActions(emptyList())
                .setSourceRectHint(pipRect)
                .build()
            enterPictureInPictureMode(params)
        }

        binding.volumeSlider.setOnSliderChangeListener(object :
            CommonSlider.OnSliderChangeListener {
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                // 更新系统音乐音量
                Log.d(TAG, "音量滑块变化，当前进度: $value")
                // The slider value is truncated to an integer volume, so 7.9 becomes 7. A value of
                // 0 switches the button to the silence icon.
                SystemSettingManager.musicVolume = value.toInt()
                updateVolumeButtonIcon()
            }

            override fun onStartTrackingTouch(slider: CommonSlider) {
                Log.d(TAG, "开始拖动音量滑块")
            }

            override fun onStopTrackingTouch(slider: CommonSlider) {
                Log.d(TAG, "停止拖动音量滑块")
            }
        })

        binding.btnHangup.setOnClickListener {
            Log.d(TAG, "点击挂断按钮，准备挂断通话")
            // Only starts the disconnect; the screen is closed from cancelCalling once the
            // disconnect returns.
            cancelCalling()
        }

        // This screen only makes calls, so the answer button is never shown.
        binding.btnAnswer.visibility= View.GONE

        // 初始化音量按钮图标
        updateVolumeButtonIcon()
        Log.d(TAG, "UI初始化完成")
    }

    private fun startCallingVoice(){
        // Uses the second entry of the call music file list and starts playback at the current
        // system music volume.
        SystemSettingManager.startMusicPlay(
            this,
            MusicConstants.callMusicConfig.type,
            MusicConstants.callMusicConfig.fileNameList[1],
            true,
            SystemSettingManager.musicVolume
        )
    }

    /**
     * 挂断呼叫
     */
     fun cancelCalling() {
        Log.d(TAG, "执行挂断流程，开始断开连接")
        // 音频模式恢复在onDestroy中统一处理
         CoroutineScope(Dispatchers.Default).launch {
             viewModel.disconnect()
             Log.d(TAG, "断开连接完成，准备关闭页面")
             withContext(Dispatchers.Main){
                 finish()
             }
         }
    }

    private fun setupObservers() {
        Log.d(TAG, "注册ViewModel观察者")

        // 观察页面功能状态变化，用于弹窗，tips，页面切换等
        viewModel.callState.observe(this) { state ->
            Log.d(TAG, "通话状态变化: $state")
            updateUIForCallState(state)
        }

        // 观察音量滑块显示状态变化
        viewModel.showVolumeSlider.observe(this) { show ->
            Log.d(TAG, "音量滑块显示状态变化: $show")
            // The slider is reset to the current system volume each time it appears, so it
            // reflects volume changes made elsewhere.
            binding.volumeSlider.visibility= if (show) View.VISIBLE else View.GONE

            // 当显示音量滑块时，更新其值为当前音量
            if (show) {
                val volume = SystemSettingManager.musicVolume
                Log.d(TAG, "音量滑块显示，当前音量: $volume")
                binding.volumeSlider.setValue(volume.toFloat())
            }
        }
    }

    /**
     * 根据通话状态更新UI
     */
    private fun updateUIForCallState(state: WebRtcCallingViewModel.CallState) {
        Log.d(TAG, "根据通话状态更新UI，当前状态: $state")

        // Every state is handled on the main thread, because the branches touch views and show
        // toasts.
        CoroutineScope(Dispatchers.Main).launch {
            when (state) {
                is WebRtcCallingViewModel.CallState.Prepared -> {
                    Log.d(TAG, "通话已准备，初始化远端视频View")
                    // The remote view must be initialised with the ViewModel's EGL context before
                    // FoundRemote adds the video track to it as a sink.
                    binding.webrtcViewerRemoteView.init(state.eglBase.eglBaseContext, null)
                    binding.tvDeviceName.text = getString(R.string.CALLING)
                    binding.tvStatus.text = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
                }

                is WebRtcCallingViewModel.CallState.Connecting -> {
                    Log.d(TAG, "正在连接对端设备...")
                    // 停止铃声
                    SystemSettingManager.stopMusicPlay()
                    GlobalToasty.getInstance(this@CallingViewerActivity).showNormal(getString(
                        R.string.CALL_CONNECTING))
                    GlobalLoading.show(this@CallingViewerActivity)
                }

                // 找到远端，将远端视频流添加到远端视图
                is WebRtcCallingViewModel.CallState.FoundRemote -> {
                    Log.d(TAG, "已找到远端，添加视频流")
                    // A null remote track is skipped silently, which leaves the remote view empty.
                    state.remoteVideoTrack?.addSink(binding.webrtcViewerRemoteView)
                }

                is WebRtcCallingViewModel.CallState.InCalled -> {
                    Log.d(TAG, "通话已建立，正在通话...")
                    // Answering is the only state that stops the 60-second watchdog; a reconnect
                    // does not restart it.
                    mCallingTimeoutJob.cancel()
                    binding.tvDeviceName.setText( intent.getStringExtra(EXTRA_DEVICE_NAME)?:"")
                    binding.micBtnContain.visibility = View.VISIBLE
                    binding.cancelBtnText.setText(getString(R.string.HANG_UP))

                    GlobalLoading.dismiss()
                    // Starts the counter that onDestroy uses both to stop the timer and to record
                    // the call as successful.
                    startTelephonometry()
                }

                is WebRtcCallingViewModel.CallState.InCalledReconnect -> {
                    Log.d(TAG, "通话重连中...")
                }

                is WebRtcCallingViewModel.CallState.Cancel -> {
                    Log.d(TAG, "通话被取消，准备挂断")
                    // Refuse and Busy are recorded as calling failures. HangUp only shows a toast,
                    // because onDestroy records the answered call as a success. Any other reason
                    // records nothing. Every reason then goes through cancelCalling.
                    when (state.reason) {
                        WebRtcCallingViewModel.CancelReason.Refuse -> {
                            CallingRecorder.addRecord(CallingRecorder.RecordType.CallingFail(
                                CallingRecorder.FailReason.CallingRefuse,
                                mDeviceID,
                                mStartTs
                            ),this@CallingViewerActivity)
                            GlobalToasty.getInstance(this@CallingViewerActivity).showError(getString(R.string.CALL_DECLINED_BY_OTHER_USER))
                        }

                        WebRtcCallingViewModel.CancelReason.Busy -> {
                            CallingRecorder.addRecord(CallingRecorder.RecordType.CallingFail(
                                CallingRecorder.FailReason.CallingBusy,
                                mDeviceID,
                                mStartTs
                            ),this@CallingViewerActivity)
                            GlobalToasty.getInstance(this@CallingViewerActivity).showError(getString(R.string.CALL_LINE_BUSY))
                        }

                        WebRtcCallingViewModel.CancelReason.HangUp -> {
                            GlobalToasty.getInstance(this@CallingViewerActivity).showNormal(getString(R.string.CALL_ENDED_BY_OTHER_USER))
                        }

                        else -> {}
                    }
                    cancelCalling()
                }

                is WebRtcCallingViewModel.CallState.Failed -> {
                    Log.d(TAG, "通话失败，关闭页面")
                    GlobalToasty.getInstance(this@CallingViewerActivity).showError(getString(R.string.CONNECT_FAILED))
                    CallingRecorder.addRecord(CallingRecorder.RecordType.ConnectFail(
                        CallingRecorder.FailReason.ConnectingFail,
                        mDeviceID,mStartTs
                    ),this@CallingViewerActivity)
                    // The Failed state closes the page at once; onDestroy then disconnects.
                    finish()
                }
                else -> {
                    Log.d(TAG, "收到未知通话状态: $state")
                }
            }
        }
    }

    fun startTelephonometry(){
        // Shows the time first and then waits, so "00:00" appears at once. For example, after 125
        // ticks the label reads "02:05".
        callingTimeJob = CoroutineScope(Dispatchers.Default).launch{
            callingTime = 0L
            while (true){
                showTime(callingTime)
                delay(1000L)
                callingTime++
            }
        }
    }

    private suspend fun  showTime(time:Long){
        withContext(Dispatchers.Main){
            // Minutes are not capped at 59, so a 2-hour call shows "120:00".
            val minuteText  = String.format("%02d",time.div(60))
            val secondText  = String.format("%02d",time % 60)
            val resultText = "$minuteText:$secondText"
            binding.tvStatus.text= getString(R.string.CALL_DURATION_ACCEPTED)+" "+resultText
        }
    }

    /**
     * 初始化呼叫
     */
    private fun startConnecting() {
        // 设置音频模式为通话模式
        Log.d(TAG, "开始设置音频模式为通话模式")
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // The call starts on the loudspeaker; onDestroy turns it off again along with the mode
        // restore.
        audioManager.isSpeakerphoneOn = true // 优先使用扬声器播放
        Log.d(TAG, "音频模式已切换为MODE_IN_COMMUNICATION，扬声器已打开")

        // 连接对端设备
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(TAG, "开始连接对端设备")
            // connect is launched without waiting, so onCreate returns before the connection is
            // made; progress comes back through callState.
            viewModel.connect(this@CallingViewerActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 停止通话中铃声
        SystemSettingManager.stopMusicPlay()

        // 释放看门狗
        Log.d(TAG, "页面销毁，恢复音频模式为: $mAudioModeCache")
        mCallingTimeoutJob.cancel()
        // This block runs only if the call was answered, so only answered calls are recorded as
        // CallingSuccess, with their duration in seconds.
        callingTimeJob?.apply {
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.CallingSuccess(callingTime,mDeviceID,mStartTs),
                this@CallingViewerActivity
            )
            cancel()
            // Cleared so that a second pass through this code cannot record the same call twice.
            callingTimeJob = null
        }

        // Restores the mode saved in onCreate, undoing the MODE_IN_COMMUNICATION set by
        // startConnecting.
        audioManager.mode = mAudioModeCache
        // 关闭扬声器
        audioManager.isSpeakerphoneOn = false
        Log.d(TAG, "音频模式已恢复，扬声器关闭")

        // 释放远端视频View
        binding.webrtcViewerRemoteView.release()

        // Leaving the page ends the call: the connection is closed, and clearing the ViewModel puts
        // back the audio mode it saved before it switched to MODE_IN_COMMUNICATION.
        CoroutineScope(Dispatchers.Default).launch { viewModel.disconnect() }
        viewModel.onCleared()

        // Dismisses the loading dialog shown on Connecting, in case the screen closes before
        // InCalled dismisses it.
        GlobalLoading.dismiss()
    }

    /**
     * 根据音量大小更新音量按钮图标
     */
    private fun updateVolumeButtonIcon() {
        // 根据音量大小更新图标
        val volume = SystemSettingManager.musicVolume
        Log.d(TAG, "更新音量按钮图标，当前音量: $volume")

        // Only exactly 0 counts as silent; any other value shows the voice icon.
        if (volume == 0) {
            // 音量为0时显示静音图标
            binding.btnVolume.setImageResource(R.drawable.silence)
            Log.d(TAG, "当前为静音状态")
        } else {
            // 有声音时显示声音图标
            binding.btnVolume.setImageResource(R.drawable.voice)
            Log.d(TAG, "当前为有声状态")
        }
    }

    private fun updateLayout(isPip:Boolean){
        if (isPip){
            // In picture-in-picture only the video stays visible; the main controls are hidden
            // until the window is expanded again.
            binding.mainContent.visibility = View.GONE
        }else{
            binding.mainContent.visibility = View.VISIBLE
        }
    }
}
