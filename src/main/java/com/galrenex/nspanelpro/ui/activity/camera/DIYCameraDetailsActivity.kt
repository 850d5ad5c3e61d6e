/*
 * Shows the live MJPEG feed of one DIY camera, chosen by the "deviceId" extra that start() puts in
 * the launch intent. onCreate wires the header and reverse buttons, observes the view model's
 * cameraState and mjpegStream, and only then asks the view model to start the camera. State
 * changes switch the loading, error, player and reverse views, and each stream that arrives
 * becomes the player's source. onPause unsubscribes and stops playback, onResume starts the camera
 * again only if it was playing, and onDestroy stops playback and releases the keep-screen-on
 * setting.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.LocalDeviceUiId
import com.galrenex.nspanelpro.manager.camera.CameraReverseUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.camera.DIYCameraDetailsViewModel
import com.veltaFen.R
import com.veltaFen.databinding.ActivityDiyCameraDetailBinding
import com.github.niqdev.mjpeg.DisplayMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * DIY摄像头详情页面
 * 提供摄像头播放、暂停、返回、设置等功能
 */
class DIYCameraDetailsActivity : BaseDetailActivity() {

    /**
     * Assigned first thing in onCreate; every other method reaches the views through it.
     */
    private lateinit var binding: ActivityDiyCameraDetailBinding
    /**
     * Holds cameraState, mjpegStream and deviceEntity, which the observers, openCameraSettings and
     * onResume read.
     */
    private val viewModel: DIYCameraDetailsViewModel by viewModels()

