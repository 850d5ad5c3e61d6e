/*
 * Builds a DIY camera from a device name and an image path, each typed in on TextInputActivity.
 * Tapping either option opens that input screen pre-filled with the current value. A non-empty
 * result replaces the stored field and the option's right-hand description. The nav bar's right
 * button passes both fields to DIYCameraViewModel.saveNewCamera. Success shows a saved toast,
 * opens MainActivity and closes this screen, while an error shows the message and leaves the
 * screen open.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.galrenex.common.model.CameraResult
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.activity.TextInputActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.viewmodel.camera.DIYCameraViewModel
import com.veltaFen.R
import com.veltaFen.databinding.ActivityDiyCameraCreatorBinding

class DIYCameraCreatorActivity : BaseActivity() {

    /**
     * The viewModels() delegate scopes the view model to this activity, so the same instance
     * survives configuration changes.
     */
    private val viewModel: DIYCameraViewModel by viewModels()

    private lateinit var binding: ActivityDiyCameraCreatorBinding
    /**
     * Starts empty and changes only when the input screen returns non-empty text, so saving before
     * any input sends empty strings.
     */
    private var deviceName: String = ""
    private var imagePath: String = ""

    /**
     * Launchers must be registered before the activity is started, which property initialization
     * guarantees.
     */
    private val deviceNameLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val text = result.data?.getStringExtra("result_text")
            // A missing or empty result keeps the previous value, so a value once set cannot be
            // cleared back to empty here.
            if (!text.isNullOrEmpty()) {
                deviceName = text
                binding.deviceNameSettingOption.setRightDesc(deviceName)
            }
        }
    }

    private val imagePathLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val text = result.data?.getStringExtra("result_text")
            if (!text.isNullOrEmpty()) {
                imagePath = text
                binding.imagePathSettingOption.setRightDesc(imagePath)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before the listeners and launcher callbacks touch it, since
        // reading an unset lateinit throws.
        binding = ActivityDiyCameraCreatorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupHeader()
        setupClickListeners()
    }

    private fun setupHeader() {
        binding.diyCameraCreatorNavBar.setOnLeftButtonClickListener {
            finish()
        }
        binding.diyCameraCreatorNavBar.setOnRightButtonClickListener {
            saveCamera()
        }
    }

    private fun setupClickListeners() {
        binding.deviceNameSettingOption.setOnClickListener {
            openDeviceNameInput()
        }
        binding.imagePathSettingOption.setOnClickListener {
            openImagePathInput()
        }
    }

    private fun openDeviceNameInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title", getString(R.string.DIY_CAMERA_DEVICE_NAME_TITLE))
            putExtra("placeholder", getString(R.string.DIY_CAMERA_PLASEHOLDER_DEVICE_NAME))
            // Sends the current value so the input screen can show it for editing.
            putExtra("default_value", deviceName)
        }
        deviceNameLauncher.launch(intent)
    }

    private fun openImagePathInput() {
        val intent = Intent(this, TextInputActivity::class.java).apply {
            putExtra("title", getString(R.string.DIY_CAMERA_IMAGE_PATH_TITLE))
            putExtra("placeholder", getString(R.string.DIY_CAMERA_ADD_NO_IMAGE_PATH))
            putExtra("default_value", imagePath)
        }
        imagePathLauncher.launch(intent)
    }

    private fun saveCamera() {
        viewModel.saveNewCamera(this, deviceName, imagePath) { result ->
            when (result) {
                is CameraResult.Success -> {
                    GlobalToasty.getInstance(this).showNormalWithoutIcon(getString(R.string.SAVED))
                    navigateToMainActivity()
                }
                is CameraResult.Error -> GlobalToasty.getInstance(this).showError(result.message)
            }
        }
    }

    private fun navigateToMainActivity() {
        MainActivity.start(this, true)
        // Finishing removes this screen from the back stack after MainActivity is started.
        finish()
    }
}
