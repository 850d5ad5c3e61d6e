/*
 * Shows a detail page for a fan-and-light device with a light switch, a fan switch and a grid of
 * fan speed buttons, and keeps them in step with the device's live status. onCreate reads the
 * device id, builds the views and starts loadDeviceData, which loads the stored device and merges
 * its two online flows into one online status. For each status, observeStatus collects the
 * protocol's status flow and redraws the switches and speed grid, sharing isOnline, isFanOn and
 * currentSpeed with setupModeView. Clicks build protocol parameters from the same device entity
 * and send them through the base class's error-handling change call.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FanLightFunction
import com.galrenex.common.protocol.uiids.UIID34Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Fan light device details page.
 */
class FanLightActivity : BaseDetailActivity() {

    companion object {
        private const val TAG = "FanLightActivity"
    }

    // View Refs
    private lateinit var lightSwitchItem: CKTouchableItem
    private lateinit var fanSwitchItem: CKTouchableItem
    private lateinit var modeButtonsContainer: GridLayout

    /**
     * Starts as true, so the controls look online until the first status arrives; observeStatus
     * sets it on each emission, and setupModeView reads it for icons and text color.
     */
    private var isOnline = true
    /**
     * Stays null until loadDeviceData finds the device; click handlers do nothing while it is
     * null.
     */
    private var deviceEntity: DeviceEntity? = null
    private var isFanOn = true // 默认电源开, 用来判断后面的风量是否打开

    // 配置
    private val modeList = listOf(
        FanLightMode(1, R.drawable.low,R.drawable.low_selected, R.string.LOW,R.drawable.low_offline),
        FanLightMode(2, R.drawable.medium, R.drawable.medium_selected, R.string.MEDIUM, R.drawable.medium_offline),
        FanLightMode(3, R.drawable.high, R.drawable.high_selected, R.string.HIGHT,R.drawable.high_offline)
    )

    /**
     * Speed type of the highlighted mode, matched against FanLightMode.type; the default 2 marks
     * the medium button before any status arrives.
     */
    private var currentSpeed = 2

    /**
     * 版本样式配置
     */
    private val versionStyles = VersionUtils.inchHandler {
        // If inchHandler returns null, the elvis operator falls back to an empty map, so every
        // style lookup below finds nothing and the views keep their layout defaults.
        mapOf(
            "lightSwitch" to listOf(
                VersionViewStyle.MarginStyle(bottomDp = 8, topDp = 10),
            ),
            "switchIcon" to listOf(
                VersionViewStyle.IconStyle(width = 60f, height = 60f),
            ),
            "switchContainer" to listOf(
                VersionViewStyle.PaddingStyle(leftDp = 8f, topDp = 8f, rightDp = 20f, bottomDp = 8f)
            ),
            "fanSwitch" to listOf(
                VersionViewStyle.MarginStyle(bottomDp = 12, topDp = 0),
            ),
            "modeContainer" to listOf(
                VersionViewStyle.LayoutSizeStyle(width = 137f),
            ),
            "modeContainerColumnCount" to listOf(
                VersionViewStyle.ColumnCount(columnCount = 3)
            )
        )
    } ?: mapOf()

    /**
     * The content view is set before super.onCreate, and the views are built only after the id
     * check, so a blank id closes the page before any view or flow work starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_detail_fan_light)
        super.onCreate(savedInstanceState)

        // With no extras, deviceId keeps the value it already holds, and the blank check below
        // decides whether the page stays open.
        initParams(intent.extras)

        if (deviceId.isBlank()) {
            Log.e(TAG, "Device ID is empty!")
            finish()
            return
        }

        setupViews()
        loadDeviceData()
        applyVersionStyle()
    }

    /**
     * Reads the target device id from the launching intent; a missing key yields an empty string,
     * which onCreate treats as fatal.
     */
    private fun initParams(extras: Bundle?) {
        if (extras != null) {
            deviceId = extras.getString("deviceId", "")
        }
    }

    /**
     * Both switches share handleSwitchToggle and differ only in the outlet value, 0 for the light
     * and 1 for the fan, which the protocol turns into command parameters.
     */
    private fun setupViews() {
        lightSwitchItem = findViewById(R.id.lightSwitch)
        lightSwitchItem.setOnClickListener { handleSwitchToggle(0) }
        lightSwitchItem.setRightArrowVisible(false)

        fanSwitchItem = findViewById(R.id.fanSwitch)
        fanSwitchItem.setOnClickListener { handleSwitchToggle(1) }
        fanSwitchItem.setRightArrowVisible(false)

        modeButtonsContainer = findViewById(R.id.modeButtonsContainer)
        setupModeView()
    }

    private fun setupModeView() {
        // Clears the grid first because this runs again on every status update; without it, each
        // redraw would add three more buttons.
        modeButtonsContainer.removeAllViews()
        modeList.forEach { mode ->
            val modeView = layoutInflater.inflate(R.layout.detail_switch_card, modeButtonsContainer, false)
            // Icon choice is ordered: offline always wins, then the selected icon only if this
            // mode matches currentSpeed and the fan is on. For example, online with the fan on and
            // currentSpeed 3 gives high the selected icon and the others normal ones; with the fan
            // off, all three are normal.
            val icon = modeView.findViewById<ImageView>(R.id.switchImage)

            // 离线-> 设备电源 -> 开关图片
            val iconRes = if (!isOnline) {
                mode.offlineIconRes
            } else if (currentSpeed == mode.type && isFanOn) {
                mode.selectedIconRes
            } else {
                mode.iconRes
            }
            icon.setImageResource(iconRes)

            // 样式
            versionStyles["modeContainer"]?.let { styles ->
                val container = modeView.findViewById<View>(R.id.switchContainer)
                ViewStyleApplier.applyStyles(container, styles)
            }

            val name = modeView.findViewById<TextView>(R.id.switchName)
            name.text = getString(mode.textRes)
            // Offline dims the label to grey; online uses white.
            name.setTextColor(if (isOnline) android.graphics.Color.WHITE else android.graphics.Color.parseColor("#888888"))

            // Each button sends its own mode type as the speed, so the new highlight appears only
            // after the device reports the change back.
            modeView.setOnClickListener { changeSpeed(mode.type) }
            modeButtonsContainer.addView(modeView)
        }
   }

