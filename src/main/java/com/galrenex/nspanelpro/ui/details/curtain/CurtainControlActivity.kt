/*
 * Curtain detail screen that builds a CurtainFunction protocol from the "uiId" intent extra and
 * wires the open, pause and close buttons and a position slider to
 * OperatorUtil.changeDeviceStatus. It also mirrors the curtain's reported percent back onto the
 * slider. Every coroutine it launches is appended to coroutinesJobList, which is cancelled and
 * emptied at the start of onCreate and again in onDestroy. A slider drag is allowed only after a
 * calibration check passes, and it sends a single percent command when the finger is released.
 */
package com.galrenex.nspanelpro.ui.details.curtain

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CurtainControlActivity : BaseDetailActivity() {
    lateinit var protocol: CurtainFunction
    private lateinit var btnOpen: ImageView
    private lateinit var btnPause: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var customSlider: CustomSlider
    /**
     * Holds every job started here so they can be cancelled together; jobs are only appended,
     * never removed one by one, so finished jobs stay listed until clearCoroutinesJobList runs.
     */
    private val coroutinesJobList = mutableListOf<Job>()

    companion object {
        const val TAG: String = "CurtainControlActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_curtain)
        super.onCreate(savedInstanceState)

        clearCoroutinesJobList()

        // A missing extra gives 0; the as cast on the next line throws if createProtocol does not
        // return a CurtainFunction.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId) as CurtainFunction

        // Views must be bound before listeners are attached and before the collector writes to
        // customSlider, otherwise the lateinit view fields throw
        // UninitializedPropertyAccessException.
        setupView()
        setupButtons()
        setupSlider()
        startLocationCollection()
    }

    private fun setupView() {
        customSlider = findViewById(R.id.customSlider)
        btnOpen = findViewById(R.id.ivOpen)
        btnPause = findViewById(R.id.ivPause)
        btnClose = findViewById(R.id.ivClose)
    }

    private fun setupButtons() {
        // Each tap launches its own coroutine, so rapid taps can send several commands that run at
        // the same time.
        btnOpen.setOnClickListener {
            coroutinesJobList += lifecycleScope.launch {
                OperatorUtil.changeDeviceStatus(
                    this@CurtainControlActivity,
                    deviceId,
                    protocol.getOpenParams()
                )
            }
        }
        btnPause.setOnClickListener {
            coroutinesJobList += lifecycleScope.launch {
                OperatorUtil.changeDeviceStatus(
                    this@CurtainControlActivity,
                    deviceId,
                    protocol.getPauseParams()
                )
            }
        }
        btnClose.setOnClickListener {
            coroutinesJobList += lifecycleScope.launch {
                OperatorUtil.changeDeviceStatus(
                    this@CurtainControlActivity,
                    deviceId,
                    protocol.getCloseParams()
                )
            }
        }
    }

    private fun setupSlider() {
        customSlider.setOnProgressChangeListener(object :
            CustomSlider.OnProgressChangeListener {
            override fun onBeforeStartTrackingTouch(): Boolean {
                // Returning false refuses the drag before it starts, and the calibration dialog
                // appears again on every touch while the curtain stays uncalibrated.
                val status = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)
                // An uncalibrated curtain cannot be moved to a position; ask the user to calibrate first
                if (!protocol.getCalibState(status, deviceId)) {
                    GlobalDialog.NormalDialogFragment(
                        GlobalDialog.NormalDialogConfigInfo(
                            title = getString(R.string.CALIB_DIALOG_CONTENT),
                            headerImageId = R.drawable.dialog_warn_origin_1,
                            confirmText = getString(R.string.DIALOG_CONFIRM),
                            titleTextSize = 28f,
                            confirmBackgroundColor = R.drawable.blue_button_background
                        )
                    ).show(supportFragmentManager, "")
                    return false
                } else {
                    return true
                }
            }

            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                Log.d(TAG, "onProgressChanged, value： $value")
            }

            override fun onStopTrackingTouch(value: Float) {
                // The float slider value is truncated toward zero, so 42.9 is sent as 42.
                coroutinesJobList += lifecycleScope.launch {
                    OperatorUtil.changeDeviceStatus(
                        this@CurtainControlActivity,
                        deviceId,
                        protocol.getPercentParams(value.toInt())
                    )
                }
            }
        })
    }

    private fun startLocationCollection() {
        // The outer coroutine only obtains the status flow and then starts the collector as a
        // second job in lifecycleScope; both jobs are tracked in the list.
        coroutinesJobList += lifecycleScope.launch {
            val deviceDataFlow = DeviceStatusManager.observeAllOnlineStatus(deviceId)
            coroutinesJobList += lifecycleScope.launch {
                // collectLatest cancels the running percent collection whenever a newer status
                // arrives, so only the newest percent flow drives the slider; a null flow or a
                // null value leaves the slider where it is.
                deviceDataFlow.collectLatest { info ->
                    val percentFlow = protocol.getPercentFlow(info, deviceId)
                    percentFlow?.collectLatest { value ->
                        value?.let {
                            customSlider.setValue(it.toFloat())
                        }
                    }
                }
            }
        }
    }

    private fun clearCoroutinesJobList() {
        // Jobs are cancelled before the list is cleared so that no tracked coroutine keeps running
        // after its reference is dropped.
        coroutinesJobList.forEach { it.cancel() }
        coroutinesJobList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearCoroutinesJobList()
    }
}
