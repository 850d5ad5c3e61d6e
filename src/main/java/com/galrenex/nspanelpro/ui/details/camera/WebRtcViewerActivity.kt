/*
 * Shows a live WebRTC video feed from one device, with controls for talk, listen, sleep and image
 * reversal. onCreate inflates and binds the views, caches the audio mode and starts a
 * WebRtcClientManager, whose CallingDelegate callbacks then drive the screen. When ICE connects,
 * the playMedia and resolution requests go out and the buttons appear; on disconnect, close or
 * failure the retry panel appears instead. onPause destroys the manager and the renderer and
 * restores the audio mode, and every onResume after the first rebuilds them through retryPlay. The
 * talk, listen and sleep toggles send requests and change local state only when the response
 * reports success.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.webrtc.WebRtcClientManager
import com.galrenex.common.webrtc.interfaces.CallingDelegate
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.nspanelpro.manager.camera.CameraReverseUtils
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer

class WebRtcViewerActivity : BaseDetailActivity() {
    companion object {
        const val TAG = "WebRtcViewerActivity"
    }

    /**
     * Renderer for the remote video. It is nullable because cleanupRemoteView releases it and sets
     * it to null, and recreateRemoteView puts a fresh one in its place.
     */
    var remoteView: SurfaceViewRenderer? = null
    /**
     * Exists only while a session runs. startViewer creates it, and both onPause and retryPlay
     * destroy it and clear the reference.
     */
    var mWebRtcViewerManager: WebRtcClientManager? = null
    /**
     * Filled by onReceiveClientID. Talk and listen return early while it is null, and the
     * CONNECTED branch dereferences it with !!, so the client ID must arrive before ICE connects.
     */
    var mClientID: String? = null

    lateinit var talk_button: ImageView
    lateinit var listen_button: ImageView

    lateinit var bps_text_view: TextView
    lateinit var loading_view: LinearLayout
    lateinit var replay_view: LinearLayout

    lateinit var retry_text: TextView

    lateinit var retry_button: ImageView

    lateinit var cameraReverse: ImageView

    lateinit var remote_view_container: ConstraintLayout

    lateinit var sleep_button: ImageView

    lateinit var sleepContainer: LinearLayout
    lateinit var mAudioManager: AudioManager
    /**
     * The toggle handlers read these flags to choose the state they request, and
     * refreshAudioSetting maps isTalking and isListening to audio mode and speaker routing.
     */
    var isTalking: Boolean = false
    var isListening: Boolean = false
    var isSleep: Boolean = false
    /**
     * Holds MODE_NORMAL only until onCreate reads the real mode. It is captured before any talk
     * change, so onPause and onRemoveStream restore the mode that was in effect before this
     * screen.
     */
    var audioModeCache: Int = AudioManager.MODE_NORMAL
    /**
     * The first onResume comes right after onCreate has already called startViewer, so only later
     * resumes, which follow an onPause teardown, reconnect.
     */
    private var isFirstResume: Boolean = true
    /**
     * Guards onCreatedEglBase so one renderer is not initialised twice. cleanupRemoteView resets
     * it so the next renderer can be initialised.
     */
    private var isRemoteViewInitialized = false
    /**
     * onPause cancels this job so that a pending delayed restart cannot recreate the session after
     * teardown. Each retryPlay call overwrites the reference without cancelling the earlier job.
     */
    private var retryJob: Job? = null

    lateinit var enableCamera: MaterialCardView

    lateinit var detailContainer: ConstraintLayout

    lateinit var buttonContainer: LinearLayout

    /**
     * Builds style lists keyed by the names that applyVersionStyle looks up. The ratio strings use
     * ConstraintLayout's dimensionRatio form, so detailContainer keeps 16:9 by fixing its width in
     * portrait ("W") and its height in landscape ("H"). When inchHandler yields null, the result
     * is an empty map and no style is applied.
     */
    private fun getVersionStyles(): Map<String, List<VersionViewStyle>> {
        return VersionUtils.inchHandler {
            VersionUtils.orientationHandler(
                handlePortrait = {
                    mapOf(
                        "detailContainer" to listOf(
                            VersionViewStyle.ConstraintStyle(
                                "W,16:9",
                                null,
                                null,
                                ConstraintLayout.LayoutParams.PARENT_ID
                            )
                        ),
                        "buttonContainer" to listOf(
                            VersionViewStyle.MarginStyle(null, 0, null, 19),
                            VersionViewStyle.ConstraintStyle(
                                null,
                                null,
                                Int.MIN_VALUE,
                                ConstraintLayout.LayoutParams.PARENT_ID
                            )
                        )
                    )
                },
                handleLandscape = {
                    mapOf(
                        "detailContainer" to listOf(
                            VersionViewStyle.ConstraintStyle(
                                "H,16:9",
                                null,
                                null,
                                Int.MIN_VALUE
                            )
                        ),
                        "buttonContainer" to listOf(
                            VersionViewStyle.MarginStyle(null, 20, null, 0),
                            VersionViewStyle.ConstraintStyle(
                                null,
                                null,
                                R.id.detailContainer,
                                Int.MIN_VALUE
                            )
                        )
                    )
                }
            )
        } ?: emptyMap()
    }

    /**
     * Each key is optional, so a missing entry leaves that container's layout untouched. It runs
     * at creation and again after each camera reverse toggle.
     */
    private fun applyVersionStyle() {
        val styles = getVersionStyles()
        styles["detailContainer"]?.let { ViewStyleApplier.applyStyles(detailContainer, it) }
        styles["buttonContainer"]?.let { ViewStyleApplier.applyStyles(buttonContainer, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate: WebRtc视频界面启动")
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        // The layout is inflated before super.onCreate runs, so the views exist by the time
        // base-class setup executes.
        setContentView(R.layout.activity_web_rtc_viewer)
        super.onCreate(savedInstanceState)
        // Only onDestroy clears this, so the screen stays on across pause and resume.
        SystemSettingManager.setScreenAlwaysOn(true, this)
        // 初始化视图
        Log.d(TAG, "onCreate: 开始初始化视图和音频管理器")
        initViews()
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Read before any talk toggle changes the mode, so the cached value is the one to restore
        // later.
        audioModeCache = mAudioManager.mode
        Log.d(TAG, "onCreate: 音频模式缓存设置为: $audioModeCache")

        // 开始视频播放
        startViewer()

        // The reverse state is cleared before finish so that it does not carry over to the next
        // opening of this screen.
        detailHeader.setOnRightButtonClickListener {
            CameraReverseUtils.clearReverse()
            finish()
        }

        applyVersionStyle()

        CameraReverseUtils.init()

        // The collector object is handed this activity so that power-status updates can reach its
        // sleep UI.
        observeSleepEnable()
    }

    override fun onResume() {
        super.onResume()
        // Reconnects only when this resume follows a pause, because onPause has already destroyed
        // the manager and the renderer.
        if (!isFirstResume) {
            Logger.i(TAG, "onResume 尝试重连")
            retryPlay()
        }
        isFirstResume = false
    }

    override fun onPause() {
        super.onPause()
        Logger.i(TAG, "onPause 清除视频流")
        // The retry job is cancelled first, so a delayed restart cannot rebuild the manager after
        // it is destroyed below.
        retryJob?.cancel()
        mWebRtcViewerManager?.destroy()
        mWebRtcViewerManager = null
        // The manager is destroyed before its renderer is released, so frames are no longer sent
        // to a released surface.
        cleanupRemoteView()
        // 恢复音频模式
        mAudioManager.mode = audioModeCache
        Logger.i(TAG, "onPause: 音频模式已恢复为: $audioModeCache")
        // Only the icons are reset here. isTalking, isListening and isSleep keep their values into
        // the next resume.
        listen_button.setImageResource(R.drawable.ic_listen_off)
        talk_button.setImageResource(R.drawable.ic_talk_off)
        sleep_button.setImageResource(R.drawable.ic_sleep_off)
    }

    override fun onDestroy() {
        super.onDestroy()
        SystemSettingManager.setScreenAlwaysOn(false, this)
    }

    private fun observeSleepEnable() {
        // The flow is collected in lifecycleScope, so the collection ends when the activity is
        // destroyed.
        lifecycleScope.launch {
            DeviceStatusManager
                .observeStatusProperty(deviceId, "power")
                .collect(SleepEnableCollector(this@WebRtcViewerActivity))
        }
    }

    /**
     * The target is the inverse of isSleep, and isSleep changes only when the response is exactly
     * 0. A null result, any other code or an exception leaves it unchanged. The sleep icon is not
     * touched here.
     */
    private fun onPressSleep() {
        val newSleepState = !this.isSleep
        Logger.d(TAG, "休眠模式点击: 切换状态为: ${if (newSleepState) "开启" else "关闭"}")
        lifecycleScope.launch {
            try {
                val response = onSleepControl(newSleepState)
                Logger.d(TAG, "休眠模式点击: 休眠模式切换响应: $response")
                if (response == 0) {
                    this@WebRtcViewerActivity.isSleep = newSleepState
                }
            } catch (e: Exception) {
                Logger.e(TAG, "设置休眠模式时出错: ${e.message}")
            } finally {
                // Dismissing is skipped once the activity is finishing or destroyed. The loading
                // dialog is also dismissed inside onSleepControl.
                if (!isFinishing && !isDestroyed) {
                    GlobalLoading.dismiss()
                }
            }
        }
    }

    /**
     * Maps true to power "sleep" and false to power "on" for this deviceId, runs on the IO
     * dispatcher and returns the handler's result, which may be null.
     */
    private suspend fun onSleepControl(enableSleep: Boolean): Int? {
        return withContext(Dispatchers.IO) {
            GlobalLoading.show(this@WebRtcViewerActivity)
            val response =
                changeDeviceStatusWithErrorHandle(
                    this@WebRtcViewerActivity,
                    deviceId,
                    mapOf("power" to if (enableSleep) "sleep" else "on")
                )
            Log.d(TAG, "onSleepControl: 响应结果=$response")
            GlobalLoading.dismiss()
            return@withContext response
        }
    }

    /**
     * Sets the sleep icon on and shows the sleep overlay.
     */
    fun showSleepUI() {
        sleep_button.setImageResource(R.drawable.ic_sleep_on)
        sleepContainer.visibility = View.VISIBLE
    }

    /**
     * Sets the sleep icon off and hides the sleep overlay.
     */
    fun hideSleepUI() {
        sleep_button.setImageResource(R.drawable.ic_sleep_off)
        sleepContainer.visibility = View.GONE
    }

    /**
     * Posts to the main thread so it can be called from any thread. The retry button is hidden, so
     * the offline message offers no retry from this panel.
     */
    private fun showOffline() {
        CoroutineScope(Dispatchers.Main).launch {
            replay_view.visibility = View.VISIBLE
            retry_button.visibility = View.GONE
            retry_text.text = getString(R.string.DEVICE_OFFLINE_TEXT)
            loading_view.visibility = View.GONE
            cameraReverse.visibility = View.GONE
        }
    }

    /**
     * Used when the connection drops: it shows the retry panel with the try-again text and hides
     * every control.
     */
    private fun showReplay() {
        CoroutineScope(Dispatchers.Main).launch {
            talk_button.visibility = View.GONE
            listen_button.visibility = View.GONE
            replay_view.visibility = View.VISIBLE
            retry_text.text = getString(R.string.TRY_AGAIN)
            loading_view.visibility = View.GONE
            cameraReverse.visibility = View.GONE
            sleep_button.visibility = View.GONE
        }
    }

    /**
     * The manager is destroyed off the main thread, the view is reset on the main thread, then
     * after 1000 ms the viewer restarts on the main thread. The delay separates teardown from the
     * new session.
     */
    private fun retryPlay() {
        retryJob = CoroutineScope(Dispatchers.Default).launch {
            mWebRtcViewerManager?.destroy()
            mWebRtcViewerManager = null
            withContext(Dispatchers.Main) { resetRemoteView(this@WebRtcViewerActivity) }
            delay(1000)
            withContext(Dispatchers.Main) { restartViewer(this@WebRtcViewerActivity) }
        }
    }

    /**
     * The renderer is detached from its parent before release so the container no longer holds a
     * released surface. If anything throws before the reset lines, remoteView and the flag keep
     * their old values.
     */
    fun cleanupRemoteView() {
        try {
            remoteView?.let {
                // 从父视图中移除
                val parent = it.parent
                if (parent is ViewGroup) {
                    parent.removeView(it)
                }

                // 释放资源
                it.release()
                Log.d(TAG, "cleanupRemoteView: 远程视图已清理")
            } ?: Log.d(TAG, "cleanupRemoteView: remoteView已经为null，无需清理")

            remoteView = null
            isRemoteViewInitialized = false
        } catch (e: Exception) {
            Log.e(TAG, "清理远程视图时出错: ${e.message}", e)
        }
    }

    /** 重新创建远程视图 */
    fun recreateRemoteView() {
        try {
            // 创建新的SurfaceViewRenderer
            val newRemoteView = SurfaceViewRenderer(this@WebRtcViewerActivity)
            // Reuses the layout's renderer id, so lookups by that id find the replacement.
            newRemoteView.id = R.id.webrtc_viewer_remote_view

            // 设置约束布局参数
            val params =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                )
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            // All four edges are pinned to the parent, and the ratio string constrains the size to
            // 9:16 in ConstraintLayout's dimensionRatio syntax.
            params.dimensionRatio = "w,9:16"

            // 设置背景色
            newRemoteView.setBackgroundResource(R.color.white_40)

            // 将新视图添加到父容器中
            remote_view_container.addView(newRemoteView, params)

            // 更新引用
            remoteView = newRemoteView

            Log.d(TAG, "recreateRemoteView: 新的远程视图已创建并添加到父视图")
        } catch (e: Exception) {
            Log.e(TAG, "重新创建远程视图时出错: ${e.message}", e)
        }
    }

    private fun initViews() {
        Log.d(TAG, "initViews: 开始初始化视图组件")
        try {
            // Every lookup and listener sits in one try block. If any lookup throws, the fields
            // after it stay unset and the listeners are never attached.
            remoteView = findViewById(R.id.webrtc_viewer_remote_view)
            talk_button = findViewById(R.id.talk_button)
            listen_button = findViewById(R.id.listen_btn)
            bps_text_view = findViewById(R.id.bps_text_view)
            loading_view = findViewById(R.id.loading_container)
            retry_text = findViewById(R.id.txt_retry)
            replay_view = findViewById(R.id.ll_retry)
            retry_button = findViewById(R.id.iv_retry)
            cameraReverse = findViewById(R.id.cameraReverse)
            remote_view_container = findViewById(R.id.remote_view_container)
            detailContainer = findViewById(R.id.detailContainer)
            buttonContainer = findViewById(R.id.buttonContainer)
            sleep_button = findViewById(R.id.sleep_button)
            sleepContainer = findViewById(R.id.sleep_container)
            enableCamera = findViewById(R.id.enableCamera)
            Log.d(TAG, "initViews: 按钮初始化成功")

            // The enableCamera card and the sleep button both toggle sleep through the same path.
            enableCamera.setOnClickListener { onPressSleep() }
            sleep_button.setOnClickListener { onPressSleep() }
            talk_button.setOnClickListener { onPressTalk() }
            listen_button.setOnClickListener { onPressListen() }
            retry_button.setOnClickListener { retryPlay() }
            // After the toggle, the version styles are reapplied so the container constraints are
            // set again.
            cameraReverse.setOnClickListener {
                CameraReverseUtils.toggleCameraReverse(this@WebRtcViewerActivity, lifecycleScope)
                applyVersionStyle()
            }
        } catch (e: Exception) {
            Log.e(TAG, "初始化视图时出错: ${e.message}", e)
        }
    }

    /**
     * It returns without creating a manager when deviceId is empty or the device is reported
     * offline. In those cases mWebRtcViewerManager stays null and the delegate is never called.
     */
    private fun startViewer() {
        Log.d(TAG, "startViewer: 开始启动视频查看器, 设备ID: $deviceId")
        if (deviceId.isEmpty()) {
            Log.e(TAG, "startViewer: 设备ID为空")
            return
        }
        if (DeviceStatusManager.getOnlineStatusByDeviceId(deviceId) == DeviceStatusManager.OnlineStatus.Offline) {
            Log.d(TAG, "设备已离线，不尝试播放")
            showOffline()
            return
        }
        Log.d(TAG, "startViewer: 开始WebRTC通话")
        mWebRtcViewerManager = WebRtcClientManager(this@WebRtcViewerActivity, deviceId, mWebRtcDelegate)
        // The delegate is passed in at construction, so every session callback from start onward
        // arrives in mWebRtcDelegate.
        mWebRtcViewerManager!!.start()
    }

    /**
     * The request uses the inverse of isTalking. Any failure still reaches dismissTalkLoading,
     * because exceptions are caught inside the block and the dismiss call comes after it.
     */
    private fun onPressTalk() {
        if (mClientID == null) {
            Logger.d(TAG, "对讲按钮点击: 客户端ID不存在")
            return
        }

        val newTalkState = !this.isTalking
        Logger.d(TAG, "对讲按钮点击: 切换对讲状态为: ${if (newTalkState) "开启" else "关闭"}")
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) { showTalkLoading(this@WebRtcViewerActivity) }
            try {
                val talkResponse = sendTalkSwitch(mClientID!!, newTalkState)
                Logger.d(TAG, "对讲按钮: 对讲切换响应: $talkResponse")

                // Success needs a non-null map whose "error" value equals 0. For example,
                // {"error":0} passes, while null, {} or {"error":1} are logged as failures and the
                // UI is not updated.
                if (
                    talkResponse == null ||
                    !talkResponse.containsKey("error") ||
                    talkResponse["error"] != 0
                ) {
                    Logger.e(TAG, "对讲按钮: 音频状态切换失败, 响应=$talkResponse")
                } else {
                    // When listening is off, audio is switched off for this client after talk
                    // succeeds, so enabling talk does not also start remote playback. The result
                    // of that request is only logged.
                    if (!isListening) {
                        Log.d(TAG, "对讲按钮: 当前监听是关闭状态，因此需要静音")
                        val audioResponse = sendAudioSwitch(mClientID!!, false)
                        Log.d(TAG, "对讲按钮: 静音响应: $audioResponse")
                    }
                    withContext(Dispatchers.Main) { updateTalkUi(this@WebRtcViewerActivity, newTalkState) }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "设置对讲按钮图标时出错: ${e.message}")
            }
            withContext(Dispatchers.Main) { dismissTalkLoading() }
        }
    }

    /**
     * Uses the same success check as talk. This path has no try/catch, so an exception from
     * sendAudioSwitch skips both the UI update and the dismiss.
     */
    private fun onPressListen() {
        if (mClientID == null) {
            Log.d(TAG, "监听按钮点击: 客户端ID不存在")
            return
        }

        val newListenState = !this.isListening
        Log.d(TAG, "监听按钮点击: 切换监听状态为: ${if (newListenState) "开启" else "关闭"}")
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(TAG, "监听按钮: 发送音频切换请求")
            GlobalLoading.show(this@WebRtcViewerActivity)
            val audioResponse = sendAudioSwitch(mClientID!!, newListenState)
            Log.d(TAG, "监听按钮: 音频切换响应: $audioResponse")

            if (
                audioResponse == null ||
                !audioResponse.containsKey("error") ||
                audioResponse["error"] != 0
            ) {
                Log.e(TAG, "监听按钮: 音频状态切换失败, 响应=$audioResponse")
            } else {
                withContext(Dispatchers.Main) { updateListenUi(this@WebRtcViewerActivity, newListenState) }
            }
            GlobalLoading.dismiss()
        }
    }

    /**
     * Posts to the main thread because the delegate calls it from connection callbacks. It does
     * not touch the retry panel.
     */
    private fun setButtonsVisibility(visible: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            talk_button.visibility = if (visible) View.VISIBLE else View.GONE
            listen_button.visibility = if (visible) View.VISIBLE else View.GONE
            cameraReverse.visibility = if (visible) View.VISIBLE else View.GONE
            sleep_button.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    val mWebRtcDelegate: CallingDelegate =
        object : CallingDelegate {
            override fun onReceiveClientID(clientID: String) {
                mClientID = clientID
            }

            // CONNECTED sends playMedia, shows the controls and requests the resolution, in that
            // order. DISCONNECTED, CLOSED and FAILED show the retry panel and hide the controls.
            override fun onConnectStatusChanged(newStatus: PeerConnection.IceConnectionState) {
                Log.d(TAG, "连接状态变更: 状态=$newStatus")

                when (newStatus) {
                    PeerConnection.IceConnectionState.CONNECTED -> {
                        Log.d(TAG, "连接状态变更: 连接已建立，发送播放媒体请求")
                        sendPlayMedia(mClientID!!)
                        setButtonsVisibility(true)
                        sendHDResolution(mClientID!!)
                    }
                    PeerConnection.IceConnectionState.DISCONNECTED,
                    PeerConnection.IceConnectionState.CLOSED,
                    PeerConnection.IceConnectionState.FAILED -> {
                        showReplay()
                        setButtonsVisibility(false)
                    }
                    else -> {} // 其他状态，如 CHECKING 或 NEW
                }
            }

            // The rate text is chosen by strict thresholds. For example, 2097152 gives "2.0 MB/s",
            // 1536 gives "1.5 KB/s" and exactly 1024 gives "1024 B/s". String.format uses the
            // default locale for the decimal separator.
            override fun onStateChanged(newState: WebRtcModel.RtcStats) {
                Logger.d(TAG, "播放状态开始变化 newState=$newState")
                val bytes =
                    when {
                        newState.bytesReceived > 1024 * 1024 ->
                            String.format("%.1f MB/s", newState.bytesReceived / (1024.0 * 1024.0))
                        newState.bytesReceived > 1024 ->
                            String.format("%.1f KB/s", newState.bytesReceived / 1024.0)
                        else -> "${newState.bytesReceived} B/s"
                    }
                CoroutineScope(Dispatchers.Main).launch { showBpsText(this@WebRtcViewerActivity, bytes) }
            }

            // The renderer is initialised only once per instance, and only if one exists. The flag
            // is set after init so that a repeated callback returns early.
            override fun onCreatedEglBase(eglBase: EglBase) {
                Log.d(TAG, "EGL上下文创建: 初始化远程视图")
                if (remoteView == null) {
                    Logger.e(TAG, "EGL上下文创建: remoteView为null，无法初始化")
                    return
                }

                if (isRemoteViewInitialized) {
                    Logger.w(TAG, "EGL上下文已经初始化")
                    return
                }
                remoteView!!.init(eglBase.eglBaseContext, null)
                isRemoteViewInitialized = true // 标记为已初始化
            }

            override fun onCallingStatusChanged(
                deviceid: String,
                newStatus: WebRtcModel.CallingStatus
            ) {
                Log.d(TAG, "通话状态变更: 设备ID=$deviceid, 新状态=$newStatus")
            }

            // Only the first audio track and the first video track are used. Audio is enabled at
            // full volume right away, while attaching the video is posted to the main thread
            // because it touches views.
            override fun onAddStream(stream: MediaStream) {
                Logger.d(TAG, "添加媒体流: 开始处理新的媒体流")
                val videoTrack = stream.videoTracks?.firstOrNull()
                val audioTrack = stream.audioTracks?.firstOrNull()

                // 配置音频
                if (audioTrack != null) {
                    Log.d(TAG, "添加媒体流: 配置音频轨道")
                    audioTrack.setEnabled(true)
                    audioTrack.setVolume(1.0)
                    Log.d(TAG, "添加媒体流: 音频轨道状态=${audioTrack.state().name}")
                } else {
                    Log.w(TAG, "添加媒体流: 没有可用的音频轨道")
                }

                // 配置视频
                if (videoTrack != null) {
                    Log.d(TAG, "添加媒体流: 配置视频轨道")
                    CoroutineScope(Dispatchers.Main).launch {
                        addRemoteStream(this@WebRtcViewerActivity, videoTrack)
                    }
                } else {
                    Log.e(TAG, "添加媒体流: 没有可用的视频轨道")
                }
            }

            // Removing the audio track also restores the cached audio mode and turns the
            // speakerphone off. The video track is detached on the main thread.
            override fun onRemoveStream(stream: MediaStream) {
                Log.d(TAG, "移除媒体流: 开始处理流移除")
                // 移除音频
                val audioTrack = stream.audioTracks?.firstOrNull()
                val videoTrack = stream.videoTracks?.firstOrNull()
                if (audioTrack != null) {
                    Log.d(TAG, "移除媒体流: 禁用音频轨道")
                    audioTrack.setEnabled(false)
                    Log.d(TAG, "移除媒体流: 音频轨道状态=${audioTrack.state().name}")
                    mAudioManager.mode = audioModeCache
                    mAudioManager.isSpeakerphoneOn = false
                    Log.d(TAG, "移除媒体流: 音频设置已恢复")
                } else {
                    Log.w(TAG, "移除媒体流: 没有需要移除的音频轨道")
                }

                // 移除视频
                if (videoTrack != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        removeRemoteStream(this@WebRtcViewerActivity, videoTrack)
                    }
                }
            }

            override fun onFoundIceCandidate(iceCandidate: IceCandidate) {
                /* Not Implement */
            }
        }

    /**
     * A fire-and-forget request on IO that carries the NO_SAVE_DB flag. When webSocketService is
     * null, the safe call skips the send and the response is null.
     */
    private fun sendPlayMedia(clientID: String) {
        Log.d(TAG, "sendPlayMedia: 发送播放媒体请求, 客户端ID=$clientID")
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                ServiceManager.webSocketService
                    ?.sendRelationalRequest(
                        deviceId,
                        mapOf("playMedia" to clientID, "NO_SAVE_DB" to true),
                    )
            Log.d(TAG, "sendPlayMedia: 响应结果=$response")
        }
    }

    private suspend fun sendAudioSwitch(
        clientID: String,
        enable: Boolean
    ): Map<String, Any?>? {
        Log.d(TAG, "sendAudioSwitch: 客户端ID=$clientID, 是否开启=$enable")
        // The arguments are passed in (Boolean, String) order, which selects a different
        // sendAudioSwitch overload instead of recursing into this one.
        return withContext(Dispatchers.IO) { this@WebRtcViewerActivity.sendAudioSwitch(enable, clientID) }
    }

    private suspend fun sendTalkSwitch(
        clientID: String,
        enable: Boolean,
    ): Map<String, Any?>? {
        Log.d(TAG, "sendTalkSwitch: 客户端ID=$clientID, 是否开启=$enable")
        // As with audio, swapping the argument order resolves to the other sendTalkSwitch
        // overload, and the call runs on IO.
        return withContext(Dispatchers.IO) { this@WebRtcViewerActivity.sendTalkSwitch(enable, clientID) }
    }

    /**
     * Talking selects MODE_IN_COMMUNICATION and anything else selects MODE_NORMAL. The
     * speakerphone is on whenever talking or listening is active. For example, listening without
     * talking gives MODE_NORMAL with the speaker on.
     */
    fun refreshAudioSetting() {
        // 如果切换了对讲 模式需要切换
        Log.d(
            TAG,
            "refreshAudioMode: 当前对讲状态=${if (this.isTalking) "开启" else "关闭"} " +
                "当前监听状态 ${if (!this.isListening && !this.isTalking) "关闭" else "开启"}",
        )
        mAudioManager.mode =
            when (this.isTalking) {
                false -> AudioManager.MODE_NORMAL
                true -> AudioManager.MODE_IN_COMMUNICATION
            }
        if (this.isListening || this.isTalking) {
            mAudioManager.isSpeakerphoneOn = true
        } else {
            mAudioManager.isSpeakerphoneOn = false
        }
    }

    /**
     * Sends videoResolution with value "SD" for this client, fire-and-forget on IO, with the same
     * NO_SAVE_DB flag as sendPlayMedia.
     */
    private fun sendHDResolution(clientID: String) {
        Log.d(TAG, "sendHDResolution: 发送播放标清请求, 客户端ID=$clientID")
        CoroutineScope(Dispatchers.IO).launch {
            val response =
                ServiceManager.webSocketService
                    ?.sendRelationalRequest(
                        deviceId,
                        mapOf("videoResolution" to mapOf("clientId" to clientID, "value" to "SD"), "NO_SAVE_DB" to true),
                    )
            Log.d(TAG, "sendHDResolution: 响应结果=$response")
        }
    }
}
