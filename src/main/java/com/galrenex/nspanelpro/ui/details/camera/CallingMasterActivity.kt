/*
 * Runs the answering side of a WebRTC call: it reads the caller's client id, SDP offer, display
 * name and ICE server lists from the intent, builds a WebRtcMasterViewModel with them, and plays
 * call music until the call is picked up. The ViewModel's callState LiveData drives the screen
 * through updateUIForCallState. Answering switches audio to communication mode and calls connect.
 * Hang-up, remote cancel, failure and the 60-second timeout all end through cancelCalling, which
 * disconnects and finishes the page. A non-null callingTimeJob marks a call that reached InCalled,
 * and it decides which CallingRecorder record is written.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.app.PictureInPictureParams
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.util.Rational
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.common.webrtc.WebRtcMasterListener
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcCallingViewModel
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcMasterViewModel
import com.veltaFen.R
import com.veltaFen.databinding.ActivityWebrtcCallingBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.EglBase
import org.webrtc.PeerConnection

class CallingMasterActivity : BaseActivity() {
    companion object {
        const val TAG = "CallingMasterActivity"
        const val EXTRA_CLIENT_ID = "extra_client_id"
        const val EXTRA_OFFER = "extra_offer"
        const val EXTRA_DISPLAY_NAME = "extra_display_name"
        /**
         * Keys the launching intent must use. User names and passwords are read as string array
         * lists and URLs as a serializable list, and the three are matched by index.
         */
        const val EXTRA_ICE_SERVER_USER_NAME = "extra_ice_server_user_name"
        const val EXTRA_ICE_SERVER_PASSWORD = "extra_ice_server_password"
        const val EXTRA_ICE_SERVER_URLS = "extra_ice_server_utls"
    }

    private lateinit var binding: ActivityWebrtcCallingBinding
    private lateinit var audioManager: AudioManager
    private lateinit var viewModel: WebRtcMasterViewModel
    private lateinit var eglBase: EglBase
    /**
     * Holds the audio mode from onCreate, before answering switches to MODE_IN_COMMUNICATION, so
     * onDestroy can put it back.
     */
    private var mAudioModeCache = 0

    /**
     * Filled in onCreate from the offer; it stays null when no offer line carries the device-id
     * tag, and is passed to every CallingRecorder record.
     */
    private var mDeviceID : String ?= null
    /**
     * Taken when the activity object is constructed and used as the start time of every record
     * this page writes.
     */
    private val mStartTs = System.currentTimeMillis()

    // 60秒超时自动取消
    private var mCallingTimeoutJob = CoroutineScope(Dispatchers.Default).launch {
        // The job is launched at construction, before onCreate, so the 60 seconds include page
        // setup; viewModel is read only after the delay. InCalled and onDestroy cancel it.
        delay(60 * 1000)
        // Only a call still waiting for an answer is recorded as not accepted; in every other
        // state the timeout still cancels the call and closes the page.
        if (viewModel.callState.value is WebRtcCallingViewModel.CallState.WaitAnswer) {
            val deviceName = intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: ""
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.NotAccept(deviceName, mDeviceID, mStartTs),
                this@CallingMasterActivity
            )
        }
        cancelCalling()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate called")
        super.onCreate(savedInstanceState)

        binding = ActivityWebrtcCallingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Log.d(TAG, "View binding and layout set")

        // 获取传递的参数
        val clientId = intent.getStringExtra(EXTRA_CLIENT_ID) ?: ""
        val offer = intent.getStringExtra(EXTRA_OFFER) ?: ""
        // Takes the first line of the offer that contains the custom device-id tag.
        val deviceIdText = offer.split("\n").firstOrNull { it.indexOf(WebRtcModel.OFFER_CUSTOM_DEVICE_ID_DATA_TAG) != -1 }
        // Keeps everything after the first 21 characters of that line; with no matching line the
        // id is null.
        val mDeviceID = deviceIdText?.substring(21)
        this.mDeviceID = mDeviceID

        // 创建 EglBase 实例
        eglBase = EglBase.create()
        val iceServerList = getIceServerList()

        // Initialize ViewModel manually
        viewModel = WebRtcMasterViewModel(this.application, clientId, offer, eglBase, iceServerList)
        Log.d(TAG, "ViewModel initialized")
        // Registers this ViewModel with WebRtcMasterListener under the same clientId that was
        // passed to the ViewModel.
        WebRtcMasterListener.setIceCandidateDelegate(viewModel, clientId)
        Log.d(TAG, "PeerConnectionListener set")

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        Log.d(TAG, "AudioManager initialized")

        mAudioModeCache = audioManager.mode

        setupUI()
        setupObservers()
        startCallingVoice()
        // Applies the current picture-in-picture state at creation, so a page created while
        // already in PiP starts with mainContent hidden.
        updateLayout(isInPictureInPictureMode)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // 画中画模式变化回调
        Log.d(TAG, "画中画模式切换，当前是否在画中画: $isInPictureInPictureMode, 新配置: $newConfig")
        updateLayout(isInPictureInPictureMode)
    }

    /**
     * Builds one ICE server per URL entry, pairing entry i with user name i and password i. It
     * returns an empty list when the URL extra is absent, and also when either the user-name list
     * or the password list is absent, because then nothing is added.
     */
    private fun getIceServerList(): List<PeerConnection.IceServer> {
        // get from intent
        val usernameArray = intent.getStringArrayListExtra(EXTRA_ICE_SERVER_USER_NAME)
        val passwordArray = intent.getStringArrayListExtra(EXTRA_ICE_SERVER_PASSWORD)
        val urlArray = intent.getSerializableExtra(EXTRA_ICE_SERVER_URLS) as ArrayList<*>? ?: return emptyList()
        val iceServerList = mutableListOf<PeerConnection.IceServer>()
        for (index in urlArray.indices) {
            var urls = urlArray[index].toString()
            if (usernameArray != null && passwordArray != null) {
                // Strips square brackets from the entry's text, so an entry printing as "[x]"
                // becomes "x".
                urls = urls.replace("[", "").replace("]", "")
                val iceServer = PeerConnection.IceServer.builder(urls)
                    .setUsername(usernameArray[index])
                    .setPassword(passwordArray[index]).createIceServer()
                Log.d(TAG, "IceServer details (TURN) = ${iceServer.urls}")
                iceServerList.add(iceServer)
            }
        }
        return iceServerList
    }

    private fun startCallingVoice() {
        // Plays the first file of the call music config at the stored volume; it stops when the
        // call reaches InCalled or in onDestroy.
        val musicConfig = MusicConstants.callMusicConfig
        SystemSettingManager.startMusicPlay(
            this,
            musicConfig.type,
            musicConfig.fileNameList[0],
            true,
            SystemSettingManager.musicVolume
        );
    }

    private fun setupUI() {
        Log.d(TAG, "setupUI called")
        val displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: ""
        binding.tvDeviceName.text = displayName
        Log.d(TAG, "Display name set: $displayName")

        // Setup volume button
        binding.btnVolume.setOnClickListener {
            Log.d(TAG, "btnVolume clicked")
            // The slider is toggled first and its new state is read back: when shown, the icon
            // follows the current volume; when hidden, it shows the unpressed icon.
            viewModel.toggleVolumeSlider()
            if (viewModel.isShowedVolumeSlider() == true) {
                updateVolumeButtonIcon()
            } else {
                binding.btnVolume.setImageResource(R.drawable.calling_voice_unpress)
            }
        }

        binding.btnMinimize.setOnClickListener {
            Log.d(TAG, "点击最小化按钮，进入画中画模式")
            // 1. 先获取屏幕尺寸
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels

            // 2. 计算小窗尺寸和初始位置（屏幕右上角）
            val smallWindowWidth = screenWidth / 3  // 小窗宽度为屏幕1/3
            val smallWindowHeight = smallWindowWidth  // 保持1:1比例
            val margin = 0  // 边界距离

            // 3. 计算sourceRectHint（小窗的初始矩形位置）
            val left = screenWidth - smallWindowWidth - margin
            val top = margin
            val right = screenWidth - margin
            val bottom = top + smallWindowHeight
            // On a 720×1280 screen this gives Rect(480, 0, 720, 240), a square one third of the
            // width at the top-right corner, which matches the 1:1 aspect ratio.
            val sourceRectHint = Rect(left, top, right, bottom)
            val pipParams = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(1, 1))  // 小窗比例为1:1
                .setActions(emptyList())
                .setSourceRectHint(sourceRectHint)
                .build()
            enterPictureInPictureMode(pipParams)
        }

        binding.micBtn.setOnClickListener {
            // mMicPhoneOpened starts true, so the first tap mutes. The ViewModel is told before
            // the icon update is posted to the main thread.
            mMicPhoneOpened = !mMicPhoneOpened;
            viewModel.setLocalMic(mMicPhoneOpened)
            CoroutineScope(Dispatchers.Main).launch {
                if (mMicPhoneOpened) {
                    binding.micBtn.setImageResource(R.drawable.in_call_mic_on)
                } else {
                    binding.micBtn.setImageResource(R.drawable.in_call_mic_off)
                }
            }
        }

        // Setup volume slider
        binding.volumeSlider.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
            override fun onStartTrackingTouch(slider: CommonSlider) {}
            override fun onStopTrackingTouch(slider: CommonSlider) {}
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                Log.d(TAG, "volumeSlider onProgressChanged: progress=$value")
                // Set system volume
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value.toInt(), 0)
                Log.d(TAG, "AudioManager set volume: $value")
                // Update button icon
                updateVolumeButtonIcon()
            }
        })

        // Setup hangup button
        binding.btnHangup.setOnClickListener {
            Log.d(TAG, "btnHangup clicked")
            // A null timer means the call never reached InCalled, so hanging up now is recorded as
            // refused by this side. A connected call is recorded as a success in onDestroy
            // instead.
            if (callingTimeJob == null) {
                CallingRecorder.addRecord(
                    CallingRecorder.RecordType.CallingFail(CallingRecorder.FailReason.CallingRefuseSelf, mDeviceID, mStartTs),
                    this@CallingMasterActivity
                )
            }
            cancelCalling()
        }

        // Setup answer button
        binding.btnAnswer.setOnClickListener {
            Log.d(TAG, "btnAnswer clicked")
            // Switches to communication mode with the speaker on before connecting; onDestroy
            // restores the saved mode and turns the speaker off.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true
            CoroutineScope(Dispatchers.Default).launch {
                // connect runs off the main thread, and its outcome arrives through callState.
                viewModel.connect(this@CallingMasterActivity)
            }
        }

        // Initialize volume button icon
        updateVolumeButtonIcon()
    }

    /**
     * Disconnects on the IO dispatcher, then finishes on Main. Hang-up, remote cancel, failure and
     * the timeout all route through here, and each call launches its own disconnect; onDestroy
     * disconnects once more.
     */
    internal fun cancelCalling() {
        CoroutineScope(Dispatchers.IO).launch {
            viewModel.disconnect()
            // 切换到主线程关闭页面
            withContext(Dispatchers.Main) {
                finish()
            }
        }
    }

    private fun setupObservers() {
        Log.d(TAG, "setupObservers called")
        // Observe call state
        viewModel.callState.observe(this) { state ->
            Log.d(TAG, "callState changed: $state")
            updateUIForCallState(state)
        }

        // Observe volume slider visibility
        viewModel.showVolumeSlider.observe(this) { show ->
            Log.d(TAG, "showVolumeSlider changed: $show")
            binding.volumeSlider.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE
            if (show) {
                // Set current system volume
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                binding.volumeSlider.setValue(currentVolume.toFloat())
                Log.d(TAG, "volumeSlider set progress and max")
            }
        }
    }

    /**
     * Non-null from InCalled onward. The hang-up button, the remote HangUp branch and onDestroy
     * use it to tell a connected call from one that never connected.
     */
    private var callingTimeJob: Job? = null
    /**
     * Seconds elapsed since the call connected; onDestroy records it as the call duration.
     */
    private var callingTime = 0L
    private var mMicPhoneOpened = true
    private fun updateUIForCallState(state: WebRtcCallingViewModel.CallState) {
        Log.d(TAG, "updateUIForCallState: $state")  // 添加状态日志
        CoroutineScope(Dispatchers.Main).launch {
            when (state) {
                is WebRtcCallingViewModel.CallState.Prepared -> {
                    Log.d(TAG, "CallState.Prepared: eglBase=${state.eglBase}")
                    // Prepared and WaitAnswer both initialise the remote renderer with the EGL
                    // context carried in the state.
                    binding.webrtcViewerRemoteView.init(state.eglBase.getEglBaseContext(), null)
                }
                is WebRtcCallingViewModel.CallState.WaitAnswer -> {
                    val displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: ""
                    Log.d(TAG, "CallState.WaitAnswer device=$displayName")
                    binding.tvDeviceName.text = displayName
                    binding.tvStatus.text = getString(R.string.INVITES_YOU_TO_A_VOICE_CALL) + "..."
                    binding.webrtcViewerRemoteView.init(state.eglBase.getEglBaseContext(), null)
                    // The answer button is shown only while waiting and is hidden again on
                    // Connecting.
                    binding.btnAnswerContain.visibility = android.view.View.VISIBLE
                    binding.cancelBtnText.text = getString(R.string.CALL_DECLINE)
                }
                is WebRtcCallingViewModel.CallState.Connecting -> {
                    Log.d(TAG, "CallState.Connecting")
                    // 显示“正在连接...”等提示
                    GlobalToasty.getInstance(this@CallingMasterActivity)
                        .showNormal(getString(R.string.CALL_CONNECTING))
                    // The loading overlay is shown on Connecting and dismissed on InCalled or
                    // Failed.
                    GlobalLoading.show(this@CallingMasterActivity)
                    binding.btnAnswerContain.visibility = android.view.View.GONE
                }
                is WebRtcCallingViewModel.CallState.FoundRemote -> {
                    Log.d(TAG, "CallState.FoundRemote")
                    // 显示远端视频流
                    state.remoteVideoTrack?.addSink(binding.webrtcViewerRemoteView)
                }
                is WebRtcCallingViewModel.CallState.InCalled -> {
                    Log.d(TAG, "CallState.InCalled")
                    // 通话已接通
                    binding.tvDeviceName.text = intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: ""
                    binding.micBtnContain.visibility = android.view.View.VISIBLE
                    binding.cancelBtnText.text = getString(R.string.HANG_UP)

                    // Cancelling the timeout here keeps a connected call from being cut off 60
                    // seconds after the page opened.
                    SystemSettingManager.stopMusicPlay()
                    GlobalLoading.dismiss()
                    mCallingTimeoutJob.cancel()
                    startTelephonometry()
                }
                is WebRtcCallingViewModel.CallState.Cancel -> {
                    // 通话已取消
                    when (state.reason) {
                        WebRtcCallingViewModel.CancelReason.Refuse -> GlobalToasty.getInstance(this@CallingMasterActivity).showError(getString(R.string.CALL_DECLINED_BY_OTHER_USER))
                        WebRtcCallingViewModel.CancelReason.Busy -> GlobalToasty.getInstance(this@CallingMasterActivity).showError(getString(R.string.CALL_LINE_BUSY))
                        WebRtcCallingViewModel.CancelReason.HangUp -> {
                            // A remote hang-up before the call connected is recorded as a connect
                            // failure, and every cancel reason ends by closing the page.
                            if (callingTimeJob == null) {
                                CallingRecorder.addRecord(
                                    CallingRecorder.RecordType.ConnectFail(CallingRecorder.FailReason.ConnectingTimeoutOrNotAccept, mDeviceID, mStartTs),
                                    this@CallingMasterActivity
                                )
                            }
                            // 通话已结束，显示提示
                            GlobalToasty.getInstance(this@CallingMasterActivity).showNormal(getString(R.string.CALL_ENDED_BY_OTHER_USER))
                        }
                        else -> {}
                    }
                    // Refuse and Busy show an error, HangUp shows a notice, and other reasons show
                    // nothing; every reason then closes the page.
                    cancelCalling()
                }
                is WebRtcCallingViewModel.CallState.Failed -> {
                    Log.d(TAG, "通话失败，关闭页面")
                    GlobalToasty.getInstance(this@CallingMasterActivity).showError(getString(R.string.CONNECT_FAILED))
                    // A failure shows an error, is recorded and closes the page.
                    CallingRecorder.addRecord(
                        CallingRecorder.RecordType.ConnectFail(CallingRecorder.FailReason.ConnectingFail, mDeviceID, mStartTs),
                        this@CallingMasterActivity
                    )
                    // A failure is recorded whether or not the timer had started.
                    GlobalLoading.dismiss()
                    cancelCalling()
                }
                else -> {
                    // Any other state is only logged.
                    Log.d(TAG, "CallState.Else: $state")
                }
            }
        }
    }

    /**
     * Each tick shows the time, waits one second, then increments, so 00:00 appears at once and
     * 01:15 appears after 75 seconds. The loop runs until onDestroy cancels it.
     */
    internal fun startTelephonometry() {
        callingTimeJob = CoroutineScope(Dispatchers.Default).launch {
            callingTime = 0
            while (true) {
                showTime(callingTime)
                delay(1000)
                callingTime++
            }
        }
    }

    private suspend fun showTime(timestamp: Long) {
        withContext(Dispatchers.Main) {
            // Formats minutes and seconds: 125 gives "02:05". Minutes are not capped, so 3700
            // gives "61:40".
            binding.tvStatus.text = getString(R.string.CALL_DURATION_ACCEPTED) + " " +
                    String.format("%02d:%02d", timestamp / 60, timestamp % 60);
        }
    }

    private fun updateVolumeButtonIcon() {
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (volume == 0) {
            binding.btnVolume.setImageResource(R.drawable.silence)
        } else {
            binding.btnVolume.setImageResource(R.drawable.voice)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the music and the timeout first. Then, only if the call connected, it records a
        // success with the elapsed seconds before stopping the timer.
        SystemSettingManager.stopMusicPlay()
        mCallingTimeoutJob.cancel()
        if (callingTimeJob != null) {
            CallingRecorder.addRecord(
                CallingRecorder.RecordType.CallingSuccess(callingTime, mDeviceID, mStartTs),
                this@CallingMasterActivity
            )
            callingTimeJob?.cancel()
            callingTimeJob = null
        }
        // Restores the saved audio mode and turns the speaker off. The renderer is released here,
        // before the background disconnect releases the EGL context it was initialised with.
        audioManager.mode = mAudioModeCache
        audioManager.isSpeakerphoneOn = false
        binding.webrtcViewerRemoteView.release()

        // Leaving the page ends the call: the connection is closed and the listener lets go of the
        // ViewModel; the EGL context goes only after the factory that draws with it.
        CoroutineScope(Dispatchers.Default).launch {
            viewModel.disconnect()
            eglBase.release()
        }
    }


    // 更新布局模式（全屏/画中画）
    private fun updateLayout(isPipMode: Boolean) {
        if (isPipMode) {
            // 画中画模式：隐藏部分UI，只显示必要元素
            binding.mainContent.visibility = android.view.View.GONE
        } else {
            // 全屏模式：恢复完整UI
            binding.mainContent.visibility = android.view.View.VISIBLE
        }
    }
}
