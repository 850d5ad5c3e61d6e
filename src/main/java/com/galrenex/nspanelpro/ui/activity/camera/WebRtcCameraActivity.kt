/*
 * Shows a remote camera's live WebRTC stream for the current deviceId and lets the user toggle
 * talk-back, listening and camera reverse. onCreate inflates the binding, caches the current audio
 * mode, then connects through a lazily built ClassicWebRtcClientManager, whose callbacks arrive at
 * mWebRtcDelegate. The delegate attaches the first video track to the remote view, disables
 * incoming audio, shows received bytes, and switches between the loading, button and retry areas.
 * The click handlers and refreshAudioSetting share the isTalking and isMute flags to set the
 * AudioManager mode and speakerphone, and onDestroy restores the cached mode and destroys the
 * manager.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.webrtc.ClassicWebRtcClientManager
import com.galrenex.common.webrtc.interfaces.CallingDelegate
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.nspanelpro.manager.camera.CameraReverseUtils
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import com.veltaFen.databinding.ActivityWebRtcViewerBinding
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

class WebRtcCameraActivity : BaseDetailActivity() {

    /**
     * Flipped by onPressTalk; it starts false, so the first tap turns talk-back on.
     */
    private var isTalking = false
    private val mAudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    /**
     * Starts true to match onAddStream, which disables the remote audio track, so the first listen
     * tap calls toggleSound(true).
     */
    private var isMute = true

    /**
     * Lazy, so the manager is built on first use, in startViewer or onDestroy; by then
     * mWebRtcDelegate, which is declared below, has already been initialized with the activity.
     */
    private val mWebRtcViewerManager by lazy {
        ClassicWebRtcClientManager(this, deviceId, mWebRtcDelegate)
    }

    companion object {
        const val TAG = "WebRtcCameraActivity"
    }

    private val mWebRtcDelegate = object : CallingDelegate {
        override fun onStateChanged(newState: WebRtcModel.RtcStats) {
            Logger.v(TAG, "播放状态开始变化 newState=$newState")
           // Thresholds are strict, so exactly 1024 prints "1024 B/s". 2048 gives "2.0 KB/s", and
           // 1572864 gives 1572864 / 1048576 = "1.5 MB/s".
           val formatBps = when {
                newState.bytesReceived > 1024 * 1024 -> String.format("%.1f MB/s", newState.bytesReceived / (1024.0 * 1024))
                newState.bytesReceived > 1024 -> String.format("%.1f KB/s", newState.bytesReceived  / 1024.0)
                else -> "${newState.bytesReceived } B/s"
            }
            // Posted to lifecycleScope, which runs on the main thread, because the view must not
            // be touched from the callback's thread.
            lifecycleScope.launch {
                binding.bpsTextView.text = formatBps
            }
        }
        override fun onCallingStatusChanged( deviceid: String, newStatus: WebRtcModel.CallingStatus) {
            Logger.d(TAG, "通话状态变更: 设备ID=$deviceid, 新状态=$newStatus")
        }
        override fun onConnectStatusChanged( newStatus: PeerConnection.IceConnectionState) {
            Logger.i(TAG, "连接状态变更: 状态=$newStatus")
            // setViewsVisibility posts its own main-thread update, so it can be called straight
            // from this callback.
            setViewsVisibility(newStatus)
        }

        override fun onReceiveClientID( clientID: String) {
        }

        override fun onCreatedEglBase( eglBase: EglBase) {
            Logger.d(TAG, "EGL上下文创建: 初始化远程视图")
            // The remote view gets the EGL context that the manager created, and onAddStream later
            // feeds frames into this same view through addSink.
            binding.webrtcViewerRemoteView.init(eglBase.eglBaseContext, null)
        }

        override fun onFoundIceCandidate( iceCandidate: IceCandidate) {
        }

        override fun onAddStream( stream: MediaStream) {
            Logger.d(TAG, "添加媒体流: 开始处理新的媒体流")
            // Only the first track of each kind is used; a null list and an empty list both give
            // null.
            val videoTrack = stream.videoTracks?.firstOrNull()
            val audioTrack = stream.audioTracks?.firstOrNull()

            audioTrack?.let {
                Logger.d(TAG, "添加媒体流: 配置音频轨道，默认禁音")
                // Disabled so remote sound stays off until the listen button enables it, which
                // matches isMute starting true.
                it.setEnabled(false)
                Logger.d(TAG, "添加媒体流: 音频轨道状态=${it.state().name}")
            } ?: Logger.w(TAG, "添加媒体流: 没有可用的音频轨道")

            if (videoTrack != null) {

                Logger.d(TAG, "添加媒体流: 配置视频轨道")
                // A failure in addSink is only logged, and the bitrate label is made visible
                // whether or not the sink was attached.
                lifecycleScope.launch {
                    try {
                        Logger.d(TAG, "添加媒体流: 视频轨道ID=${videoTrack.id()}, 状态=${videoTrack.state()}")
                        videoTrack.addSink(binding.webrtcViewerRemoteView)
                        Logger.d(TAG, "添加媒体流: 视频显示配置成功")
                    } catch (e: Exception) {
                        Logger.e(TAG, "设置远程视频视图时出错: $e")
                    }
                    binding.bpsTextView.visibility = View.VISIBLE
                }
            } else {
                Logger.e(TAG, "添加媒体流: 没有可用的视频轨道")
            }
        }

        override fun onRemoveStream( stream: MediaStream) {
            Logger.d(TAG, "移除媒体流: 开始处理流移除")
            val audioTrack = stream.audioTracks?.firstOrNull()
            val videoTrack = stream.videoTracks?.firstOrNull()

            audioTrack?.let {
                Logger.d(TAG, "移除媒体流: 禁用音频轨道")
                it.setEnabled(false)
                Logger.d(TAG, "移除媒体流: 音频轨道状态=${it.state().name}")
                // Puts back the mode cached by initAudioMode and turns the speakerphone off, but
                // only when the removed stream carried an audio track.
                mAudioManager.setMode(audioModeCache)
                mAudioManager.isSpeakerphoneOn = false
                Logger.d(TAG, "移除媒体流: 音频设置已恢复")
            } ?: Logger.w(TAG, "移除媒体流: 没有需要移除的音频轨道")

            // Hides the bitrate label only when the removed stream had video; that matches
            // onAddStream, which shows it only in that case.
            if (videoTrack != null) {
                lifecycleScope.launch {
                    binding.bpsTextView.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Assigned in onCreate before super.onCreate. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityWebRtcViewerBinding

    /**
     * The keys must match those read by applyVersionStyle. The 4-inch branch sizes the loading
     * view, action buttons, retry icon and button block. The 4.7-inch branch adds an orientation
     * split that sets the container constraints and margins. A null result from inchHandler
     * becomes an empty map, and then no style is applied.
     */
    private fun getVersionStyles(): Map<String, List<VersionViewStyle>> {
       return VersionUtils.inchHandler(
            handle4Inch =  {
               mapOf(
                    "webrtc_loading" to listOf(
                        VersionViewStyle.LayoutSizeStyle(82f, 82f)
                    ),
                    "action_button" to listOf(
                        VersionViewStyle.IconStyle(57f, 57f)
                    ),
                    "iv_retry" to listOf(
                        VersionViewStyle.IconStyle(90f, 90f)
                    ),
                    "btn_block" to listOf( VersionViewStyle.MarginStyle(topDp = 25), VersionViewStyle.LayoutSizeStyle(height = 57f))
                )
            },
            handle47Inch =   {
               VersionUtils.orientationHandler(
                    handleLandscape =  {
                       mapOf(
                            "detailContainer" to listOf(
                                VersionViewStyle.ConstraintStyle(dimensionRatio = "W,16:9", startToStart = ConstraintLayout.LayoutParams.PARENT_ID)
                            ),
                            "buttonContainer" to listOf(
                                VersionViewStyle.MarginStyle(leftDp = 19 , topDp = 0),
                                VersionViewStyle.ConstraintStyle(startToEnd = Int.MIN_VALUE, startToStart =  ConstraintLayout.LayoutParams.PARENT_ID)
                            )
                        )
                    },
                    handlePortrait =  {
                       mapOf(
                            "detailContainer" to listOf(
                                VersionViewStyle.ConstraintStyle(dimensionRatio = "H,16:9", startToStart = Int.MIN_VALUE)
                            ),
                            "buttonContainer" to listOf(
                                VersionViewStyle.MarginStyle(leftDp = 0 , topDp = 20),
                                VersionViewStyle.ConstraintStyle(startToEnd = R.id.detailContainer, startToStart = Int.MIN_VALUE)
                            )
                        )

                    }
                )
            }
        ) ?: emptyMap()
    }

    /**
     * A key is applied only when the map has it. "btn_block" and "buttonContainer" both style
     * binding.buttonContainer. Called again after a camera reverse, so the orientation-based
     * choice is recomputed.
     */
    private fun applyVersionStyle() {
       val versionStyles = getVersionStyles()
        versionStyles["webrtc_loading"]?.let { styles ->
            ViewStyleApplier.applyStyles(binding.webrtcLoading, styles)
        }
        versionStyles["action_button"]?.let { styles ->
            ViewStyleApplier.applyStyles(binding.listenBtn, styles)
            ViewStyleApplier.applyStyles(binding.talkButton, styles)
            ViewStyleApplier.applyStyles(binding.cameraReverse, styles)
        }
        versionStyles["iv_retry"]?.let { styles ->
            ViewStyleApplier.applyStyles(binding.ivRetry, styles)
        }
        versionStyles["btn_block"]?.let { styles ->
            ViewStyleApplier.applyStyles(binding.buttonContainer, styles)
        }
        versionStyles["detailContainer"]?.let { styles ->
            ViewStyleApplier.applyStyles(binding.detailContainer, styles)
        }
        versionStyles["buttonContainer"]?.let { styles ->
            ViewStyleApplier.applyStyles(binding.buttonContainer, styles)
        }
    }

    /**
     * The binding is inflated and set as content before super.onCreate. The audio mode is cached
     * before startViewer, so the cached value is the mode from before any talk-back change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags (WindowManager.LayoutParams. FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        binding = ActivityWebRtcViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        CameraReverseUtils.init()
        initViews()
        initAudioMode()
        startViewer()
        applyVersionStyle()
    }

    /**
     * The mode is restored here, but the speakerphone state set by refreshAudioSetting is reset
     * only by onRemoveStream.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAudioManager.setMode(audioModeCache)
        Logger.i(TAG, "onDestroy: 音频模式已恢复为: $audioModeCache")
        mWebRtcViewerManager.destroy()
    }

    private fun initViews() {
        binding.apply {
            talkButton.setOnClickListener { onPressTalk(it) }
            listenBtn.setOnClickListener { onPressSpeaker(it) }
            cameraReverse.setOnClickListener { toggleCameraReverse(it) }
            // Retry calls startViewer again, which reuses the same lazily built manager and calls
            // connect once more.
            ivRetry.setOnClickListener { startViewer() }
        }
        // The reverse setting is cleared only on this header button, not in onDestroy.
        binding.detailHeaderView.setOnRightButtonClickListener {
            CameraReverseUtils.clearReverse()
            finish()
        }
    }

    /**
     * Stays 0, the value of AudioManager.MODE_NORMAL, until initAudioMode reads the real mode.
     */
    private var audioModeCache = 0
    private fun initAudioMode() {
        audioModeCache = mAudioManager.mode
        Logger.d(TAG, "initAudioMode: 音频模式缓存设置为: $audioModeCache")
    }

    private fun startViewer() {
        Logger.d(TAG, "startViewer: 开始启动视频查看器, 设备ID: ${deviceId}")
        // An empty deviceId returns before loading is shown, so the areas keep the visibility
        // given by the layout.
        if (deviceId.isEmpty()) {
            Logger.e(TAG, "startViewer: 设备ID为空")
            return
        }
        Logger.d(TAG, "startViewer: 开始WebRTC")
        // Loading is shown while connect is suspended. A failed result switches to retry, and
        // later ICE states come through onConnectStatusChanged.
        setViewsVisibility(
            PeerConnection.IceConnectionState.NEW,
        )
        lifecycleScope.launch {
            val result = mWebRtcViewerManager.connect()
            result.onFailure {
                Logger.e(TAG, "startViewer: 连接失败: $it")
                setViewsVisibility(
                    PeerConnection.IceConnectionState.FAILED,
                )
            }.onSuccess {
                Logger.i(TAG, "startViewer: 连接成功: $result")
            }
        }
    }

    private fun setViewsVisibility(connectionState: PeerConnection.IceConnectionState) {
        // The states map to exactly one visible area: CONNECTED or COMPLETED shows the buttons, NEW
        // or CHECKING shows loading, and FAILED, DISCONNECTED or CLOSED shows retry. Any other
        // state hides all three.
        val isPeerConnected = connectionState == PeerConnection.IceConnectionState.CONNECTED ||
                connectionState == PeerConnection.IceConnectionState.COMPLETED

        val isPeerFailed = connectionState == PeerConnection.IceConnectionState.FAILED ||
                connectionState == PeerConnection.IceConnectionState.DISCONNECTED ||
                connectionState == PeerConnection.IceConnectionState.CLOSED

        val isPeerChecking = connectionState == PeerConnection.IceConnectionState.NEW ||
                connectionState == PeerConnection.IceConnectionState.CHECKING

        // Only talkButton, listenBtn, loadingContainer and llRetry change here; cameraReverse
        // keeps its layout visibility.
        lifecycleScope.launch {
            binding.apply {
                talkButton.visibility = if (isPeerConnected) View.VISIBLE else View.GONE
                listenBtn.visibility = if (isPeerConnected) View.VISIBLE else View.GONE
                loadingContainer.visibility = if (isPeerChecking) View.VISIBLE else View.GONE
                llRetry.visibility = if (isPeerFailed) View.VISIBLE else View.GONE
            }
        }

    }


    private fun onPressTalk(@Suppress("UNUSED_PARAMETER") view: View) {
        // The flag and icon change before toggleTalk runs. If the call throws, they stay flipped,
        // the audio settings are not refreshed, and an error toast is shown.
        isTalking = !isTalking
        val context = this
        val drawableId =
            AppCompatResources.getDrawable(
                context, if (isTalking) {
                    R.drawable.ic_talk_on
                } else {
                    R.drawable.ic_talk_off
                }
            )
        binding.talkButton.setImageDrawable(drawableId)
        runCatching {
            mWebRtcViewerManager.toggleTalk(isTalking)
        }.onSuccess {
            refreshAudioSetting()
        }.onFailure {
            GlobalToasty.getInstance(context).showError(getString(R.string.OPERATE_FAILED))
        }
    }

    private fun onPressSpeaker(@Suppress("UNUSED_PARAMETER") view: View) {
        // As in onPressTalk, the flag and icon change first, and the audio settings are refreshed
        // only when toggleSound returns without throwing.
        isMute = !isMute
        val context = this
        val drawableId =
            AppCompatResources.getDrawable(
                context, if (isMute) {
                    R.drawable.ic_listen_off
                } else {
                    R.drawable.ic_listen_on
                }
            )
        binding.listenBtn.setImageDrawable(drawableId)
        runCatching {
            // The manager takes "sound on", so it receives the inverse of isMute.
            mWebRtcViewerManager.toggleSound(!isMute)
        }.onSuccess {
            refreshAudioSetting()
        }.onFailure {
            GlobalToasty.getInstance(context).showError(getString(R.string.OPERATE_FAILED))
        }
    }

    private fun toggleCameraReverse(@Suppress("UNUSED_PARAMETER") view: View) {
        CameraReverseUtils.toggleCameraReverse(this, lifecycleScope)
        applyVersionStyle()
    }

    private fun refreshAudioSetting() {
        // The speaker is off only when muted and not talking. For example, isMute true with
        // isTalking true gives !(true and false) = true, so it stays on.
        val isOpenSpeaker = !(isMute and !isTalking)
        Logger.d(
            TAG,
            "refreshAudioMode: 当前对讲状态=${if (isTalking) "开启" else "关闭"} " +
                    "当前监听状态 ${if (!isOpenSpeaker) "关闭" else "开启"}"
        )
        // MODE_IN_COMMUNICATION is used while talking; otherwise the mode is set to MODE_NORMAL,
        // not back to the cached mode.
        mAudioManager.mode = if (isTalking) {
            AudioManager.MODE_IN_COMMUNICATION
        } else {
            AudioManager.MODE_NORMAL
        }
        mAudioManager.isSpeakerphoneOn = isOpenSpeaker
    }
}
