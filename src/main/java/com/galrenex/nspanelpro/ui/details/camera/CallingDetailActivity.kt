/*
 * Detail screen for a calling device that offers two actions: starting an outgoing call and
 * opening the call record list. onCreate sets the content view before the base onCreate. setupUI
 * then reads the device id and name from the intent and wires both buttons, and applyVersionStyle
 * resizes the titles and call icon from a version-dependent style map. The call button looks the
 * device up in a coroutine and stops with an error toast when the device is reported offline.
 * Otherwise it opens one of two viewer activities, chosen by whether the device's uiId and
 * firmware support the newer calling protocol.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallingDetailActivity : BaseDetailActivity() {

    /**
     * Both buttons are assigned in setupUI, so they must be found before applyVersionStyle reads
     * them or a lateinit access error is thrown.
     */
    private lateinit var callsBtn: CKTouchableItem
    private lateinit var callsRecordBtn: CKTouchableItem

    // 按版本为标题文字和通话图标设置样式
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler {
        // When inchHandler yields null the map is empty, and applyVersionStyle leaves every view
        // with its layout defaults.
        mapOf(
            "itemTitle" to listOf(VersionViewStyle.TextStyle(24f)),  // 大字版本
            "callIcon" to listOf(VersionViewStyle.IconStyle(60f, 60f))
        )
    } ?: emptyMap()

    // 封装方法，通过key更新TextView样式
    private fun applyVersionStyle() {
        // 为 itemTitle 的 TextView 应用样式
        versionStyles["itemTitle"]?.let { styles ->
            // 获取 itemTitle 的 TextView
            ViewStyleApplier.applyStyles(
                callsBtn.title as View,
                styles
            )
            // 为通话记录按钮标题的 TextView 应用相同的样式
            ViewStyleApplier.applyStyles(
                callsRecordBtn.title as View,
                styles
            )
        }

        // 获取 callIcon 的 IconStyle
        versionStyles["callIcon"]?.let { iconStyles ->
            // 应用到通话按钮的 rightIcon
            ViewStyleApplier.applyStyles(
                callsBtn.rightIcon as View,
                iconStyles
            )
        }
    }


    companion object {
        const val TAG = "CallingDetailActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_calling_detail)
        super.onCreate(savedInstanceState)
        // setupUI must come before applyVersionStyle, because the style step reads the button
        // fields that setupUI assigns.
        setupUI()
        applyVersionStyle()
    }

    private fun setupUI() {
        callsBtn = findViewById(R.id.callsButton)
        callsRecordBtn = findViewById(R.id.recordBtn)
        // A missing extra becomes an empty string, and the lookup and record screen then run with
        // that empty id.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        deviceName = getIntent().getStringExtra("deviceName") ?: ""
        callsBtn.setOnClickListener {
            lifecycleScope.launch {
                // 获取设备信息
                val device = DeviceRepository.getInstance(this@CallingDetailActivity).getDeviceById(deviceId)
                if (device != null) {
                    // 检查设备在线状态
                    if (DeviceStatusManager.getOnlineStatusByDeviceId(deviceId) == DeviceStatusManager.OnlineStatus.Offline) {
                        Logger.d(TAG, "当前设备不在线")
                        // The error toast is launched on the Main dispatcher.
                        CoroutineScope(Dispatchers.Main).launch {
                            GlobalToasty.getInstance(this@CallingDetailActivity)
                                .showError(getString(R.string.DEVICE_OFFLINE_TEXT))
                        }
                        // This only ends the launched coroutine, so no viewer activity is started
                        // for an offline device.
                        return@launch
                    }
                    // 检查跳转到哪个CallingViewerActivity
                    if (UIIDConfig.getSupportNewCallingProtocol(device.uiId, device.firmwareVersion)) {
                        CallingViewerActivity.startOutgoingCall(this@CallingDetailActivity, deviceName, deviceId)
                    } else {
                        CallingCompatibleViewerActivity.startOutgoingCall(this@CallingDetailActivity, deviceName, deviceId)
                    }
                } else {
                    // An unknown device is only logged, and the user gets no feedback from the
                    // tap.
                    Logger.d(TAG, "当前设备信息不存在")
                }
            }
        }
        callsRecordBtn.setOnClickListener {
            Log.d(TAG, "点击进入通话记录页面")
            val intent = Intent(this, CallingRecordActivity::class.java)
            // The id goes under the key "EXTRA_DEVICE_ID", not the "deviceId" key this screen
            // reads, so the record screen must read this key.
            intent.putExtra("EXTRA_DEVICE_ID", deviceId)
            // Adds FLAG_ACTIVITY_NEW_TASK to the record screen intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

}
