/*
 * Runs an outgoing video call screen: it reads a device name and ID from the launching intent,
 * builds a WebRtcCompatibleViewerVM, switches audio into communication mode and asks the view
 * model to connect. Call states arrive through the view model's callState LiveData and drive the
 * UI. Prepared sets up the remote view, FoundRemote attaches the remote video track, InCalled
 * starts a duration timer, and Cancel or Failed close the screen. onDestroy undoes the setup: it
 * stops the timer, detaches and releases the remote view, restores the cached audio mode and
 * clears keep-screen-on.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcCallingViewModel
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcCompatibleViewerVM
import com.veltaFen.R
import com.veltaFen.databinding.ActivityWebrtcCallingBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallingCompatibleViewerActivity() : BaseActivity() {

    private lateinit var binding: ActivityWebrtcCallingBinding
    private lateinit var viewModel: WebRtcCompatibleViewerVM
    /**
     * Captured when the activity object is built; used as the call start time in the failure
     * record written when there is no network.
     */
    private val mStartTs = System.currentTimeMillis()
    // 麦克风开关状态
    private var mMicPhoneOpened = true
    /**
     * Last volume applied from the slider, starting at 100.0. Only onStopTrackingTouch changes it.
     * A value of exactly 0.0 selects the silent icons, and the value is pushed back into the
     * slider whenever the slider is shown.
     */
    private var mSpeakerVolume: Double = 100.0
    private lateinit var audioManager: AudioManager
    /**
     * Holds the audio mode read in onCreate before startConnecting switches to
     * MODE_IN_COMMUNICATION; onDestroy writes it back.
     */
    private var mAudioModeCache = AudioManager.MODE_NORMAL
    /**
     * May be null when the intent lacks the extra; the view model then receives an empty string,
     * while the failure record receives null.
     */
    private var mDeviceID: String? = null

    // 通话计时Job
    private var callingTimeJob: Job? = null

    // 移除远端视频sink的操作
    private var mRemoveRemoteSink: (() -> Unit)? = null

    // 布局样式映射
    private val versionStyles = VersionUtils.inchHandler {
        // If inchHandler yields null, the map is empty and applyVersionStyle changes nothing. The
        // keys must match the lookups in applyVersionStyle.
        mapOf(
            "tvDeviceName" to listOf(
                VersionViewStyle.TextStyle(32f)
            ),
            "tvStatus" to listOf(
                VersionViewStyle.TextStyle(20f)
            ),
            "toolbar" to listOf(
                VersionViewStyle.PaddingStyle(20f, 0f, 20f, 0f)
            ),
            "btnHangup" to listOf(
                VersionViewStyle.LayoutSizeStyle(95f, 95f)
            ),
            "volumeSlider" to listOf(
                VersionViewStyle.LayoutSizeStyle(width = 32f, height = 200f),
                VersionViewStyle.MarginStyle(28, 12)
            ),
            "micBtn" to listOf(
                VersionViewStyle.LayoutSizeStyle(width = 80f, height = 80f)
            )
        )
    } ?: emptyMap()

    /**
     * Order matters here. The view model must exist before setupUI reads the mic state,
     * audioManager must be set before startConnecting changes its mode, and the audio mode must be
     * cached before that change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        mDeviceID = intent.getStringExtra(EXTRA_DEVICE_ID) // 获取设备ID
        Logger.d(
            TAG,
            "页面创建，收到设备名: $deviceName, 设备ID: $mDeviceID"
        )
        binding = ActivityWebrtcCallingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = WebRtcCompatibleViewerVM(
            application,
            mDeviceID ?: "",  // 使用从intent获取的设备ID
            deviceName
        )
        // Seeds the local flag from the view model so the first mic icon drawn in setupUI matches
        // the real state.
        mMicPhoneOpened = viewModel.getLocalMic()
        Log.d(TAG, "ViewModel初始化完成，设置offer重试次数为0")
        // 初始化音频管理器
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioModeCache = audioManager.mode
        Log.d(TAG, "音频管理器初始化，当前音频模式: $mAudioModeCache")
        setupUI()
        setupObservers()
        startConnecting()
        applyVersionStyle()
        // Keeps the screen on for the call; onDestroy turns this off again.
        SystemSettingManager.setScreenAlwaysOn(true,this)
    }

    private fun setupUI() {
        Log.d(TAG, "初始化UI，设备名: ${intent.getStringExtra(EXTRA_DEVICE_NAME)}")
        // Before the call is answered, the title shows the calling text and the subtitle shows the
        // device name. InCalled swaps these roles: the title gets the name and the subtitle gets
        // the running timer.
        binding.tvDeviceName.text = getString(R.string.CALLING)
        binding.tvStatus.text = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
        if (mMicPhoneOpened) {
            binding.micBtn.setImageResource(R.drawable.in_call_mic_on)
        } else {
            binding.micBtn.setImageResource(R.drawable.in_call_mic_off)
        }

        binding.btnVolume.setOnClickListener {
            Logger.d(TAG, "点击音量按钮，准备切换音量滑块显示状态")
            viewModel.toggleVolumeSlider()
            // The view model's getter may return null, which `== true` treats as hidden.
            updateVolumeButtonIcon(viewModel.isShowedVolumeSlider() == true)
        }
        binding.micBtn.setOnClickListener {
            Logger.d(TAG, "点击了麦克风开关 $mMicPhoneOpened")
            // Flips the local flag first, so both the view model and the icon receive the new
            // value.
            mMicPhoneOpened = !mMicPhoneOpened
            viewModel.setLocalMic(mMicPhoneOpened)
            CoroutineScope(Dispatchers.Main).launch {
                if (mMicPhoneOpened) {
                    binding.micBtn.setImageResource(R.drawable.in_call_mic_on)
                } else {
                    binding.micBtn.setImageResource(R.drawable.in_call_mic_off)
                }
            }
        }
        binding.btnMinimize.setOnClickListener {
            Logger.d(TAG, "点击最小化按钮，进入画中画模式")
            // finish() follows right after, so onDestroy restores audio and releases the remote
            // view while the minimized window lives on through the view model.
            startMinimizeWindow()
            finish()
        }

        // 音量调节监听
        binding.volumeSlider.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                Log.d(TAG, "音量滑块变化，当前进度: $value")
            }

            override fun onStartTrackingTouch(slider: CommonSlider) {
                Log.d(TAG, "开始拖动音量滑块")
            }

            // Volume is applied only when the drag ends. The system music volume gets the
            // truncated Int, while the remote side gets the Double; for example, 37.6 gives 37 and
            // 37.6. The icon uses the "slider shown" set because the slider is visible while
            // dragging.
            override fun onStopTrackingTouch(slider: CommonSlider) {
                Logger.d(
                    TAG,
                    "停止拖动音量滑块 value=${slider.value.toDouble()}"
                )
                SystemSettingManager.musicVolume = slider.value.toInt()
                viewModel.setRemoteVolume(slider.value.toDouble())
                mSpeakerVolume = slider.value.toDouble()
                updateVolumeButtonIcon(true)
            }
        })

        // 挂断按钮
        binding.btnHangup.setOnClickListener {
            Logger.d(TAG, "点击挂断按钮，准备挂断通话")
            // disconnect runs on IO. This click does not finish the screen itself; that happens
            // only when a Cancel or Failed state arrives.
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.disconnect()
            }
        }
        // Only hang-up is offered, so the answer button stays hidden.
        binding.btnAnswer.visibility = View.GONE
        updateVolumeButtonIcon(false)
        Log.d(TAG, "UI初始化完成")
    }

    private fun startMinimizeWindow(){
        viewModel.createMinimizeWindow()
    }

    private fun setupObservers() {
        Log.d(TAG, "注册ViewModel观察者")
        // Tied to this activity's lifecycle, so states stop arriving after it is destroyed.
        viewModel.callState.observe(this) { state ->
            Logger.d(TAG, "通话状态变化: $state")
            updateUIForCallState(state)
        }

        viewModel.showVolumeSlider.observe(this) { isShow ->
            Log.d(TAG, "音量滑块显示状态变化: $isShow")
            binding.volumeSlider.visibility = if (isShow) View.VISIBLE else View.GONE
            if (isShow) {
                Log.d(TAG, "音量滑块显示，当前音量: $mSpeakerVolume")
                // Restores the slider to the last applied volume each time it reappears.
                binding.volumeSlider.setValue(mSpeakerVolume)
            }
        }
    }

    private fun updateUIForCallState(state: WebRtcCallingViewModel.CallState) {
        Log.d(TAG, "根据通话状态更新UI，当前状态: $state")
        // Every state is handled on the main thread, whatever thread posted it.
        CoroutineScope(Dispatchers.Main).launch {
            when (state) {
                is WebRtcCallingViewModel.CallState.Prepared -> {
                    Log.d(TAG, "通话已准备，初始化远端视频View")
                    // Initialized with the EGL context carried in the state; FoundRemote later
                    // attaches this same view as the track's sink.
                    binding.webrtcViewerRemoteView.init(
                        state.eglBase.eglBaseContext,
                        null
                    )
                    binding.tvDeviceName.text = getString(R.string.CALLING)
                    binding.tvStatus.text = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
                }

                is WebRtcCallingViewModel.CallState.Connecting -> {
                    Log.d(TAG, "正在连接对端设备...")
                    GlobalToasty.getInstance(this@CallingCompatibleViewerActivity)
                        .showNormal(getString(R.string.CALL_CONNECTING))
                    // The loading overlay is dismissed either 1000 ms after FoundRemote or in
                    // onDestroy.
                    GlobalLoading.show(this@CallingCompatibleViewerActivity)
                }

                is WebRtcCallingViewModel.CallState.FoundRemote -> {
                    Log.d(TAG, "已找到远端，添加视频流")
                    val remoteTrack = state.remoteVideoTrack
                    remoteTrack?.addSink(binding.webrtcViewerRemoteView)
                    // Keeps a closure over this track and view so onDestroy can detach exactly
                    // this sink.
                    mRemoveRemoteSink = { remoteTrack?.removeSink(binding.webrtcViewerRemoteView) }
                    CoroutineScope(Dispatchers.Default).launch {
                        delay(1000)
                        withContext(Dispatchers.Main) {
                            GlobalLoading.dismiss()
                        }
                    }
                }
                is WebRtcCallingViewModel.CallState.InCalled -> {
                    Log.d(TAG, "通话已建立，正在通话...")
                    binding.tvDeviceName.text = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
                    binding.micBtnContain.visibility = View.VISIBLE
                    binding.cancelBtnText.text = getString(R.string.HANG_UP)
                    // Setting callingTimeJob here is what lets the HangUp branch tell an answered
                    // call apart from an unanswered one.
                    startTelephonometry()
                }

                is WebRtcCallingViewModel.CallState.InCalledReconnect -> {
                    Log.d(TAG, "通话重连中...")
                }

                is WebRtcCallingViewModel.CallState.Cancel -> {
                    Log.d(TAG, "通话被取消，准备挂断")
                    when (state.reason) {
                        WebRtcCallingViewModel.CancelReason.Refuse -> {
                            GlobalToasty.getInstance(this@CallingCompatibleViewerActivity).showError(
                                getString(R.string.CALL_DECLINED_BY_OTHER_USER)
                            )
                        }

                        WebRtcCallingViewModel.CancelReason.Busy -> {
                            GlobalToasty.getInstance(this@CallingCompatibleViewerActivity).showError(
                                getString(R.string.CALL_LINE_BUSY)
                            )
                        }

                        WebRtcCallingViewModel.CancelReason.Disconnect -> {
                            Log.d(TAG, "改变成disconnect的状态")
                        }

                        WebRtcCallingViewModel.CancelReason.HangUp -> {
                            // The "ended by other user" toast is shown only if InCalled was
                            // reached, because callingTimeJob is set only there.
                            if (callingTimeJob != null) {
                                GlobalToasty.getInstance(this@CallingCompatibleViewerActivity)
                                    .showNormal(getString(R.string.CALL_ENDED_BY_OTHER_USER))
                            }
                        }
                        else -> {}
                    }

                    // Every cancel reason, including Disconnect and any unlisted one, closes the
                    // screen.
                    finish()
                }

                is WebRtcCallingViewModel.CallState.Failed -> {
                    Log.d(TAG, "通话失败，关闭页面")
                    GlobalToasty.getInstance(this@CallingCompatibleViewerActivity)
                        .showError(getString(R.string.CALL_FAILED))
                    finish()
                }

                else -> {
                    Log.d(TAG, "收到未知通话状态: $state")
                }
            }
        }
    }

    private fun startTelephonometry() {
        // If getTelephonometryFlow returns null, the job finishes with no updates, but
        // callingTimeJob still ends up non-null.
        callingTimeJob = CoroutineScope(Dispatchers.Default).launch {
            viewModel.getTelephonometryFlow()?.collectLatest { time ->
                showTime(time)
            }
        }
    }

    private suspend fun showTime(sec: Long) {
        withContext(Dispatchers.Main) {
            // Minutes are not capped at 59. For example, 125 s gives "02:05", and 3725 s gives
            // "62:05".
            val time = String.format("%02d:%02d", sec / 60, sec % 60)
            binding.tvStatus.text =
                getString(R.string.CALL_DURATION_ACCEPTED) + " " + time
        }
    }

    private fun startConnecting() {
        Log.d(TAG, "开始设置音频模式为通话模式")
        val networkManager = NetworkManager.getInstance(this)
        // Without a connection, the audio mode is never touched and no connect is attempted.
        val netConnected = networkManager.currentNetworkInfo.isConnected
        if (!netConnected) {
            GlobalToasty.getInstance(this@CallingCompatibleViewerActivity).showNormal(
                getString(R.string.NET_NOT_AVAILABLE)
            )
            // After a 2000 ms delay, a ConnectingFail record is written and then the screen is
            // finished on the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                delay(2000)
                // 记录连接失败
                CallingRecorder.addRecord(
                    CallingRecorder.RecordType.ConnectFail(
                        CallingRecorder.FailReason.ConnectingFail, mDeviceID, mStartTs
                    ), this@CallingCompatibleViewerActivity
                )
                withContext(Dispatchers.Main) {
                    finish()
                }
            }
            // Returning here leaves the audio mode unchanged, so the restore in onDestroy writes
            // back the same value.
            return
        }
        // 设置音频模式为通话模式
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // Forces the loudspeaker on; onDestroy turns it off no matter what it was before.
        audioManager.isSpeakerphoneOn = true
        Log.d(TAG, "音频模式已切换为MODE_IN_COMMUNICATION，扬声器已打开")
        CoroutineScope(Dispatchers.Default).launch {
            Logger.d(TAG, "开始连接对端设备")
            // connect runs off the main thread; its progress comes back only through callState.
            viewModel.connect(this@CallingCompatibleViewerActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "页面销毁，恢复音频模式为: $mAudioModeCache")
        // 释放资源
        callingTimeJob?.cancel()
        callingTimeJob = null
        // The track may already have been disposed by the view model when the call ended.
        runCatching { mRemoveRemoteSink?.invoke() }
        mRemoveRemoteSink = null
        binding.webrtcViewerRemoteView.release()

        // 恢复音频模式
        audioManager.mode = mAudioModeCache
        // Speakerphone is set to off, not to the value it had before the call.
        audioManager.isSpeakerphoneOn = false
        Log.d(TAG, "音频模式已恢复，扬声器关闭")
        GlobalLoading.dismiss()
        SystemSettingManager.setScreenAlwaysOn(false,this)
    }

    /**
     * Picks one of four icons from two things: whether the slider is shown, and whether the volume
     * is exactly 0.0.
     */
    private fun updateVolumeButtonIcon(showSlider: Boolean) {
        if (showSlider) {
            if (mSpeakerVolume == 0.0) {
                binding.btnVolume.setImageResource(R.drawable.silence_show)
                Log.d(TAG, "当前为静音状态")
            } else {
                binding.btnVolume.setImageResource(R.drawable.voice)
                Log.d(TAG, "当前为有声状态")
            }
        } else {
            if (mSpeakerVolume == 0.0) {
                binding.btnVolume.setImageResource(R.drawable.silence)
                Log.d(TAG, "当前为静音状态")
            } else {
                binding.btnVolume.setImageResource(R.drawable.calling_voice_unpress)
                Log.d(TAG, "当前为有声状态")
            }
        }
    }

    companion object {
        const val TAG = "CallingCompatibleViewerActivity"
        /**
         * These two keys are shared by startOutgoingCall, which writes them, and onCreate, which
         * reads them.
         */
        private const val EXTRA_DEVICE_NAME = "extra_device_name"
        private const val EXTRA_DEVICE_ID = "extra_device_id"

        /**
         * 启动视频呼叫
         * @param context 上下文
         * @param deviceName 设备名称
         * @param deviceId 设备ID
         */
        fun startOutgoingCall(
            context: Context,
            deviceName: String,
            deviceId: String
        ) {
            val intent =
                Intent(context, CallingCompatibleViewerActivity::class.java).apply {
                    putExtra(EXTRA_DEVICE_NAME, deviceName)
                    putExtra(EXTRA_DEVICE_ID, deviceId)
                }
            context.startActivity(intent)
        }
    }

    /**
     * 应用版本样式
     */
    private fun applyVersionStyle() {
        // Each entry is applied only if its key exists, so an empty style map leaves the layout's
        // own sizes in place.
        versionStyles["tvDeviceName"]?.let {
            ViewStyleApplier.applyStyles(binding.tvDeviceName, it)
        }

        versionStyles["tvStatus"]?.let {
            ViewStyleApplier.applyStyles(binding.tvStatus, it)
        }

        versionStyles["toolbar"]?.let {
            ViewStyleApplier.applyStyles(binding.toolbar, it)
        }

        versionStyles["btnHangup"]?.let {
            ViewStyleApplier.applyStyles(binding.btnHangup, it)
        }

        versionStyles["volumeSlider"]?.let {
            ViewStyleApplier.applyStyles(binding.volumeSlider, it)
        }

        versionStyles["micBtn"]?.let {
            ViewStyleApplier.applyStyles(binding.micBtn, it)
        }
    }
}
