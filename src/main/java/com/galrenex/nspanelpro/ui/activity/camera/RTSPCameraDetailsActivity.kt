/*
 * Shows a live RTSP camera feed for one stored device, using LibVLC for playback and a header,
 * aspect toggle and mirror button for control. onCreate binds views, builds one LibVLC instance
 * and player, then loads the device on the main dispatcher; once its URL is read,
 * startCameraPlayback validates it, shows the loading view and hands a fresh Media to the player.
 * VLC events, switched to the UI thread, swap the loading, error and video views, toggle the
 * buttons and keep isVideoPlaying current, which onResume uses to choose between resuming and a
 * full restart. Failures stop playback, log a summary and TCP/network diagnostics, and show the
 * error view; onDestroy releases the player before LibVLC.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.LocalDeviceUiId
import com.galrenex.nspanelpro.manager.camera.CameraReverseUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.util.VLCVideoLayout

class RTSPCameraDetailsActivity : BaseDetailActivity() {

    companion object {
        private const val TAG = "RTSPCameraPlayerActivity"
        
        /**
         * Opens this screen for one device; getIntentData reads the "deviceId" extra back, and a
         * missing one ends in the error view.
         */
        fun start(context: Context, deviceId: String) {
            val intent = Intent(context, RTSPCameraDetailsActivity::class.java).apply {
                putExtra("uiId", LocalDeviceUiId.RTSP_CAMERA.value)
                putExtra("deviceId", deviceId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Runs the device lookup on the main thread, so the fields it sets and the views it touches
     * are safe to use from the lookup's body.
     */
    private val scope = CoroutineScope(Dispatchers.Main)


    private lateinit var rootConstraintLayout: ConstraintLayout
    private lateinit var detailHeaderView: DetailHeaderView
    private lateinit var vlcVideoLayout: VLCVideoLayout
    private lateinit var loadingLayout: LinearLayout
    private lateinit var errorLayout: Empty
    private lateinit var cameraSizeToggle: ImageView
    lateinit var cameraPlayerContainer: FrameLayout
    private lateinit var cameraReverse: ImageView

    private var cameraId: String? = null
    private var cameraName: String? = null
    private var rtspUrl: String? = null
    /**
     * False means 16:9, true means 4:3; the container ratio, the VLC aspect string and the toggle
     * icon are all derived from this one flag.
     */
    private var isAspectRatioFourThree: Boolean = false
    /**
     * Set true by the Playing event and false by Stopped, errors and EndReached, but not by pause,
     * so onResume can tell a paused stream from one that must be rebuilt.
     */
    private var isVideoPlaying: Boolean = false

    private var libVLC: LibVLC? = null
    private var vlcPlayer: MediaPlayer? = null

    /**
     * Logs every non-encoder codec with a "video/" MIME type, one line per codec and type pair;
     * any failure is logged and swallowed.
     */
    private fun logAvailableCodecs() {
        try {
            val codecInfos = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
            Logger.d(TAG, "=== Available Video Decoders ===")
            for (info in codecInfos) {
                // 只列出解码器的视频类型
                if (!info.isEncoder) {
                    for (type in info.supportedTypes) {
                        if (type.startsWith("video/")) {
                            Logger.d(TAG, "Decoder: ${info.name} - Type: $type")
                        }
                    }
                }
            }
            Logger.d(TAG, "=== End of Codec List ===")
        } catch (e: Exception) {
            Logger.e(TAG, "Error logging available codecs: ${e.message}")
        }
    }

    /**
     * Order matters: setupVlcPlayer uses vlcVideoLayout and cameraPlayerContainer, so initViews
     * must run first or the lateinit fields throw, and getIntentData comes after the player exists
     * because loading ends in startPlaybackWithUrl.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_rtsp_camera_detail)
        super.onCreate(savedInstanceState)
        initViews()
        setupVlcPlayer()
        getIntentData()

        // Keeps the screen on while the feed is open; onDestroy turns it back off.
        SystemSettingManager.setScreenAlwaysOn(true, this)
        CameraReverseUtils.init()

        applyVersionStyle()
    }

    /**
     * Picks a per-orientation style for the player container; when inchHandler yields null, the
     * map is empty and applyVersionStyle changes nothing.
     */
    private fun getVersionStyles(): Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler {
            VersionUtils.orientationHandler(
                handlePortrait = {
                    mapOf(
                        "cameraPlayerContainer" to listOf(
                            VersionViewStyle.ConstraintStyle("W,16:9", null, null, 0)
                        )
                    )
                },
                handleLandscape = {
                    mapOf(
                        "cameraPlayerContainer" to listOf(
                            VersionViewStyle.ConstraintStyle("H,16:9", null, null, Int.MIN_VALUE)
                        )
                    )
                }
            )
        } ?: emptyMap()


    /**
     * Applies only the "cameraPlayerContainer" entry; any other keys in the map are ignored.
     */
    private fun applyVersionStyle() {
        val styles = getVersionStyles()

        styles["cameraPlayerContainer"]?.let { viewStyle ->
            ViewStyleApplier.applyStyles(cameraPlayerContainer, viewStyle)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.d(TAG, "onConfigurationChanged: $newConfig")
        super.onConfigurationChanged(newConfig)
        // The flag-derived ratio is reapplied after rotation so the constraint change made by the
        // toggle survives the new configuration.
        applyLayoutForOrientationAndAspect(newConfig.orientation)
    }

    /**
     * Clones the root's current constraints, changes only the container's dimension ratio, and
     * applies them back, so all other constraints stay as laid out. The orientation argument is
     * not read; the icon is set to match the ratio now shown, e.g. flag true gives "4:3" and
     * camera_size_4_3.
     */
    private fun applyLayoutForOrientationAndAspect(orientation: Int) {
        try {
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootConstraintLayout)

            // 当前isAspectRatioFourThree为true时表示切换到4:3，否则16:9
            val dimensionRatio = if (isAspectRatioFourThree) "4:3" else "16:9"
            constraintSet.setDimensionRatio(R.id.cameraPlayerContainer, dimensionRatio)


            constraintSet.applyTo(rootConstraintLayout)
            cameraSizeToggle.setImageResource(
                if (isAspectRatioFourThree) R.drawable.camera_size_4_3 else R.drawable.camera_size_16_9
            )

        } catch (e: Exception) {
            Logger.e(TAG, "applyLayoutForOrientationAndAspect error: $e")
        }
    }

    /**
     * A null deviceId skips loading entirely and leaves the error view showing.
     */
    private fun getIntentData() {
        val deviceId = intent.getStringExtra("deviceId")
        if (deviceId != null) {
            loadCameraDataFromDatabase(deviceId)
        } else {
            Logger.e(TAG, "Device ID is required")
            showError()
        }
    }

    /**
     * Copies id, name and the "rtspUrl" tag into fields that the settings screen, the summary log
     * and onResume read. A missing tag becomes "" and stops here with the error view, the same as
     * an unknown device or a thrown lookup.
     */
    private fun loadCameraDataFromDatabase(deviceId: String) {
        scope.launch {
            try {
                val deviceRepository = DeviceRepository.getInstance(this@RTSPCameraDetailsActivity)
                val device = deviceRepository.getDeviceById(deviceId)
                
                if (device != null) {
                    cameraId = device.deviceId
                    cameraName = device.name
                    rtspUrl = device.tags?.get("rtspUrl")?.toString() ?: ""
                    
                    if (rtspUrl.isNullOrEmpty()) {
                        Logger.e(TAG, "RTSP URL is empty for device: $deviceId")
                        showError()
                        return@launch
                    }
                    
                    // Credentials are masked before logging; see maskCredentials.
                    Logger.d(TAG, "Loaded camera data from database - ID: $cameraId, Name: $cameraName, URL: ${maskCredentials(rtspUrl)}")
                    startCameraPlayback()
                } else {
                    Logger.e(TAG, "Device not found: $deviceId")
                    showError()
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Error loading camera data: $e")
                showError()
            }
        }
    }

    /**
     * Binds every lateinit view, so no other method may touch them before this runs; the final
     * call sets the container ratio and icon from the default 16:9 flag before any video arrives.
     */
    private fun initViews() {
        rootConstraintLayout = findViewById(R.id.rootConstraintLayout)
        detailHeaderView = findViewById(R.id.detailHeaderView)
        vlcVideoLayout = findViewById(R.id.vlcVideoLayout)
        loadingLayout = findViewById(R.id.loadingLayout)
        errorLayout = findViewById(R.id.errorLayout)
        cameraSizeToggle = findViewById(R.id.cameraSizeToggle)
        cameraPlayerContainer = findViewById(R.id.cameraPlayerContainer)
        
        // 设置比例切换按钮点击事件
        cameraSizeToggle.setOnClickListener {
            toggleAspectRatio()
        }

        cameraReverse = findViewById(R.id.cameraReverse)
        cameraReverse.setOnClickListener {
            toggleCameraReverse()
        }


        setupHeaderView()
        applyLayoutForOrientationAndAspect(resources.configuration.orientation)
    }

    private fun setupHeaderView() {
        // 显示菜单按钮
        detailHeaderView.showMenuButton()
        // 设置返回按钮
        detailHeaderView.setOnRightButtonClickListener {
            // Clears the mirror state before leaving so the next camera screen does not start
            // mirrored.
            com.galrenex.nspanelpro.manager.camera.CameraReverseUtils.clearReverse()

            finish()
        }
        // 设置菜单按钮点击事件
        detailHeaderView.setOnMenuButtonClickListener {
            openCameraSettings()
        }
    }

    /**
     * Does nothing until the device load has set cameraId; null name or URL are passed on as "".
     */
    private fun openCameraSettings() {
        cameraId?.let { id ->
            val intent = Intent(this, RTSPCameraSettingsActivity::class.java)
            intent.putExtra("camera_id", id)
            intent.putExtra("camera_name", cameraName ?: "")
            intent.putExtra("rtsp_url", rtspUrl ?: "")
            startActivity(intent)
        }
    }

    /**
     * The mirror and aspect buttons are shown only while video is playing and hidden on stop,
     * error and end of stream.
     */
    private fun showOperationButton(show: Boolean) {
        cameraReverse.visibility = if (show) View.VISIBLE else View.GONE
        cameraSizeToggle.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Returns early when both objects exist, so a second call cannot leak a player; if only one
     * exists, releaseVlcPlayer clears it before both are rebuilt. The instance arguments force
     * RTSP over TCP, keep caching short and allow any hardware decoder.
     */
    private fun setupVlcPlayer() {
        if (libVLC != null && vlcPlayer != null) return
        releaseVlcPlayer()
        val args = arrayListOf(
            "--rtsp-tcp",
            "--network-caching=200",
            "--live-caching=150",
            "--file-caching=0",
            "--clock-jitter=0",
            "--clock-synchro=0",
            "--no-drop-late-frames",
            "--no-skip-frames",
            "--avcodec-hw=any"
        )
        libVLC = LibVLC(this, args)
        // VLC fires events on its own thread, so each one is posted to the UI thread before views
        // or fields are touched.
        vlcPlayer = MediaPlayer(libVLC!!).apply {
            // RTSP 事件监听
            setEventListener { event ->
                runOnUiThread {
                    when (event.type) {
                        // ========== RTSP/流 核心事件 ==========
                        MediaPlayer.Event.Buffering -> {
                            Logger.d(TAG, "VLC buffering: ${event.buffering}")
                        }
                        MediaPlayer.Event.Playing -> {
                            Logger.d(TAG, "VLC playing")
                            showVideo()
                            showOperationButton(true)
                            isVideoPlaying = true
                        }
                        MediaPlayer.Event.Stopped -> {
                            Logger.d(TAG, "VLC stopped")
                            isVideoPlaying = false
                            showOperationButton(false)
                        }
                        MediaPlayer.Event.EncounteredError -> {
                            Logger.e(TAG, "VLC encountered error， RTSP 协议层失败，URL路径/认证错误")
                            isVideoPlaying = false
                            handlePlaybackError("RTSP 连接失败")
                            showOperationButton(false)
                        }
                        MediaPlayer.Event.EndReached -> {
                            Logger.d(TAG, "VLC end reached")
                            isVideoPlaying = false
                            showOperationButton(false)
                            // A live stream that ends is treated as a dropped connection and
                            // reconnected with the same URL, showing the loading view meanwhile.
                            restartPlayback()
                        }


                    }
                }
            }
        }
        // Renders into vlcVideoLayout with no display manager; the two false flags leave subtitles
        // and the texture-view mode off.
        vlcPlayer?.attachViews(
            vlcVideoLayout,
            null,
            false,
            false
        )

        // 初始化时设置16:9比例
        vlcPlayer?.setAspectRatio("16:9")
        // Scale 0 lets VLC fit the picture to the surface instead of using a fixed zoom.
        vlcPlayer?.scale = 0f

        // Starts the player at the device's current local volume, read once here.
        var current_volume = SystemSettingManager.getLocalVolumeInfo().volume
        Logger.d(TAG," 当前系统音量 $current_volume")
        vlcPlayer?.setVolume(current_volume)

        
        // 添加Container布局变化监听器，确保VLC知道正确的播放区域
        cameraPlayerContainer.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val width = right - left
            val height = bottom - top
            if (width > 0 && height > 0) {
                Logger.d(TAG, "容器尺寸变化，通知 VLC: ${width}x${height}")
                // 通知 VLC 容器尺寸变化，确保它知道可以用的播放区域
                // 对于 2.7.8
                if (VersionUtils.is278()) {
                    vlcPlayer?.vlcVout?.setWindowSize(
                        width,
                        height
                    )
                }
                // 重设当前比例，确保保持正确（应用当前状态的比例）
                vlcPlayer?.aspectRatio = if (isAspectRatioFourThree) "4:3" else "16:9"
                vlcPlayer?.scale = 0f
            }
        }
    }

    /**
     * Validates the URL, shows loading, starts diagnostics in the background and then plays;
     * diagnostics only log and never change what the screen shows.
     */
    private fun startCameraPlayback() {
        val url = rtspUrl
        if (url.isNullOrEmpty()) {
            Logger.e(TAG, "RTSP URL is null or empty")
            showError()
            return
        }

        if (!isValidRtspUrl(url)) {
            Logger.e(TAG, "Invalid RTSP URL: ${maskCredentials(rtspUrl)}")
            showError()
            return
        }

        // 初始化基本状态
        showLoading()

        CoroutineScope(Dispatchers.IO).launch {
            diagnosisBeforePlay(url)
        }

        // Reset before starting so only a fresh Playing event marks the stream as live.
        isVideoPlaying = false
        
        try {
            Logger.d(TAG, "Trying RTSP URL: ${maskCredentials(rtspUrl)}")
            startPlaybackWithUrl(url)
        } catch (e: Exception) {
            Logger.e(TAG, "Error starting RTSP playback: $e")
            handlePlaybackError("启动播放失败: ${e.message}")
        }
    }

    /**
     * Logs host, port, a TCP reachability test and the active network type. For "cam.local/live"
     * the prefix is added, uri.port is -1, so port becomes 554, the usual RTSP port. Every failure
     * is caught and logged, so this never throws to its caller.
     */
    private suspend fun diagnosisBeforePlay(url: String) {
        try {
            val uri = Uri.parse(if (url.startsWith("rtsp://")) url else "rtsp://$url")
            val host = uri.host ?: run {
                Logger.e(TAG, "诊断: cannot parse host from URL: ${maskCredentials(url)}"); return
            }
            val port = if (uri.port != -1) uri.port else 554
            Logger.d(TAG, "诊断: host=$host port=$port")

            // TCP 连通性测试
            val tcpOk = withContext(Dispatchers.IO) {
                try {
                    // use closes the socket whether or not the connect succeeds; the timeout is
                    // 3000 ms.
                    java.net.Socket().use { it.connect(InetSocketAddress(host, port), 3000) }
                    true
                } catch (e: Exception) {
                    Logger.e(
                        TAG,
                        "诊断: TCP connect failed - ${e.javaClass.simpleName}: ${e.message}"
                    )
                    false
                }
            }
            Logger.d(TAG, "诊断: TCP 可用=$tcpOk")

            // 网络状态快照
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            Logger.d(
                TAG,
                "诊断: networkType=${info?.typeName} connected=${info?.isConnected}"
            )

        } catch (e: Exception) {
            Logger.e(TAG, "诊断 error: ${e.message}")
        }
    }
    
    /**
     * Logs the state summary before stopping, so the summary shows the player as it was at the
     * failure. The message only goes to the log; the error view always shows the fixed RTSP
     * failure string.
     */
    private fun handlePlaybackError(errorMessage: String) {
        Logger.e(TAG, "Playback error: $errorMessage")

        // 后台诊断连接，用于定位错误
        CoroutineScope(Dispatchers.IO).launch {
            diagnosisBeforePlay(rtspUrl!!)
        }

        // Log final summary
        logPlaybackSummary()
        
        // Stop VLC playback
        vlcPlayer?.stop()
        vlcPlayer?.media?.release()
        
        // Show error state
        showError()
    }

    /**
     * Checks the shared player fields through local copies so each null case ends in the error
     * view instead of a crash. Any exception not caught by the inner blocks is caught at the end
     * and handled the same way.
     */
    private fun startPlaybackWithUrl(url: String) {
        try {
            val fixedUrl = normalizeRtspUrl(url)
            Logger.d(TAG, "Starting RTSP playback: ${maskCredentials(fixedUrl)}")

            val localLibVLC = libVLC
            if (localLibVLC == null) {
                Logger.e(TAG, "LibVLC instance is null")
                handlePlaybackError("播放器初始化失败")
                return
            }

            val localVlcPlayer = vlcPlayer
            if (localVlcPlayer == null) {
                Logger.e(TAG, "VLC player is null")
                handlePlaybackError("播放器初始化失败")
                return
            }

            // 创建媒体对象
            val media = try {
                // These options are set on this Media only and apply to this one input, next to
                // the instance arguments given in setupVlcPlayer.
                Media(localLibVLC, Uri.parse(fixedUrl)).apply {
                    setHWDecoderEnabled(true, true)

                    addOption(":rtsp-tcp")

                    addOption(":network-caching=200")
                    addOption(":live-caching=150")
                    addOption(":clock-jitter=5000")
                    addOption(":clock-synchro=1")

                    addOption(":avcodec-hw=any")
                    addOption(":drop-late-frames=false")
                    addOption(":skip-frames=false")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Error creating VLC media: ${e.message}")
                handlePlaybackError("启动播放失败: ${e.message}")
                return
            }

            try {
                Logger.d(TAG, "准备开始播放前的 play ")
                // The previous media is stopped and released before the new one is set, so
                // reconnects via restartPlayback or onResume do not pile up media objects.
                localVlcPlayer.stop()
                localVlcPlayer.media?.release()
                localVlcPlayer.media = media
                // The player keeps its own reference to the media, so the local one is dropped
                // right after setting it.
                media.release()
                localVlcPlayer.play()
                // 此处按 isAspectRatioFourThree 的当前比例设置
                val dimensionRatio = if (isAspectRatioFourThree) "4:3" else "16:9"
                vlcPlayer?.aspectRatio = dimensionRatio
                // 设置scale为0以适应容器
                vlcPlayer?.scale = 0f

                Logger.d(TAG, " play 结束")
            } catch (e: Exception) {
                Logger.e(TAG, "Error starting VLC playback: ${e.message}")
                handlePlaybackError("RTSP 连接失败：${e.message}")
                Logger.d(TAG, " release ")
                media.release()
                Logger.d(TAG, " release 结束")

            }
        } catch (e: Exception) {
            Logger.e(TAG, "Error starting RTSP playback: ${e}")
            handlePlaybackError("启动播放失败: ${e.message}")
        }
    }
    
    /**
     * If rtspUrl is null, nothing starts and the loading view stays visible.
     */
    private fun restartPlayback() {
        Logger.d(TAG, "Restarting playback")
        showLoading()
        rtspUrl?.let { url ->
            startPlaybackWithUrl(url)
        }
    }

    /**
     * showLoading, showError and showVideo each leave exactly one of the loading, error and video
     * views visible.
     */
    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        vlcVideoLayout.visibility = View.GONE
    }

    private fun showError() {
        loadingLayout.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
        vlcVideoLayout.visibility = View.GONE
        errorLayout.setText(getString(R.string.CAMERA_PLAY_FAIL_CHK_RTSP))
    }

    private fun showVideo() {
        loadingLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
        vlcVideoLayout.visibility = View.VISIBLE
    }

    private fun maskCredentials(url: String?): String? =
        url?.replace(Regex("[^/@]*@"), "***@")

    private fun normalizeRtspUrl(url: String): String {
        Logger.d(TAG, "Trying RTSP URL: ${maskCredentials(rtspUrl)}")

        return if (url.startsWith("rtsp://")) {
            url
        } else {
            // 如果URL不以rtsp://开头，添加前缀
            "rtsp://$url"
        }
    }
    
    private fun isValidRtspUrl(url: String): Boolean {
        // 先标准化URL（添加rtsp://前缀如果需要）
        val normalizedUrl = normalizeRtspUrl(url)
        
        try {
            // 对于RTSP URL，要求必须有host
            val hasHost = when {
                normalizedUrl.contains("@") -> true  // 用户名@主机
                normalizedUrl.contains("://") -> {
                    val parts = normalizedUrl.split("://")
                    parts.size > 1
                }
                else -> false
            }
            
            // RTSP URL必须包含host
            Logger.d(TAG, "URL validation - hasHost: $hasHost")
            
            return hasHost
        } catch (e: Exception) {
            Logger.e(TAG, "Error validating URL: ${maskCredentials(normalizedUrl)}, error: $e")
            return false
        }
    }

    /**
     * Only acts when the player is not playing and a URL is known: a stream paused by onPause is
     * resumed with play(), anything else is rebuilt from scratch. Before the device load sets
     * rtspUrl, this starts nothing.
     */
    override fun onResume() {
        super.onResume()
        if (vlcPlayer?.isPlaying != true) {
            // 如果有URL，尝试重新开始播放
            if (rtspUrl != null) {
                if (isVideoPlaying) {
                    // 如果视频正在播放，重新开始播放
                    vlcPlayer?.play()
                } else {
                    // 如果视频没有播放，开始播放
                    startCameraPlayback()
                }
            }
        }
    }

    /**
     * isVideoPlaying is left true here, which is what lets onResume resume instead of
     * reconnecting.
     */
    override fun onPause() {
        super.onPause()
        // 暂停视频播放
        if (vlcPlayer?.isPlaying == true) {
            vlcPlayer?.pause()
        }
    }
    
    /**
     * The string is chosen from the old flag, so it is already the target ratio: with the flag
     * false it yields "4:3", then the flag turns true and the layout also switches to 4:3.
     */
    private fun toggleAspectRatio() {
        // 切换比例
        val currentDimensionRatio = if (isAspectRatioFourThree) "16:9" else "4:3"

        // 切换到另一个比例
        isAspectRatioFourThree = !isAspectRatioFourThree

        // 应用新的比例到VLC
        vlcPlayer?.aspectRatio = currentDimensionRatio
        vlcPlayer?.scale = 0f

        // 更新容器大小（通过约束布局）
        applyLayoutForOrientationAndAspect(resources.configuration.orientation)
    }
    
    /**
     * Mirroring may change layout, so the version style and the flag's ratio are both reapplied
     * afterwards.
     */
    private fun toggleCameraReverse() {
        CameraReverseUtils.toggleCameraReverse(this, this.lifecycleScope)
        applyVersionStyle()
        applyLayoutForOrientationAndAspect(resources.configuration.orientation)
    }
    
    /**
     * Writes IDs, the masked URL, the flag and, when a player exists, its playing state, time,
     * length and media state as one block in the log.
     */
    private fun logPlaybackSummary() {
        Logger.d(TAG, "=== RTSP Playback Summary ===")
        Logger.d(TAG, "Camera ID: $cameraId")
        Logger.d(TAG, "Camera Name: $cameraName")
        Logger.d(TAG, "RTSP URL: ${maskCredentials(rtspUrl)}")
        Logger.d(TAG, "Video Playing: $isVideoPlaying")

        // VLC状态信息
        vlcPlayer?.let { player ->
            Logger.d(TAG, "VLC isPlaying: ${player.isPlaying}")
            Logger.d(TAG, "VLC time: ${player.time}")
            Logger.d(TAG, "VLC length: ${player.length}")
            Logger.d(TAG, "VLC state: ${player.media?.let { media -> toVlcStateName(media.state) }}")
        }

        Logger.d(TAG, "=== End Summary ===")
    }

    /**
     * Turns a media state number into a label with a likely cause; any number not listed gives
     * "Unknown(n)".
     */
    private fun toVlcStateName(state: Int): String {
        return when (state) {
            IMedia.State.NothingSpecial ->
                "NothingSpecial: 始默认状态，什么都没发生"

            IMedia.State.Opening ->
                "Opening：长时间卡住触发超时：TCP 能连通但 RTSP 握手无响应，通常是摄像头固件问题或协议不兼容。"

            MediaPlayer.Event.Buffering ->
                "Buffering：网络带宽不足或摄像头出流不稳定"

            IMedia.State.Playing ->
                "Playing"

            IMedia.State.Paused ->
                "Paused"

            IMedia.State.Stopped ->
                "Stopped: 一般是代码主动调用了 stop()，不是摄像头问题"

            IMedia.State.Ended ->
                "Ended: 流被摄像头主动断开，常见于摄像头设置了最大连接时长，或摄像头重启"

            IMedia.State.Error ->
                "Error: 最常见的失败状态。可能是 URL 路径错误、用户名密码错误、摄像头返回了非标准 RTSP 响应"

            else ->
                "Unknown($state)"
        }
    }

    /**
     * The summary is logged before release, while the player still exists, so it records the final
     * state.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        // Log final summary before cleanup
        logPlaybackSummary()
        
        // Clean up VLC resources
        releaseVlcPlayer()

        SystemSettingManager.setScreenAlwaysOn(false, this)
    }

    /**
     * Each release sits in its own try with a finally that nulls the field, so the fields end up
     * null even when release throws and setupVlcPlayer can rebuild. The player is released before
     * the LibVLC it was built from.
     */
    private fun releaseVlcPlayer() {
        try {
            vlcPlayer?.apply {
                stop()
                detachViews()
                setEventListener(null)
                release()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Error releasing VLC player: ${e.message}")
        } finally {
            vlcPlayer = null
        }
        try {
            libVLC?.release()
        } catch (e: Exception) {
            Logger.e(TAG, "Error releasing LibVLC: ${e.message}")
        } finally {
            libVLC = null
        }
    }
}
