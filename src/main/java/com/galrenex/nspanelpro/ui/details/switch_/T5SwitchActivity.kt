/*
 * Drives a device detail screen for a UIID209Protocol device, with a main switch tile, a grid of
 * channel toggles when there are two or more channels, a light switch, a light-mode picker and
 * curtain controls. onCreate builds the protocol from the intent's uiId, binds the views, then
 * wires the listeners and starts observing status. Each tap launches a lifecycleScope coroutine
 * that sends protocol-built params through changeDeviceStatusWithErrorHandle. Device state arrives
 * from DeviceStatusManager flows and is pushed back through the public update methods.
 * latestSwitchStatus and adapter bridge the gap while the grid adapter is still being built.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID209Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Also acts as the LightModeFragment listener, so a mode picked in that fragment comes back
 * through onModeSelected.
 */
class T5SwitchActivity : BaseDetailActivity(), LightModeFragment.OnModeSelectedListener {
    /**
     * Last mode passed to updateLightModeUI; it is null until the first update arrives.
     */
    private var currentLightMode: Int? = null
    val TAG = "T5SingleSwitchActivity"
    lateinit var ivLightSwitch: ImageView
    private lateinit var lightModeCard: MaterialCardView
    private lateinit var tvLightMode: TextView
    private lateinit var switchItem: CKTouchableItem
    /**
     * Assigned in onCreate with a hard cast, so a uiId whose protocol is not UIID209Protocol
     * throws there, before any view is bound.
     */
    lateinit var protocol: UIID209Protocol
    private lateinit var switchContainer: ConstraintLayout
    private lateinit var curtainContainer: MaterialCardView
    lateinit var customSlider: CustomSlider
    private lateinit var btnOpen: ImageView
    private lateinit var btnPause: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // The layout is set before super.onCreate, so it is already in place while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_t5_switch)
        super.onCreate(savedInstanceState)

        // A missing extra gives 0, which is still passed to createProtocol.
        val uiId = intent.getIntExtra("uiId", 0)

        protocol = (UIIDCommonConfig.createProtocol(uiId) as UIID209Protocol)

