/*
 * Edits one DIY camera's name and image path, and can delete the camera. onCreate reads the
 * camera's id, name and path from the launching intent and passes them to the view model, which
 * then supplies the values shown on the rows. Tapping a row opens TextInputActivity. A non-empty
 * returned text is written into the view model, shown on the row and saved at once through
 * updateCamera. Deleting needs a confirmation dialog, then goes through the view model and, on
 * success, returns to the camera list.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.galrenex.common.model.CameraResult
import com.galrenex.nspanelpro.ui.activity.TextInputActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.viewmodel.camera.DIYCameraSettingsViewModel
import com.veltaFen.R
import com.veltaFen.databinding.ActivityDiyCameraSettingsBinding

/**
 * DIY Camera Settings Activity
 * Handles device name, image path editing, and camera deletion
 */
class DIYCameraSettingsActivity : BaseActivity() {

    /**
     * These are the extra keys a caller uses to pass the camera to this screen; only the id gets a
     * fallback when it is missing.
     */
    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_IMAGE_PATH = "image_path"
    }

    private lateinit var binding: ActivityDiyCameraSettingsBinding
    private val viewModel: DIYCameraSettingsViewModel by viewModels()

    /**
     * Reads the "result_text" extra. A cancelled result or an empty text keeps the old name and
     * starts no save.
     */
    private val deviceNameLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val deviceName = result.data?.getStringExtra("result_text")
            if (!deviceName.isNullOrEmpty()) {
                viewModel.deviceName.value = deviceName
                binding.deviceNameSettingOption.setRightDesc(deviceName)
                saveCamera()
            }
        }
    }

    /**
     * Works the same way for the image path, so an empty text cannot clear a path that is already
     * set.
     */
    private val imagePathLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val imagePath = result.data?.getStringExtra("result_text")
            if (!imagePath.isNullOrEmpty()) {
                viewModel.imagePath.value = imagePath
                binding.imagePathSettingOption.setRightDesc(imagePath)
                saveCamera()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiyCameraSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing id becomes "" and goes to initData unchanged. Name and path may stay null, and
        // setupViews then shows them as "".
        val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        val imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)

        // This must run before setupViews, because setupViews fills both rows from the view
        // model's values.
        viewModel.initData(deviceId, deviceName, imagePath)

        setupViews()
    }

    private fun setupViews() {
        binding.diyCameraSettingNavBar.setOnLeftButtonClickListener {
            finish()
        }
        // Saves the current values even when nothing was edited, using the same path as the
        // automatic save after each edit.
        binding.diyCameraSettingNavBar.setOnRightButtonClickListener {
            saveCamera()
        }

        // Set initial values
        binding.deviceNameSettingOption.setRightDesc(viewModel.deviceName.value ?: "")
        binding.imagePathSettingOption.setRightDesc(viewModel.imagePath.value ?: "")

        // Device name click handler
        binding.deviceNameSettingOption.setOnClickListener {
            openDeviceNameInput()
        }

        // Image path click handler
        binding.imagePathSettingOption.setOnClickListener {
            openImagePathInput()
        }

        // Delete camera button
        binding.deleteDeviceBtn.setOnClickListener {
            showDeleteConfirmDialog()
        }
    }

    private fun openDeviceNameInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title",
                getString(R.string.DIY_CAMERA_DEVICE_NAME_TITLE))
            putExtra("placeholder",
                getString(R.string.DIY_CAMERA_PLASEHOLDER_DEVICE_NAME))
            // Prefills the input with the current value so the user edits it rather than retyping
            // it.
            putExtra("default_value",
                viewModel.deviceName.value ?: "")
        }
        deviceNameLauncher.launch(intent)
    }

    private fun openImagePathInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title",
                getString(R.string.DIY_CAMERA_IMAGE_PATH_TITLE))
            putExtra("placeholder",
                getString(R.string.DIY_CAMERA_ADD_NO_IMAGE_PATH))
            putExtra("default_value",
                viewModel.imagePath.value ?: "")
        }
        imagePathLauncher.launch(intent)
    }

    /**
     * The outcome arrives in the callback: success shows the SAVED toast and an error shows its
     * message. Unlike deleteCamera, no loading indicator is shown.
     */
    private fun saveCamera() {
        viewModel.updateCamera(this) { result ->
            when (result) {
                is CameraResult.Success -> {
                    GlobalToasty.getInstance(this)
                        .showNormalWithoutIcon(getString(R.string.SAVED))
                }
                is CameraResult.Error -> {
                    GlobalToasty.getInstance(this)
                        .showError(result.message)
                }
            }
        }
    }

    private fun showDeleteConfirmDialog() {
        val info = GlobalDialog.NormalDialogConfigInfo(
            getString(R.string.DELETE_DEVICE_WARNING),
            R.drawable.dialog_warn_origin,
            false,
            confirmText = getString(R.string.CONFIRM),
            cancelText = getString(R.string.BACK),
        )

        // The first handler is null. Confirming runs deleteCamera through this function reference.
        val event = GlobalDialog.NormalDialogEvent(null, ::deleteCamera)

        val dialog = GlobalDialog.NormalDialogFragment(info, event)
        dialog.show(supportFragmentManager, null)
    }

    fun deleteCamera() {
        // The loading indicator is dismissed first thing in the callback for both outcomes, so an
        // error does not leave it on screen.
        GlobalLoading.show(this)

        viewModel.deleteCamera(this) { result ->
            GlobalLoading.dismiss()

            when (result) {
                is CameraResult.Success -> {
                    // Navigate back to camera list
                    navigateBackAfterDelete()
                }
                is CameraResult.Error -> {
                    GlobalToasty.getInstance(this)
                        .showError(result.message)
                }
            }
        }
    }

    private fun navigateBackAfterDelete() {
        // With CLEAR_TOP plus SINGLE_TOP, a CameraListActivity already in the task is brought
        // forward and gets this intent in onNewIntent rather than being recreated, and the
        // activities above it are closed. The "from_delete_camera" extra tells it why it was
        // reached.
        val intent = Intent(this, CameraListActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("from_delete_camera", true)
        }
        startActivity(intent)
        // Closes this screen even when no camera list was on the stack to clear it.
        finish()
    }
}
