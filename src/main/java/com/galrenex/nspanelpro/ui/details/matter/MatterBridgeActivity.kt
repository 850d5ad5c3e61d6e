/*
 * Shows a detail screen for a bridge device that counts the devices registered under it and
 * displays that count. onCreate builds a protocol object from the "uiId" intent extra, then
 * launches a coroutine that reads the repository and fills the text view. Launched jobs are kept
 * in a list so they are cancelled both before a new launch and when the activity is destroyed.
 */
package com.galrenex.nspanelpro.ui.details.matter

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.protocol.uiids.UIID30002Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MatterBridgeActivity : BaseDetailActivity(){
    private val TAG = "MatterBridgeActivity"
    private lateinit var tvSubDeviceSize: TextView
    private val coroutinesJobList = mutableListOf<Job>()
    private var protocol: UIID30002Protocol? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_matter_hub)
        super.onCreate(savedInstanceState)
        val uiId = intent.getIntExtra("uiId", 0)
        val baseProtocol = UIIDCommonConfig.createProtocol(uiId)
        // The cast throws ClassCastException if the protocol created for this uiId is not a
        // UIID30002Protocol; a missing extra yields uiId 0.
        protocol = baseProtocol as UIID30002Protocol
        clearCoroutinesJobList()
        coroutinesJobList.add(lifecycleScope.launch {
            setupView()
        })
    }

    private suspend fun setupView() {
        val deviceId = deviceId
        // If no device matches, the method returns early and the text view keeps its layout text.
        val deviceEntity = DeviceRepository.getInstance(this).getDeviceById(deviceId) ?: return
        // Devices whose parent is this bridge, excluding the bridge itself
        val subDevices = DeviceRepository.getInstance(this).getAllDevices().filter { device ->
            device.parentid != null && (device.parentid == deviceEntity.deviceId) && (device.deviceId != deviceEntity.deviceId)
        }

        Log.i(TAG, "setupView() subDevices size is ${subDevices.size}")
        tvSubDeviceSize = findViewById(R.id.tvMatterSubDeviceSize)
        val format = getString(R.string.SYNCED_SUB_DEVICES)
        // Only the literal "%d" is replaced, so three sub-devices turn "%d" into "3".
        tvSubDeviceSize.text = format.replace("%d", "${subDevices.size}")
    }
    private fun clearCoroutinesJobList() {
        coroutinesJobList.forEach {
            it.cancel()
        }
        // Clearing drops cancelled jobs so the list does not grow across launches.
        coroutinesJobList.clear()
    }
    override fun onDestroy() {
        super.onDestroy()
        clearCoroutinesJobList()
    }
}