        // initViews must run first because setupListener and the status updates use views it
        // binds; initViews also calls setupCurtainView.
        initViews()
        setupRecyclerView()
        setupListener()
        startSwitchCollection()
    }

    private fun initViews(){
        ivLightSwitch = findViewById(R.id.ivLightSwitch)
        lightModeCard = findViewById(R.id.lightModeCard)
        tvLightMode = findViewById(R.id.tvLightMode)
        switchItem = findViewById(R.id.touchable_switch)
        switchContainer = findViewById(R.id.switchContainer)
        curtainContainer = findViewById(R.id.curtainContainer)
        customSlider = findViewById(R.id.customSlider)
        btnOpen = findViewById(R.id.ivOpen)
        btnPause = findViewById(R.id.ivPause)
        btnClose = findViewById(R.id.ivClose)

        // A tap on the main tile sends the protocol's toggle params for the whole device rather
        // than for one channel.
        switchItem.setOnClickListener {
            handleSwitchToggle()
        }
        switchItem.setRightArrowVisible(false)

        setupCurtainView()
    }
    /**
     * A failed request is only logged at debug level, and the tile does not change here; it
     * changes only when a status update comes back.
     */
    private fun handleSwitchToggle() {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(
                    context = this@T5SwitchActivity,
                    deviceId = deviceId,
                    params = protocol.getToggleParams(deviceId)
                ) ?: return@launch
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }
    /**
     * Read once the adapter is built, so channel states stored here before that point still reach
     * the grid.
     */
    var latestSwitchStatus: List<MultiSwitchFunction.SwitchChannel>? = null

    private fun setupRecyclerView() {
        val switchCount = protocol.getSwitchCount()
        // With fewer than two channels the grid stays hidden and recyclerView is never assigned,
        // so nothing else may touch it in that case.
        if (switchCount < 2) return

        recyclerView = findViewById(R.id.switchList)
        recyclerView.visibility = View.VISIBLE

        val isLandscape =
            SystemSettingManager.getLocalDisplayInfo().screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value
        // Landscape puts every channel in one row; portrait uses two columns, so four channels
        // give two rows of two.
        val col = if (isLandscape) switchCount else 2
        recyclerView.layoutManager = GridLayoutManager(this, col)

        // The adapter is built inside this coroutine after the device lookup, so adapter stays
        // null until that finishes.
        lifecycleScope.launch {
            val deviceRepository = DeviceRepository.getInstance(this@T5SwitchActivity)
            val deviceEntity = deviceRepository.getDeviceById(deviceId)

            adapter = SwitchAdapter(
                CommonUtil.getMultiOutletNames(
                    this@T5SwitchActivity,
                    deviceEntity,
                    switchCount
                ),
                switchCount
            ) { channelIndex ->

                lifecycleScope.launch {
                    // The clicked item's outlet field is the channel index sent to the device.
                    onChannelClicked(
                        this@T5SwitchActivity, channelIndex.outlet
                    )
                }

            }

            recyclerView.adapter = adapter
            
            // Apply any pending status update that arrived before adapter was ready
            latestSwitchStatus?.let { status ->
                adapter?.updateData(status)
            }
        }
    }

    /**
     * Stays null for single-channel devices and until setupRecyclerView's coroutine has built it.
     */
    var adapter: SwitchAdapter? = null

    /**
     * Send command to change status of the clicked channel
     * @param channelIndex Index of the channel clicked
     */
    private fun onChannelClicked(context: Context, channelIndex: Int) {
        // Runs in its own lifecycleScope coroutine; failures are logged, and the grid shows the
        // new state only once a status update arrives.
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(
                    context = context,
                    deviceId = deviceId,
                    params = protocol.getChannelToggleParams(deviceId, channelIndex)
                ) ?: return@launch
            }catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }

    private fun setupListener(){
        ivLightSwitch.setOnClickListener {
            lifecycleScope.launch {
                // toggleLightStatus is a suspend call, so it runs inside a lifecycleScope
                // coroutine.
                toggleLightStatus()
            }
        }

        lightModeCard.setOnClickListener {
            // A null mode becomes -1 before it is handed to the fragment.
            val targetMode = protocol.getDeviceLightMode(deviceId)
            val fm = supportFragmentManager
            val fragment = LightModeFragment.newInstance(targetMode ?: -1)
            // The picker replaces whatever is in the lightModeFragment container and goes on the
            // back stack, so Back closes it.
            fm.beginTransaction()
                .replace(R.id.lightModeFragment, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    private fun startSwitchCollection() {
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId)
                .collectLatest {
                    // coroutineScope ties any coroutines that collectOnlineStatus starts to this
                    // emission, so they are cancelled with it.
                    coroutineScope { collectOnlineStatus(this, it) }
                }
        }
    }

    /**
     * One off channel is enough to show the off state. For example, [on, off] gives ALL_OFF, [on]
     * gives SWITCH_ON, and an empty list gives SWITCH_ON.
     */
    fun updateSwitchUI(switchStates: List<MultiSwitchFunction.SwitchChannel>) {
        // Update the main switch item
        switchItem.apply {
            val anyOff = switchStates.any { it.switch == "off" }
            if (anyOff) {
                setTitle(getString(if (switchStates.size < 2) R.string.SWITCH_OFF else R.string.ALL_OFF))
                setLeftIcon(R.drawable.detail_switch_off)
            } else {
                setTitle(getString(if (switchStates.size < 2) R.string.SWITCH_ON else R.string.ALL_ON))
                setLeftIcon(R.drawable.detail_switch_on)
            }
        }
    }

    /**
     * Posts to the main thread through a new scope that is not tied to the lifecycle, so it can be
     * called from any thread.
     */
    fun updateLightSwitchUI(status: String) {
        CoroutineScope(Dispatchers.Main).launch {
            applyLightSwitchStatus(status)
        }
    }

    fun updateLightModeUI(lightMode: Int?) {
        CoroutineScope(Dispatchers.Main).launch {
            // The field is written on the main thread. A mode with no entry in lightModes leaves
            // the label text as it was.
            currentLightMode = lightMode
          LightModeFragment.lightModes.find { it.key == currentLightMode }
              ?.name?.let {
                  tvLightMode.text = getString(it)
              }
        }

    }

    fun updateWorkModeUI(workMode: Int?) {
        // Only work mode 2 shows the curtain panel. Any other value, null included, shows the
        // switch panel.
        when(workMode){
            2 -> {
                curtainContainer.visibility = View.VISIBLE
                switchContainer.visibility = View.GONE
            }
            else -> {
                curtainContainer.visibility = View.GONE
                switchContainer.visibility = View.VISIBLE
            }
        }
    }

    private fun setupCurtainView(){
        // If the protocol does not implement CurtainFunction, the curtain buttons, the slider and
        // the curtain status collection are all left unwired.
        val curtainFunction = protocol as? CurtainFunction ?: return

        btnOpen.setOnClickListener {
            lifecycleScope.launch {
                openCurtain(curtainFunction)
            }
        }
        btnPause.setOnClickListener {
            lifecycleScope.launch {
                pauseCurtain(curtainFunction)
            }
        }
        btnClose.setOnClickListener {
            lifecycleScope.launch {
                closeCurtain(curtainFunction)
            }
        }

        customSlider.setOnProgressChangeListener(object : CustomSlider.OnProgressChangeListener {
            // Values are ignored while dragging; a command goes out only when the finger lifts.
            override fun onProgressChanged(value : Float, fromUser : Boolean) {}

            override fun onStopTrackingTouch(value : Float) {
                lifecycleScope.launch {
                    setCurtainPercent(curtainFunction, value)
                }
            }

            // Returning false stops the drag before it starts and shows a toast instead.
            override fun onBeforeStartTrackingTouch() : Boolean {
                // Only allow sliding when the calibration state permits it
                val deviceStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)
                val canSlide = curtainFunction.getCalibState(deviceStatus, deviceId)

                if (!canSlide) {
                    GlobalToasty.getInstance(this@T5SwitchActivity)
                        .showNormalWithoutIcon(getString(com.veltaFen.R.string.CURTAIN_IS_CTL))
                    return false
                }

                return true
            }
        })

        // A second, separate collection of the same status flow, used only for the curtain state.
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId)
                .collectLatest {
                    observeCurtainStatus(curtainFunction, it, this@T5SwitchActivity)
                }
        }
    }

    /**
     * Lights the button that matches the motor state; null or any unknown state turns all three
     * off.
     */
    fun updateCurtainButtonState(state: String?) {
        when(state){
            "close"->{
                btnOpen.setImageResource(R.drawable.motor_open_off)
                btnPause.setImageResource(R.drawable.motor_pause_off)
                btnClose.setImageResource(R.drawable.motor_close_on)
            }
            "open"->{
                btnOpen.setImageResource(R.drawable.motor_open_on)
                btnPause.setImageResource(R.drawable.motor_pause_off)
                btnClose.setImageResource(R.drawable.motor_close_off)
            }
            "pause"->{
                btnOpen.setImageResource(R.drawable.motor_open_off)
                btnPause.setImageResource(R.drawable.motor_pause_on)
                btnClose.setImageResource(R.drawable.motor_close_off)
            }
            else ->{
                btnOpen.setImageResource(R.drawable.motor_open_off)
                btnPause.setImageResource(R.drawable.motor_pause_off)
                btnClose.setImageResource(R.drawable.motor_close_off)
            }
        }
    }

    /**
     * Sends only the change request. The label updates later, when the device status comes back
     * through updateLightModeUI.
     */
    override fun onModeSelected(modeKey: Int) {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(
                    context = this@T5SwitchActivity,
                    deviceId = deviceId,
                    params = protocol.changeLightMode(modeKey)
                ) ?: return@launch
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }
}
