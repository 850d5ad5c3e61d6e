package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galrenex.common.manager.camera.base.BaseCameraManager
import com.galrenex.common.model.CameraType
import com.galrenex.nspanelpro.ui.adapter.CameraListAdapter
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.databinding.ActivityCameraListBinding
import kotlinx.coroutines.launch

/**
 * 摄像头列表页面
 */
class CameraListActivity : BaseActivity() {
    private lateinit var binding: ActivityCameraListBinding
    private lateinit var adapter: CameraListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityCameraListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        // The list starts empty and is filled in onResume. A tap opens the details screen that
        // matches the camera's type.
        adapter = CameraListAdapter(mutableListOf()) { camera ->
            when (camera.type) {
                CameraType.DIY -> DIYCameraDetailsActivity.start(this, camera.deviceId)
                CameraType.RTSP -> RTSPCameraDetailsActivity.start(this, camera.deviceId)
            }
        }
        binding.cameraRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.cameraRecyclerView.adapter = adapter
        binding.cameraListNavBar.setOnLeftButtonClickListener {
            finish()
        }
        binding.cameraListNavBar.setOnRightButtonClickListener {
            startActivity(Intent(this, AddCameraActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a camera added or deleted in the screens above shows here.
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the load is cancelled if the activity is destroyed first.
            val cameras = BaseCameraManager.getInstance().loadCamerasFromDatabase(this@CameraListActivity)
            adapter.updateCameraList(cameras)
            // The empty layout shows only when the database returns no cameras.
            binding.emptyCameraLayout.visibility = if (cameras.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
