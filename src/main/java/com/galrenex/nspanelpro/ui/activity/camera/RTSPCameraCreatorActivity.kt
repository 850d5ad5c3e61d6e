/*
 * Collects a device name and an RTSP URL for a new camera and saves it. Each field is edited in
 * TextInputActivity, and its result launcher writes the returned text into page state and the
 * matching TextView. The nav bar's right button sends both strings, plus a type taken from the
 * "camera_type" extra, to the view model. On success the camera list is reported in the
 * background, a toast is shown and the home screen opens. On error only the message is shown and
 * the page stays open.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.camera.base.BaseCameraManager
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.activity.TextInputActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//RTSP摄像头创建页面
class RTSPCameraCreatorActivity : BaseActivity() {

    companion object {
        private const val TAG = "RTSPCameraActivity"
    }

    // View 引用
    private lateinit var rtspCameraNavBar: CustomNavBar
    private lateinit var deviceNameOption: ConstraintLayout
    private lateinit var deviceNameValue: TextView
    private lateinit var rtspUrlOption: ConstraintLayout
    private lateinit var rtspUrlValue: TextView

    /**
     * Created lazily on first access, which is the first save.
     */
    private val viewModel: RTSPCameraViewModel by viewModels()

    // 页面状态
    private var deviceName: String = ""
    /**
     * Empty until a non-empty result comes back; saveCamera passes these strings as they stand, so
     * an unedited field goes to the view model as an empty string.
     */
    private var rtspUrl: String = ""

    // 摄像头类型: "rtsp" 或 "diy"
    private var cameraType: String = "rtsp"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rtsp_camera_creator)

        // 获取摄像头类型参数
        cameraType = intent.getStringExtra("camera_type") ?: "rtsp"
        Logger.d(TAG, "摄像头类型: $cameraType")

        // Must run before the two setup calls, because they touch the lateinit views; reversing
        // the order throws UninitializedPropertyAccessException.
        initViews()
        setupHeader()
        setupClickListeners()
    }

    private fun initViews() {
        // 初始化控件
        rtspCameraNavBar = findViewById(R.id.rtspCameraNavBar)
        deviceNameOption = findViewById(R.id.deviceNameOption)
        deviceNameValue = findViewById(R.id.deviceNameValue)
        rtspUrlOption = findViewById(R.id.rtspUrlOption)
        rtspUrlValue = findViewById(R.id.rtspUrlValue)
    }

    private fun setupHeader() {
        // 设置返回按钮
        rtspCameraNavBar.setOnLeftButtonClickListener {
            // Leaves without saving, so any typed name or URL is discarded.
            finish()
        }
        //保存摄像头
        rtspCameraNavBar.setOnRightButtonClickListener {
            // 保存摄像头的逻辑
            saveCamera()
        }
    }

    private fun setupClickListeners() {
        // 设备名称输入框点击
        deviceNameOption.setOnClickListener {
            openDeviceNameInput()
        }

        // RTSP URL输入框点击
        rtspUrlOption.setOnClickListener {
            openRtspUrlInput()
        }
    }

    /**
     * TextInputActivity result launcher for device name
     */
    private val deviceNameLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A cancelled input returns without RESULT_OK and is ignored.
            val resultText = result.data?.getStringExtra("result_text")
            // A null or empty result keeps the previous name, so this screen cannot clear a field
            // back to empty once it is set.
            if (!resultText.isNullOrEmpty()) {
                deviceName = resultText
                deviceNameValue.text = deviceName
            }
        }
    }

    /**
     * TextInputActivity result launcher for RTSP URL
     */
    private val rtspUrlLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Same rules as the name launcher: a cancelled or empty result leaves the current URL
            // and its label unchanged.
            val resultText = result.data?.getStringExtra("result_text")
            if (!resultText.isNullOrEmpty()) {
                rtspUrl = resultText
                rtspUrlValue.text = rtspUrl
            }
        }
    }

    /**
     * 打开设备名称输入页面
     */
    private fun openDeviceNameInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title", getString(R.string.DIY_CAMERA_DEVICE_NAME_TITLE)
            )
            putExtra("placeholder", getString(R.string.DIY_CAMERA_PLASEHOLDER_DEVICE_NAME)
            )
            // Pre-fills the input with the current value, so reopening the field edits the
            // existing text instead of starting blank.
            putExtra("default_value", deviceName)
        }
        deviceNameLauncher.launch(intent)
    }

    /**
     * 打开RTSP URL输入页面
     */
    private fun openRtspUrlInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title", getString(R.string.CAMERA_RTSP_URL))
            putExtra("placeholder", getString(R.string.CAMERA_RTSP_URL_PLACEHOLDER)
            )
            putExtra("default_value", rtspUrl)
            // Only the URL input sends a pre_text extra; the name input does not.
            putExtra("pre_text", "rtsp://")
        }
        rtspUrlLauncher.launch(intent)
    }

    /**
     * 保存摄像头
     */
    private fun saveCamera() {
        // 转换摄像头类型字符串为枚举
        val type = if (cameraType == "diy") CameraType.DIY else CameraType.RTSP

        viewModel.saveNewCamera(
            context = this,
            deviceName = deviceName,
            rtspUrl = rtspUrl,
            cameraType = type
        ) { result ->
            when (result) {
                is CameraResult.Success -> {
                    // Launched without waiting, so the toast and navigation below run at once and
                    // do not depend on the report finishing.
                    lifecycleScope.launch(Dispatchers.IO) {
                        //同步摄像头列表
                        BaseCameraManager.getInstance().reportCameraList(this@RTSPCameraCreatorActivity)
                    }

                    // 显示保存成功提示
                    GlobalToasty.getInstance(this).showNormalWithoutIcon(getString(R.string.SAVED))
                    // 摄像头添加成功后返回首页
                    navigateToMainActivity()
                }

                is CameraResult.Error -> {
                    // 显示错误提示
                    GlobalToasty.getInstance(this).showError(result.message)
                }
            }
        }
    }

    /**
     * 跳转到首页
     */
    private fun navigateToMainActivity() {
        Logger.d(TAG, "摄像头添加成功，返回首页")
        // The home screen comes back with its pull-down panel closed.
        MainActivity.start(this, closeNotificationPanel = true)
        // Removes this creator from the back stack, so pressing back on the home screen does not
        // return to a page that has already been saved.
        finish()
    }
}