    /**
     * Builds the speed parameters from the device's protocol, found by its uiId, and sends them;
     * before deviceEntity is loaded the launch does nothing.
     */
    private fun changeSpeed(speed: Int) {
        lifecycleScope.launch {
            deviceEntity?.let {
                val function = UIIDCommonConfig.createProtocol(it.uiId) as FanLightFunction
                changeDeviceStatusWithErrorHandle(this@FanLightActivity, it.deviceId, function.getChangeSpeedParams(speed))
            }
        }
    }

    private fun loadDeviceData() {
        lifecycleScope.launch {
            // A null result skips all observation, leaving the views in their initial state.
            val device = DeviceRepository.getInstance(this@FanLightActivity).getDeviceById(deviceId)
            device?.let {
                this@FanLightActivity.deviceEntity = it
                // 使用 combine 同时监听两个状态
                combine(
                    DeviceStatusManager.observeOnlineStatus(deviceId),
                    DeviceStatusManager.observeLanOnlineStatus(deviceId)
                ) { isOnline, isLanOnline ->
                    when {
                        // LAN status is checked first, so when both flows report true the result
                        // is LanOnline, not Online.
                        isLanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                        isOnline -> DeviceStatusManager.OnlineStatus.Online
                        else -> DeviceStatusManager.OnlineStatus.Offline
                    }
                }.collectLatest {
                    // Each new online status observes in a child scope of this block, so
                    // collectLatest cancels the earlier status flows when the status changes.
                    coroutineScope {
                        observeStatus(it)
                    }
                }
            }
        }
    }

    /**
     * Needs deviceEntity to be set before the call; loadDeviceData stores it before collecting the
     * combined status. The online status picks which status flow the protocol returns, and a null
     * flow means nothing is collected.
     */
    suspend fun observeStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        val function = UIIDCommonConfig.createProtocol(deviceEntity!!.uiId) as FanLightFunction
        Log.d(TAG,"observeStatus: onlineStatus $onlineStatus")
        function.getFanLightStatusFlow(onlineStatus, deviceId)?.collectLatest { status ->
            Log.d(TAG,"getFanLightStatusFlow: fanStatus $status")
            // Updated for every emission, even ones that are not FanLightStatus, but the grid is
            // only redrawn for FanLightStatus values.
            isOnline = onlineStatus != DeviceStatusManager.OnlineStatus.Offline

            // Any other status type or null is ignored, so the switches and grid keep their last
            // state.
            status?.takeIf { it is UIID34Protocol.FanLightStatus }?.let { fanStatus ->
                val fanLightStatus = fanStatus as UIID34Protocol.FanLightStatus
                val lightOn = fanLightStatus.lightOn
                val fanOn = fanLightStatus.fanOn
                val speed = fanLightStatus.speed

                isFanOn = fanOn

                lightSwitchItem.setTitle(getString(if (lightOn) R.string.LIGHT_ON else R.string.LIGHT_OFF))
                lightSwitchItem.setLeftIcon(if (lightOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
                fanSwitchItem.setTitle(getString(if (fanOn) R.string.FAN_ON else R.string.FAN_OFF))
                fanSwitchItem.setLeftIcon(if (fanOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
                if (speed != currentSpeed) {
                    currentSpeed = speed
                }
                // The grid is rebuilt after isFanOn and currentSpeed are updated, so the selected
                // icon follows the new fan state and speed together.
                setupModeView()
            }
        }
    }

    /**
     * If the protocol returns null parameters for this outlet, return@let exits and no command is
     * sent.
     */
    private fun handleSwitchToggle(outlet: Int) {
        lifecycleScope.launch {
            deviceEntity?.let {
                val function = UIIDCommonConfig.createProtocol(it.uiId) as FanLightFunction
                changeDeviceStatusWithErrorHandle(this@FanLightActivity, it.deviceId, function.getTurnOnParams(it.deviceId, outlet) ?: return@let)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: xxx")
    }

    /**
     * Runs after setupViews, because it styles the switch items, their icons and containers, and
     * the grid, which must all be found first.
     */
    private fun applyVersionStyle() {
        versionStyles["lightSwitch"]?.let {
            ViewStyleApplier.applyStyles(lightSwitchItem, it)
        }
        versionStyles["fanSwitch"]?.let {
            ViewStyleApplier.applyStyles(fanSwitchItem, it)
        }
            
        versionStyles["switchIcon"]?.let {
            ViewStyleApplier.applyStyles(lightSwitchItem.getLeftIcon(), it)
            ViewStyleApplier.applyStyles(fanSwitchItem.getLeftIcon(), it)
        }
            
        versionStyles["switchContainer"]?.let {
            ViewStyleApplier.applyStyles(fanSwitchItem.containerView, it)
            ViewStyleApplier.applyStyles(lightSwitchItem.containerView, it)
        }

        // Only ColumnCount entries are used, and if there are several, the last one sets the
        // grid's column count.
        versionStyles["modeContainerColumnCount"]?.filterIsInstance<VersionViewStyle.ColumnCount>()?.lastOrNull()?.let { style ->
            modeButtonsContainer.columnCount = style.columnCount
        }
     }
}
