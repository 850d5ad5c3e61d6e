/*
 * An incoming-call screen for a WebRTC call. It builds its own view model, observes the view
 * model's call-state LiveData and drives the layout through the ringing, connecting, in-call and
 * cancelled stages. Answering switches audio to communication mode with the speakerphone on and
 * connects in a background coroutine. Being in call starts a duration ticker, and a cancel shows a
 * reason toast and finishes. Microphone mute is stored in SystemSettingManager and reaches the
 * view model and icon through a flow observer. The audio mode is cached in onCreate and restored
 * in onDestroy.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcCallingViewModel
import com.galrenex.nspanelpro.ui.viewmodel.webrtc.WebRtcCompatibleMasterVM
import com.veltaFen.R
import com.veltaFen.databinding.ActivityWebrtcCallingBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import org.webrtc.VideoSink

class CallingCompatibleMasterActivity : BaseActivity() {

    private lateinit var audioManager: AudioManager

    lateinit var binding: ActivityWebrtcCallingBinding

    lateinit var viewModel: WebRtcCompatibleMasterVM

    /**
     * Set only by startTelephonometry when the call reaches InCalled and cleared only in
     * onDestroy. A non-null value is how the cancel handling tells a call that was connected from
     * one that never was.
     */
    var callingTimeJob: Job? = null

    private var mDeviceID: String? = null
    /**
     * Audio mode read in onCreate, before answering changes it to MODE_IN_COMMUNICATION, so
     * onDestroy can put it back.
     */
    private var mAudioModeCache: Int = 0
    private val mStartTs = System.currentTimeMillis()

    companion object {
        const val TAG = "CallingCompatibleMasterActivity"
        // startMinimizeWindow reads these same keys as string literals, so a renamed value here
        // must be renamed there too.
        const val EXTRA_DISPLAY_NAME = "extra_display_name"
        const val EXTRA_DEVICE_ID = "extra_device_id"
        const val EXTRA_CLIENT_ID = "extra_client_id"
    }

    /**
     * Last volume committed by the slider, starting at 100.0. It selects the volume icon (0.0
     * gives silence) and is pushed back into the slider each time the slider is shown.
     */
    private var mSpeakerVolume: Double = 100.0

    // 版本适配样式
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler {
            // If VersionUtils.inchHandler yields null, the map is empty and applyVersionStyle
            // changes nothing. Keys only take effect when applyVersionStyle looks up the same
            // literal.
            mapOf(
                "tvDeviceName" to listOf(VersionViewStyle.TextStyle(32f)),
                "tvStatus" to listOf(
                    VersionViewStyle.TextStyle(20f),
                ),
                "toolbar" to listOf(VersionViewStyle.PaddingStyle(20f, 0f, 20f, 0f)),
                "btnHangup" to listOf(VersionViewStyle.LayoutSizeStyle(95f, 95f)),
                "btnAnswer" to listOf(VersionViewStyle.LayoutSizeStyle(95f, 95f)),
                "volumeSlider" to listOf(
                    VersionViewStyle.LayoutSizeStyle(32f, 200f),
                    VersionViewStyle.MarginStyle(28, 12)
                ),
                "micBtn" to listOf(VersionViewStyle.LayoutSizeStyle(80f, 80f)),
            )
        } ?: run {
            // 备用配置
            emptyMap()
        }

    // 应用版本适配样式
    private fun applyVersionStyle() {
        // 应用设备名称样式
        versionStyles["tvDeviceName"]?.let {
            ViewStyleApplier.applyStyles(binding.tvDeviceName, it)
        }

        // 应用状态文本样式
        versionStyles["tvStatus"]?.let {
            ViewStyleApplier.applyStyles(binding.tvStatus, it)
        }

        // 应用工具栏样式
        versionStyles["toolbar"]?.let {
            ViewStyleApplier.applyStyles(binding.toolbar, it)
        }

        // 应用挂断按钮样式
        versionStyles["btnHangup"]?.let {
            ViewStyleApplier.applyStyles(binding.btnHangup, it)
        }

        // 应用音量滑块样式
        versionStyles["volumeSlider"]?.let {
            ViewStyleApplier.applyStyles(binding.volumeSlider, it)
        }

        versionStyles["micBtn"]?.let {
            ViewStyleApplier.applyStyles(binding.micBtn, it)
        }

        versionStyles["btnAnswer"]?.let {
            ViewStyleApplier.applyStyles(binding.btnAnswer, it)
        }

    }

    /**
     * The binding must exist before setupUI attaches listeners, and the audio mode is cached
     * before any answer click can change it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate called")
        super.onCreate(savedInstanceState)
        binding = ActivityWebrtcCallingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Log.d(TAG, "View binding and layout set")

        mDeviceID = intent.getStringExtra(EXTRA_DEVICE_ID)

        // Built directly instead of through a ViewModelProvider, so every activity creation gets a
        // new instance.
        viewModel = WebRtcCompatibleMasterVM(application)
        Log.d(TAG, "ViewModel initialized deviceid=$mDeviceID")
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        Log.d(TAG, "AudioManager initialized")
        mAudioModeCache = audioManager.mode

        setupUI()
        setupObservers()

        // 应用版本适配样式
        applyVersionStyle()

        // Keeps the screen on for the whole call; onDestroy turns this off again.
        SystemSettingManager.setScreenAlwaysOn(true, this)

    }

    private fun setupUI() {
        Log.d(TAG, "setupUI called")
        binding.btnVolume.setOnClickListener {
            Log.d(TAG, "btnVolume clicked")
            viewModel.toggleVolumeSlider()
            // Comparing with true also treats a null result as hidden. When the slider is now
            // shown, the icon reflects the stored volume; otherwise it shows the unpressed icon.
            if (viewModel.isShowedVolumeSlider() == true) {
                updateVolumeButtonIcon()
            } else {
                binding.btnVolume.setImageResource(R.drawable.calling_voice_unpress)
            }
        }
        binding.micBtn.setOnClickListener {
            toggleMicMute()
        }

        binding.btnMinimize.setOnClickListener {
            Log.d(TAG, "点击最小化按钮，进入画中画模式")
            // The window is created from this activity's extras before finish(), and finishing
            // runs onDestroy, which restores audio and releases the renderer.
            startMinimizeWindow()
            finish()
        }

        binding.volumeSlider.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
            override fun onStartTrackingTouch(slider: CommonSlider) {}
            // Volume is applied only when the touch ends. For 37.8 the system music volume becomes
            // 37 (truncated), while the remote volume and mSpeakerVolume get 37.8.
            override fun onStopTrackingTouch(slider: CommonSlider) {
                Log.d(TAG, "AudioManager set volume: ${slider.value.toDouble()}")
                SystemSettingManager.musicVolume = slider.value.toInt()
                viewModel.setRemoteVolume(slider.value.toDouble())
                mSpeakerVolume = slider.value.toDouble()
                updateVolumeButtonIcon()
            }

            // Intermediate drag values are only logged; nothing is applied until
            // onStopTrackingTouch.
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                Log.d(TAG, "volumeSlider onProgressChanged: progress=$value")
            }
        }
        )

        binding.btnHangup.setOnClickListener {
            Log.d(TAG, "btnHangup clicked")
            // Hanging up does not finish the activity here; the screen closes only when callState
            // later reports Cancel.
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.disconnect()
            }
        }

        binding.btnAnswer.setOnClickListener {
            Log.d(TAG, "btnAnswer clicked")
            // Audio routing is switched before connecting. Mute changes are only observed after
            // answering, so a mute set earlier reaches the view model when InCalled calls
            // applyMicMuteState.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager.isSpeakerphoneOn = true
            CoroutineScope(Dispatchers.Default).launch {
                viewModel.connect(this@CallingCompatibleMasterActivity)
            }
            updateMicIcon()
            observerMicrophoneMute()
        }

        updateVolumeButtonIcon()
    }

    private fun toggleMicMute() {
        // Only the stored setting is flipped; the view model and icon follow through the mute flow
        // collected in observerMicrophoneMute.
        val isMute = !SystemSettingManager.getMicrophoneMute()
        SystemSettingManager.setMicrophoneMute(isMute)
    }

    fun applyMicMuteState() {
        val isMute = SystemSettingManager.getMicrophoneMute()
        // localMic is the inverse of mute: a muted microphone sets localMic to false.
        viewModel.localMic = !isMute
    }

    fun updateMicIcon() {
        // Launched on Main, so it can be called from any thread; the mute value is read when the
        // coroutine runs.
        CoroutineScope(Dispatchers.Main).launch {
            val isMuting = SystemSettingManager.getMicrophoneMute()
            // 更新麦克风图标
            if (!isMuting) {
                binding.micBtn.setImageResource(R.drawable.in_call_mic_on)
            } else {
                binding.micBtn.setImageResource(R.drawable.in_call_mic_off)
            }
        }
    }


    private fun startMinimizeWindow() {
        val displayName = intent.getStringExtra("extra_display_name")
        val deviceId = intent.getStringExtra("extra_device_id")
        val uniqueClientId = intent.getStringExtra("extra_client_id")
        viewModel.createMinimizeWindow(displayName, uniqueClientId, deviceId)
    }

    private fun setupObservers() {
        Log.d(TAG, "setupObservers called")

        viewModel.callState.observe(this) { state ->
            Log.d(TAG, "callState changed: $state")
            updateUIForCallState(state)
        }

        viewModel.showVolumeSlider.observe(this) { show ->
            Log.d(TAG, "showVolumeSlider changed: $show")
            // Visibility follows the LiveData. On show, the slider is reset to the last committed
            // volume rather than keeping an uncommitted drag position.
            binding.volumeSlider.isVisible = show
            if (show) {
                binding.volumeSlider.setValue(mSpeakerVolume)
                Log.d(TAG, "volumeSlider set progress and max")
            }
        }
    }

    private fun observerMicrophoneMute() {
        lifecycleScope.launch {
            // drop(1) skips the first emitted value, so only later changes re-apply the state; the
            // icon was already set by updateMicIcon just before this is started.
            SystemSettingManager.getMicrophoneMuteFlow()
                .drop(1)
                .collectLatest { isMute ->
                    Log.d(TAG, "microphone mute update: $isMute")
                    applyMicMuteState()
                    updateMicIcon()
                }
        }
    }

    private fun updateUIForCallState(state: WebRtcCallingViewModel.CallState) {
        // Used only in the log line: whether the duration job has started.
        val connectedText = if (callingTimeJob == null) "没有接通" else "接通了"
        Log.d(TAG, "updateUIForCallState: ${state} ${connectedText}")
        // Launching on Dispatchers.Main posts the UI work instead of running it inline in the
        // observer.
        CoroutineScope(Dispatchers.Main).launch {
            when (state) {
                is WebRtcCallingViewModel.CallState.Prepared -> {
                    Log.d(TAG, "CallState.Prepared: eglBase=${state.eglBase}")
                    // The renderer is initialised with the shared EGL context here and in
                    // WaitAnswer; video is only attached later, in FoundRemote.
                    binding.webrtcViewerRemoteView.init(state.eglBase.eglBaseContext, null)
                }

                is WebRtcCallingViewModel.CallState.WaitAnswer -> {
                    val deviceName = intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: ""
                    Log.d(TAG, "CallState.WaitAnswer device=$deviceName")
                    binding.tvDeviceName.text = deviceName
                    binding.tvStatus.text = "${getString(R.string.INVITES_YOU_TO_A_VOICE_CALL)}..."
                    binding.webrtcViewerRemoteView.init(state.eglBase.eglBaseContext, null)
                    // While ringing, the answer button is shown, the left controls are hidden and
                    // the cancel button reads as decline.
                    binding.btnAnswerContain.visibility = View.VISIBLE
                    binding.leftContainer.visibility = View.GONE
                    binding.cancelBtnText.text = getString(R.string.CALL_DECLINE)
                }

                is WebRtcCallingViewModel.CallState.Connecting -> {
                    Log.d(TAG, "CallState.Connecting")
                    GlobalToasty.getInstance(this@CallingCompatibleMasterActivity)
                        .showNormal(getString(R.string.CALL_CONNECTING))
                    // The loading overlay stays up until InCalled or Cancel dismisses it.
                    GlobalLoading.show(this@CallingCompatibleMasterActivity)
                    binding.btnAnswerContain.visibility = View.GONE
                }

                is WebRtcCallingViewModel.CallState.FoundRemote -> {
                    Log.d(TAG, "CallState.FoundRemote")
                    // When the remote track is null, no sink is attached and the view stays blank.
                    state.remoteVideoTrack?.addSink(binding.webrtcViewerRemoteView as VideoSink)
                }

                is WebRtcCallingViewModel.CallState.InCalled -> {
                    Log.d(TAG, "CallState.InCalled")
                    binding.leftContainer.visibility = View.VISIBLE
                    binding.tvDeviceName.text = intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: ""
                    binding.micBtnContain.visibility = View.VISIBLE
                    binding.cancelBtnText.text = getString(R.string.HANG_UP)
                    GlobalLoading.dismiss()
                    // Starting the ticker sets callingTimeJob, which later turns a hang-up into an
                    // "ended by other user" toast. applyMicMuteState then pushes any mute chosen
                    // before connecting.
                    startTelephonometry()
                    applyMicMuteState()
                }

                is WebRtcCallingViewModel.CallState.Cancel -> {
                    when (state.reason) {
                        WebRtcCallingViewModel.CancelReason.HangUp -> {
                            // A non-null job means InCalled was reached, so the other side ended
                            // the call; otherwise the call is reported as dropped.
                            if (callingTimeJob != null) {
                                GlobalToasty.getInstance(this@CallingCompatibleMasterActivity)
                                    .showNormal(getString(R.string.CALL_ENDED_BY_OTHER_USER))
                            } else {
                                GlobalToasty.getInstance(this@CallingCompatibleMasterActivity)
                                    .showNormal(getString(R.string.CALL_DROPPED))
                            }
                        }

                        WebRtcCallingViewModel.CancelReason.Refuse -> {
                            GlobalToasty.getInstance(this@CallingCompatibleMasterActivity)
                                .showError(getString(R.string.CALL_DECLINED_BY_OTHER_USER))
                        }

                        WebRtcCallingViewModel.CancelReason.Busy -> {
                            GlobalToasty.getInstance(this@CallingCompatibleMasterActivity).showError(getString(R.string.CALL_LINE_BUSY))
                        }

                        else -> {}
                    }
                    // Every cancel reason, including those with no toast, dismisses the loading
                    // overlay and closes the screen.
                    GlobalLoading.dismiss()
                    finish()
                }

                else -> {
                    Log.d(TAG, "CallState.Else: $state")
                }
            }
        }
    }

    fun startTelephonometry() {
        // The job is stored even when telephonometryFlow is null. It then completes at once, but
        // it still counts as connected for the hang-up toast.
        callingTimeJob = CoroutineScope(Dispatchers.Default).launch {
            viewModel.telephonometryFlow?.collectLatest { duration ->
                showTime(duration)
            }
        }
    }

    suspend fun showTime(time: Long) {
        withContext(Dispatchers.Main) {
            // The value is taken as seconds and minutes are not wrapped into hours: 125 shows
            // 02:05 and 3725 shows 62:05.
            val minutes = time / 60
            val seconds = time % 60
            val str = String.format("%02d:%02d", minutes, seconds)
            binding.tvStatus.text = "${getString(R.string.CALL_DURATION_ACCEPTED)} $str"
        }
    }

    private fun updateVolumeButtonIcon() {
        // Only an exact 0.0 shows the silence icon; any other value, however small, shows the
        // normal one.
        if (mSpeakerVolume == 0.0) {
            binding.btnVolume.setImageResource(R.drawable.silence)
        } else {
            binding.btnVolume.setImageResource(R.drawable.voice)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown stops the duration collector and releases the renderer's EGL resources. It
        // restores the cached audio mode, turns the speakerphone off whatever its earlier state
        // was, and lets the screen sleep.
        callingTimeJob?.cancel()
        callingTimeJob = null
        binding.webrtcViewerRemoteView.release()
        audioManager.mode = mAudioModeCache
        audioManager.isSpeakerphoneOn = false
        SystemSettingManager.setScreenAlwaysOn(false, this)
    }
}
