/*
 * Lets the user edit an RTSP camera's name and stream URL, and delete the camera. onCreate builds
 * a CameraData from intent extras and shows its values. Tapping an option opens TextInputActivity
 * through a result launcher. A non-empty result updates the local field and its label, then
 * updateCameraData saves a copy through the view model. After a successful save or delete, the
 * camera list is reported on the IO dispatcher. A delete goes through a confirm dialog and a
 * loading overlay, then returns to CameraListActivity.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.camera.base.BaseCameraManager
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.nspanelpro.ui.activity.TextInputActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * RTSP Camera Settings Activity
 * setting RTSP camera name, RTSP URL
 */
class RTSPCameraSettingsActivity : BaseActivity() {

    private val viewModel: RTSPCameraViewModel by viewModels()

    private lateinit var rtspCameraSettingNavBar: CustomNavBar
    private lateinit var deviceNameSettingOption: ConstraintLayout
    private lateinit var deviceNameSettingValue: TextView
    private lateinit var rtspUrlSettingOption: ConstraintLayout
    private lateinit var rtspUrlSettingValue: TextView
    private lateinit var deleteDeviceBtn: Button

    /**
     * Stays null when the intent has no usable camera_id. In that case edits still change the
     * labels, but nothing is saved and delete does nothing.
     */
    private var cameraData: CameraData? = null
    /**
     * deviceName and rtspUrl hold what the labels show and are passed as default_value to the
     * input screen. They can run ahead of cameraData after a failed save.
     */
    private var deviceName: String = ""
    private var rtspUrl: String = ""