    companion object {
        const val TAG = "DIYCameraDetailsActivity"

        /**
         * 启动DIY摄像头详情页面
         * @param context 上下文
         * @param deviceId 设备ID
         */
        fun start(context: Context, deviceId: String) {
            val intent = Intent(context, DIYCameraDetailsActivity::class.java)
            // The "deviceId" key must match the reads in initializeCamera and openCameraSettings,
            // or the page shows the error views.
            intent.putExtra("uiId", LocalDeviceUiId.DIY_CAMERA.value)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityDiyCameraDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The layout is already set when the base class's onCreate runs.
        super.onCreate(savedInstanceState)

        // Keeps the display on while the feed is shown; onDestroy turns this off again.
        SystemSettingManager.setScreenAlwaysOn(true, this)

        // Observers are registered before initializeCamera, so state and stream updates that
        // start-up triggers reach updateUIByState and the player.
        initViews()
        setupObservers()
        initializeCamera()
        applyVersionStyle()
        CameraReverseUtils.init()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        binding.detailHeaderView.apply {
            showMenuButton()

            // 设置设置按钮点击事件
            setOnMenuButtonClickListener {
                openCameraSettings()
            }

            // Clears the reverse setting held by CameraReverseUtils before closing the page.
            setOnRightButtonClickListener {
                CameraReverseUtils.clearReverse()
                finish()
            }
        }

        binding.cameraReverse.setOnClickListener {
            // The container styles are applied again after each toggle.
            CameraReverseUtils.toggleCameraReverse(this, lifecycleScope)
            applyVersionStyle()
        }
    }

    /**
     * Maps view names to style lists. orientationHandler picks one of the two lambdas: the first
     * sizes cameraPlayerContainer with a "W,16:9" ratio, the second with "H,16:9". If inchHandler
     * yields null, the map is empty and applyVersionStyle changes nothing.
     */
    private fun getVersionStyles(): Map<String, List<VersionViewStyle>> {
        return VersionUtils.inchHandler {
            VersionUtils.orientationHandler({
                mapOf(
                    "cameraPlayerContainer" to listOf(
                        VersionViewStyle.ConstraintStyle("W,16:9", null, null, 0),
                    ),
                    "buttonContainer" to listOf(
                        VersionViewStyle.MarginStyle(null, 0, null, 19),
                        VersionViewStyle.ConstraintStyle(null, null, Int.MIN_VALUE, 0),
                    )
                )
            }, {
                mapOf(
                    "cameraPlayerContainer" to listOf(
                        VersionViewStyle.ConstraintStyle("H,16:9", null, null, Int.MIN_VALUE),
                    ),
                    "buttonContainer" to listOf(
                        VersionViewStyle.MarginStyle(null, 20, null, 0),
                        VersionViewStyle.ConstraintStyle(null, null, R.id.detailContainer, Int.MIN_VALUE),
                    )
                )
            })
        } ?: emptyMap()
    }

    private fun applyVersionStyle() {
        val styles = getVersionStyles()
        // Only the player container's entry is applied here.
        styles["cameraPlayerContainer"]?.let {
            ViewStyleApplier.applyStyles(binding.cameraPlayerContainer, it)
        }
    }

    /**
     * 设置观察者
     */
    private fun setupObservers() {
        // 观察摄像头状态
        viewModel.cameraState.observe(this) { state ->
            Logger.d(TAG, "摄像头状态变化: $state")
            // The LiveData observer is bound to this activity's lifecycle, so updates arrive only
            // while it is active.
            updateUIByState(state)
        }

        // 观察 MJPEG 流
        viewModel.mjpegStream.observe(this) { mjpegStream ->
            mjpegStream?.let {
                Logger.d(TAG, "收到 MJPEG 流，开始播放")
                // Each non-null stream replaces the view's source, and null values are ignored.
                binding.mjpegView.apply {
                    setSource(it)
                    // 设置显示模式为最佳适应
                    setDisplayMode(DisplayMode.BEST_FIT)
                    // 显示帧率
                    showFps(true)
                }

                // The reverse button appears as soon as a stream arrives, even before the state
                // reaches PLAYING.
                binding.cameraReverse.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 根据状态更新UI
     * @param state 摄像头状态
     */
    private fun updateUIByState(state: DIYCameraDetailsViewModel.CameraState) {
        // IDLE and STOPPED leave cameraReverse untouched, so it keeps whatever visibility the last
        // state or stream gave it.
        when (state) {
            DIYCameraDetailsViewModel.CameraState.IDLE -> {
                // 空闲状态
                binding.loadingLayout.visibility = View.GONE
                binding.errorLayout.visibility = View.GONE
                binding.mjpegView.visibility = View.VISIBLE
            }
            DIYCameraDetailsViewModel.CameraState.LOADING -> {
                // 加载中状态
                binding.loadingLayout.visibility = View.VISIBLE
                binding.errorLayout.visibility = View.GONE
                binding.mjpegView.visibility = View.VISIBLE
                binding.cameraReverse.visibility = View.GONE
            }
            DIYCameraDetailsViewModel.CameraState.PLAYING -> {
                // 播放状态
                binding.loadingLayout.visibility = View.GONE
                binding.errorLayout.visibility = View.GONE
                binding.mjpegView.visibility = View.VISIBLE
                binding.cameraReverse.visibility = View.VISIBLE
            }
            DIYCameraDetailsViewModel.CameraState.STOPPED -> {
                // 停止状态
                binding.loadingLayout.visibility = View.GONE
                binding.errorLayout.visibility = View.GONE
                binding.mjpegView.visibility = View.VISIBLE
            }
            DIYCameraDetailsViewModel.CameraState.ERROR -> {
                // 错误状态
                binding.loadingLayout.visibility = View.GONE
                binding.errorLayout.visibility = View.VISIBLE
                binding.mjpegView.visibility = View.GONE
                binding.cameraReverse.visibility = View.GONE
            }
        }
    }

    /**
     * 初始化摄像头
     */
    private fun initializeCamera() {
        val deviceId = intent.getStringExtra("deviceId")

        // A missing or empty id shows the same views as ERROR but never calls the view model.
        // cameraState stays unset, so onResume will not retry.
        if (deviceId.isNullOrEmpty()) {
            Logger.e(TAG, "设备ID为空")
            binding.loadingLayout.visibility = View.GONE
            binding.errorLayout.visibility = View.VISIBLE
            binding.mjpegView.visibility = View.GONE
            binding.cameraReverse.visibility = View.GONE
            return
        }

        Logger.d(TAG, "开始初始化摄像头，设备ID: $deviceId")
        // onResume also comes back through this call to restart a feed that was playing.
        viewModel.initializeCamera(deviceId)
    }

    /**
     * 打开摄像头设置页面
     */
    fun openCameraSettings() {
        // The settings page reads the id under "device_id", not "deviceId". Nothing opens if the
        // extra is absent.
        val deviceId = intent.getStringExtra("deviceId") ?: return

        val intent = Intent(this, DIYCameraSettingsActivity::class.java)
        intent.putExtra("device_id", deviceId)

        // 获取设备信息
        val device = viewModel.deviceEntity
        // If deviceEntity has not been loaded, only the id is passed. image_path is sent only when
        // the "imagePath" tag is a String, and null otherwise.
        device?.let {
            intent.putExtra("device_name", it.name)
            intent.putExtra("image_path", it.tags?.get("imagePath") as? String)
        }

        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "Activity暂停")
        // 暂停时断开订阅
        viewModel.unsubscribe()
        // Playback is stopped in a GlobalScope coroutine on the IO dispatcher rather than in
        // lifecycleScope. Exceptions from stopPlayback are logged and dropped.
        GlobalScope.launch(Dispatchers.IO) {
            // 暂停播放
            if (binding.mjpegView.isStreaming) {
                Logger.d(TAG, "Activity暂停, stopPlayback")
                try {
                    binding.mjpegView.stopPlayback()
                } catch (e: Exception) {
                    Logger.w(TAG, "暂停播放时出现异常: ${e.message}")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "Activity恢复，检查是否需要重新播放")
        // 只有之前处于播放状态时才重新订阅
        if (viewModel.cameraState.value == DIYCameraDetailsViewModel.CameraState.PLAYING) {
            initializeCamera()
        }
    }

    override fun onDestroy() {
        Logger.d(TAG, "Activity销毁")
        super.onDestroy()
        // 确保资源被清理
        GlobalScope.launch(Dispatchers.IO) {
            // 停止播放
            if (binding.mjpegView.isStreaming) {
                Logger.d(TAG, "Activity销毁，stopPlayback")
                // 停止播放时可能会出现异常
                try {
                    binding.mjpegView.stopPlayback()
                } catch (e: Exception) {
                    Logger.w(TAG, "停止播放时出现异常: ${e.message}")
                }
            }
        }
        // Reverses the keep-screen-on call made in onCreate.
        SystemSettingManager.setScreenAlwaysOn(false, this)
        Logger.d(TAG, "Activity销毁，已清理摄像头资源")
    }
}
