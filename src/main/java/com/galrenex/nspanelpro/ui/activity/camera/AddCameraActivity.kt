/*
 * Lets the user choose between two camera setup flows, each of which starts its own creator
 * activity. The DIY option is hidden when the current UI id is in NOT_SUPPORT_DIY_CAMERA_UI_IDS.
 * No result is awaited, and this screen stays open beneath the creator.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galrenex.common.config.NOT_SUPPORT_DIY_CAMERA_UI_IDS
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.databinding.ActivityAddCameraBinding

/**
 * 添加设备页面
 */
class AddCameraActivity : BaseActivity() {
    private lateinit var binding: ActivityAddCameraBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityAddCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        initViews()
        setupClickListeners()
    }

    private fun initViews() {
        val uiIdInt = StaticDataManager.getUiId().toInt()

        if (NOT_SUPPORT_DIY_CAMERA_UI_IDS.contains(uiIdInt)) {
            // GONE removes the option from the layout, so it takes no space and cannot be clicked.
            // For other UI ids, its layout visibility stands.
            binding.diyCameraOption.visibility = View.GONE
        }
    }

    private fun setupClickListeners() {
        binding.addCameraNavBar.setOnLeftButtonClickListener {
            finish()
        }

        binding.rtspCameraOption.setOnClickListener {
            openRTSPCameraConfiguration()
        }

        binding.diyCameraOption.setOnClickListener {
            openDIYCameraConfiguration()
        }
    }

    private fun openRTSPCameraConfiguration() {
        val intent = Intent(this, RTSPCameraCreatorActivity::class.java)
        // The activity is started without finish, so going back from the creator returns to this
        // screen.
        startActivity(intent)
    }

    private fun openDIYCameraConfiguration() {
        val intent = Intent(this, DIYCameraCreatorActivity::class.java)
        startActivity(intent)
    }
}