    /**
     * The launcher is registered in a property initializer, so registration happens before the
     * activity is started, as the result API requires.
     */
    private val deviceNameLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val newName = result.data?.getStringExtra("result_text")
            // A cancelled result, a missing extra or an empty string is ignored, so neither field
            // can be cleared to empty through this screen.
            if (!newName.isNullOrEmpty()) {
                deviceName = newName
                deviceNameSettingValue.text = deviceName
                // Every accepted edit is saved at once; there is no separate save step.
                updateCameraData()
            }
        }
    }

    private val rtspUrlLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val newUrl = result.data?.getStringExtra("result_text")
            if (!newUrl.isNullOrEmpty()) {
                rtspUrl = newUrl
                rtspUrlSettingValue.text = rtspUrl
                updateCameraData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rtsp_camera_settings)
        // Order matters: cameraData must exist and the views must be bound before loadCameraInfo
        // writes to the labels.
        getCameraData()
        initViews()
        setupHeader()
        setupClickListeners()
        loadCameraInfo()
    }

    private fun getCameraData() {
        val cameraId = intent.getStringExtra("camera_id")
        val cameraName = intent.getStringExtra("camera_name") ?: ""
        val cameraRtspUrl = intent.getStringExtra("rtsp_url") ?: ""
        // A null or empty camera_id leaves cameraData null. A missing name or URL becomes "".
        if (!cameraId.isNullOrEmpty()) {
            cameraData = CameraData(
                deviceId = cameraId,
                name = cameraName,
                rtspUrl = cameraRtspUrl,
                type = CameraType.RTSP
            )
        }
    }

    private fun initViews() {
        rtspCameraSettingNavBar = findViewById(R.id.rtspCameraSettingNavBar)
        deviceNameSettingOption = findViewById(R.id.deviceNameSettingOption)
        deviceNameSettingValue = findViewById(R.id.deviceNameSettingValue)
        rtspUrlSettingOption = findViewById(R.id.rtspUrlSettingOption)
        rtspUrlSettingValue = findViewById(R.id.rtspUrlSettingValue)
        deleteDeviceBtn = findViewById(R.id.deleteDeviceBtn)
    }

    private fun setupHeader() {
        rtspCameraSettingNavBar.setOnLeftButtonClickListener { finish() }
    }

    private fun setupClickListeners() {
        deviceNameSettingOption.setOnClickListener { openDeviceNameInput() }
        rtspUrlSettingOption.setOnClickListener { openRtspUrlInput() }
        deleteDeviceBtn.setOnClickListener { showDeleteConfirmDialog() }
    }

    private fun loadCameraInfo() {
        cameraData?.let { camera ->
            deviceName = camera.name
            // rtspUrl is nullable on CameraData, so a null value shows as an empty label.
            rtspUrl = camera.rtspUrl.orEmpty()
            deviceNameSettingValue.text = deviceName
            rtspUrlSettingValue.text = rtspUrl
        }
    }

    private fun openDeviceNameInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title", getString(R.string.DIY_CAMERA_DEVICE_NAME_TITLE))
            putExtra("placeholder", getString(R.string.DIY_CAMERA_PLASEHOLDER_DEVICE_NAME))
            putExtra("default_value", deviceName)
        }
        deviceNameLauncher.launch(intent)
    }

    private fun openRtspUrlInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title", getString(R.string.CAMERA_RTSP_URL))
            putExtra("placeholder", getString(R.string.CAMERA_RTSP_URL_PLACEHOLDER))
            putExtra("default_value", rtspUrl)
            putExtra("pre_text", "rtsp://")
        }
        rtspUrlLauncher.launch(intent)
    }

    /**
     * copy keeps deviceId and type and replaces only name and rtspUrl. Both current fields are
     * sent, even though only one changed.
     */
    private fun updateCameraData() {
        cameraData?.let { existingData ->
            val updatedData = existingData.copy(
                name = deviceName,
                rtspUrl = rtspUrl
            )

            viewModel.updateCamera(this, updatedData) { result ->
                when (result) {
                    is CameraResult.Success -> {
                        // The list report runs in lifecycleScope and is not awaited. The toast
                        // appears immediately, and the report is cancelled if the activity is
                        // destroyed.
                        lifecycleScope.launch(Dispatchers.IO) {
                            BaseCameraManager.getInstance().reportCameraList(this@RTSPCameraSettingsActivity)
                        }
                        // cameraData is replaced only on success. After an error, the label and
                        // local field keep the new value, and cameraData keeps the last saved one.
                        cameraData = updatedData
                        GlobalToasty.getInstance(this).showNormalWithoutIcon(getString(R.string.SAVED))
                    }
                    is CameraResult.Error -> {
                        GlobalToasty.getInstance(this).showError(result.message)
                    }
                }
            }
        }
    }

    private fun showDeleteConfirmDialog() {
        // The unnamed false argument is positional and must stay in third place.
        val dialogInfo = GlobalDialog.NormalDialogConfigInfo(
            title = getString(R.string.DELETE_DEVICE_WARNING),
            headerImageId = R.drawable.dialog_warn_origin,
            false,
            confirmText = getString(R.string.CONFIRM),
            cancelText = getString(R.string.BACK)
        )
        // Only the confirm listener is supplied, so deleteCamera runs only on confirm.
        val dialogEvent = GlobalDialog.NormalDialogEvent(
            null,
            confirmEventListener = { deleteCamera() }
        )
        GlobalDialog.NormalDialogFragment(dialogInfo, dialogEvent).show(supportFragmentManager, null)
    }

    private fun deleteCamera() {
        // Returns before showing the loading overlay when no camera is loaded.
        val deviceId = cameraData?.deviceId ?: return

        GlobalLoading.show(this)
        viewModel.deleteCamera(this, deviceId) { result ->
            GlobalLoading.dismiss()
            when (result) {
                is CameraResult.Success -> {
                    // Unlike the save path, navigation waits until the list report has finished.
                    // It then switches to the main dispatcher for the UI calls.
                    lifecycleScope.launch(Dispatchers.IO) {
                        BaseCameraManager.getInstance().reportCameraList(this@RTSPCameraSettingsActivity)
                        withContext(Dispatchers.Main) { navigateBackAfterDelete() }
                    }
                }
                is CameraResult.Error -> {
                    GlobalToasty.getInstance(this).showError(result.message)
                }
            }
        }
    }

    private fun navigateBackAfterDelete() {
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing CameraListActivity
        // and delivers this intent to that instance instead of creating a new one.
        // from_delete_camera marks the return as coming from a delete.
        val backIntent = Intent(this, CameraListActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("from_delete_camera", true)
        }
        startActivity(backIntent)
        // finish also removes this screen when it is not above CameraListActivity in the task.
        finish()
    }
}
