/*
 * Runs a curtain detail screen where the user opens, pauses or closes a curtain, or drags a slider
 * to a position, and each action goes through changeDeviceStatusWithErrorHandle for deviceId.
 * onCreate builds a CurtainFunction from the "uiId" extra, binds the views, wires buttons and
 * slider, then starts collecting. For each online status of the device, two collectors are
 * restarted: one moves the slider to the reported percentage, the other highlights the button
 * matching the reported curtain status. A drag is refused with a dialog when calibration is
 * reported false.
 */
package com.galrenex.nspanelpro.ui.details.dual_r3

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.veltaFen.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CurtainActivity : BaseDetailActivity() {

    val TAG = "CurtainActivity"

    lateinit var protocol: CurtainFunction

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.activity_curtain)
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, and the cast below throws if the created protocol is not a
        // CurtainFunction.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId) as CurtainFunction

        // setupView must run first, because the later steps touch the lateinit views and would
        // throw UninitializedPropertyAccessException otherwise.
        setupView()
        setupButtons()
        setupSlider()
        startCollection()
    }

    lateinit var customSlider: CustomSlider
    private lateinit var btnOpen: ImageView
    private lateinit var btnPause: ImageView
    private lateinit var btnClose: ImageView

    private fun setupView() {
        customSlider = findViewById(R.id.customSlider)
        btnOpen = findViewById(R.id.ivOpen)
        btnPause = findViewById(R.id.ivPause)
        btnClose = findViewById(R.id.ivClose)
    }

    private fun setupButtons() {
        btnOpen.setOnClickListener {
            // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // before it finishes.
            lifecycleScope.launch {
                changeDeviceStatusWithErrorHandle(this@CurtainActivity, deviceId, protocol.getOpenParams())
            }
        }

        btnPause.setOnClickListener {
            lifecycleScope.launch {
                changeDeviceStatusWithErrorHandle(this@CurtainActivity, deviceId, protocol.getPauseParams())
            }
        }

        btnClose.setOnClickListener {
            lifecycleScope.launch {
                changeDeviceStatusWithErrorHandle(this@CurtainActivity, deviceId, protocol.getCloseParams())
            }
        }

    }

    private fun setupSlider() {
        customSlider.setOnProgressChangeListener(object : CustomSlider.OnProgressChangeListener {
            // Returning false stops the drag from starting. Only an explicit false blocks it, so a
            // null calibration state still lets the user drag.
            override fun onBeforeStartTrackingTouch(): Boolean {
                val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)
                val calibState = protocol.getCalibState(onlineStatus, deviceId)
                if (calibState == false) {
                    val config = GlobalDialog.NormalDialogConfigInfo(
                        title = getString(R.string.CALIB_DIALOG_CONTENT),
                        headerImageId = R.drawable.dialog_warn_origin_1,
                        confirmText = getString(R.string.DIALOG_CONFIRM),
                        titleTextSize = 28f,
                        confirmBackgroundColor = R.drawable.blue_button_background,
                        )
                    val dialog = GlobalDialog.NormalDialogFragment(config)
                    dialog.show(supportFragmentManager, "")
                    return false
                } else {
                    return true
                }
            }

            // Intermediate values are only logged, and nothing is sent to the device while
            // dragging.
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                Log.d(TAG, "onProgressChanged, value： $value")
            }

            // Only the released value is sent. toInt truncates, so 42.9 becomes 42.
            override fun onStopTrackingTouch(value: Float) {
                lifecycleScope.launch {
                    val params = protocol.getPercentParams(value.toInt())
                    changeDeviceStatusWithErrorHandle(this@CurtainActivity, deviceId, params)
                }

            }
        })
    }

    private fun startCollection() {
        lifecycleScope.launch {
            // collectLatest cancels the previous coroutineScope, with both child collectors,
            // whenever the online status emits again. The flows are then fetched afresh for the
            // new status, which is the it passed to both getters.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { coroutineScope {
                // 获取百分比
                launch {
                    val percentFlow = protocol.getPercentFlow(it, deviceId)
                    // A null flow means nothing is collected. A null percentage is skipped, so the
                    // slider keeps its last value.
                    percentFlow?.collectLatest {
                        it?.let {
                            customSlider.setValue(it.toFloat())
                        }
                    }
                }

                // 获取按钮状态
                launch {
                    val statusFlow = protocol.getCurtainStatusFlow(it, deviceId)
                    statusFlow?.collectLatest {
                        Log.d(TAG, " getCurtainStatusFlow > status: $it")
                        // Status 1, 0 and 2 map to open, pause and close. Any other value, such as
                        // 3, gives null, which leaves every button in its normal image.
                        val direction = when (it) {
                            1 -> "open"
                            0 -> "pause"
                            2 -> "close"
                            else -> null
                        }
                        updateCurtainButtonState(direction)
                    }
                }
            } }
        }
    }

    /**
     * At most one button shows its select image, and the other two are reset to normal each time.
     * Any unmatched direction, including null, clears all three.
     */
    fun updateCurtainButtonState(direction: String?) {
        when (direction) {
            "open" -> {
                btnOpen.setImageResource(R.drawable.curtain_open_select)
                btnPause.setImageResource(R.drawable.curtain_pause_normal)
                btnClose.setImageResource(R.drawable.curtain_close_normal)
            }
            "pause" -> {
                btnOpen.setImageResource(R.drawable.curtain_open_normal)
                btnPause.setImageResource(R.drawable.curtain_pause_select)
                btnClose.setImageResource(R.drawable.curtain_close_normal)
            }
            "close" -> {
                btnOpen.setImageResource(R.drawable.curtain_open_normal)
                btnPause.setImageResource(R.drawable.curtain_pause_normal)
                btnClose.setImageResource(R.drawable.curtain_close_select)
            }
            else -> {
                btnOpen.setImageResource(R.drawable.curtain_open_normal)
                btnPause.setImageResource(R.drawable.curtain_pause_normal)
                btnClose.setImageResource(R.drawable.curtain_close_normal)
            }
        }
    }

}
