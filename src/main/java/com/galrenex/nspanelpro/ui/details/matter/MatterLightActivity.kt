/*
 * Shows a light's detail screen with an on/off card, a brightness slider and, when the device's
 * protocol reports colour support, tabs for white temperature and colour. onCreate builds the
 * protocol from the "uiId" extra and reads the support flags before setupView, setupListener and
 * startStatusCollection run, since all three read them. User input becomes coroutines that send
 * protocol-built parameters through OperatorUtil.changeDeviceStatus. Device status from
 * DeviceStatusManager is handed to several collectors, each in its own coroutine. Every launched
 * job is recorded in coroutinesJobList and cancelled together on destroy.
 */
package com.galrenex.nspanelpro.ui.details.matter

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.RGBColor
import com.galrenex.common.protocol.uiids.UIID30001Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView
import com.galrenex.nspanelpro.ui.layout.CKColorPallet
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MatterLightActivity : BaseDetailActivity() {

    companion object {
        const val TAG = "MatterLightActivity"
    }

    // 协议
    internal lateinit var protocol: UIID30001Protocol

    // UI 组件
    lateinit var customSlider: CustomSlider
    private lateinit var switchCard: MaterialCardView
    lateinit var ivSwitchIcon: ImageView
    lateinit var tvSwitchStatus: TextView
    lateinit var commonMask: CommonMask

    // 色温控制相关
    private lateinit var tabContainer: TabLayoutContainer
    lateinit var cctPicker: CKCCTPalletView
    lateinit var colorPicker: CKColorPallet

    /**
     * Set once in onCreate from the protocol; they decide which tabs and pickers setupView builds.
     */
    private var supportCTColor = false
    private var supportHSColor = false
    private var supportXYColor = false

    /**
     * Each launched job is appended here and stays until clearCoroutinesJobList, even after it
     * completes.
     */
    private val coroutinesJobList = mutableListOf<Job>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 开启硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        setContentView(R.layout.activity_matter_light)
        super.onCreate(savedInstanceState)
        clearCoroutinesJobList()
        // A missing extra gives 0. The as-cast below throws ClassCastException if the created
        // protocol is not a UIID30001Protocol.
        val uiId = intent.getIntExtra("uiId", 0)
        protocol = UIIDCommonConfig.createProtocol(uiId) as UIID30001Protocol

        // These must be read before setupView, which uses them to build the tabs.
        supportCTColor = protocol.isSupportCTColorControl(deviceId)
        supportHSColor = protocol.isSupportHSColorControl(deviceId)
        supportXYColor = protocol.isSupportXYColorControl(deviceId)

        setupView()
        setupListener()
        startStatusCollection()
    }

    /**
     * Re-syncs the selected tab and both pickers with the protocol's current values each time the
     * screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        //读取最新的灯光模式
        changeLightType(protocol.getUIShowColorMode(deviceId))

        val currentTemp = protocol.getCTUIShowPercent(deviceId).toInt()
        Log.i(TAG, "onResume(): currentTemp $currentTemp")
        cctPicker.setTemperature(currentTemp)

        val uiShowRGB = protocol.getUIShowRGB(deviceId)
        colorPicker.setColor(RGBColor(uiShowRGB.r, uiShowRGB.g, uiShowRGB.b))
    }

    /**
     * Binds the views, seeds the slider from the stored level and builds only the tabs the device
     * supports.
     */
    private fun setupView() {
        // 获取控件
        customSlider = findViewById(R.id.customSlider)
        switchCard = findViewById(R.id.switchCard)
        ivSwitchIcon = findViewById(R.id.ivSwitchIcon)
        tvSwitchStatus = findViewById(R.id.tvSwitchStatus)
        commonMask = findViewById(R.id.commonMask)

        // 初始化滑块值
        val currentLevel = protocol.getLevelUIShowPercent(deviceId)
        Log.i(TAG, "setupView(): currentLevel $currentLevel")
        customSlider.setValue(currentLevel.toFloat())

        // 初始化色温控制
        tabContainer = findViewById(R.id.tabContainer)
        cctPicker = findViewById(R.id.cctPicker)
        colorPicker = findViewById(R.id.rgbPicker)

        // With no colour control, the tab strip is hidden and no tabs or picker listeners are
        // attached. The pickers keep their layout visibility.
        if (!supportCTColor && !supportHSColor && !supportXYColor) {
            tabContainer.visibility = View.GONE
        } else {
            tabContainer.visibility = View.VISIBLE
            // The white tab is added before the colour tab, so it comes first in the strip.
            if (supportCTColor) {
                cctPicker.visibility = View.VISIBLE
                val tabW = getString(R.string.RGB_WHITE_LIGHT)
                addTab(tabW, UIID30001Protocol.LightType.CCT.id)
                val currentTemp = protocol.getCTUIShowPercent(deviceId).toInt()
                Log.i(TAG, "setupView(): currentTemp $currentTemp")
                cctPicker.setTemperature(currentTemp)
                cctPicker.onTemperatureChangeListener = { temperature, isLast ->
                    Log.d(TAG, "Temperature: $temperature, isLast: $isLast")
                    handleCCTChange(temperature)
                }
            } else {
                cctPicker.visibility = View.GONE
            }

            if (supportHSColor || supportXYColor) {
                // When temperature is also supported, the colour picker is left for
                // changeLightType or a tab selection to reveal.
                if (!supportCTColor) {
                    colorPicker.visibility = View.VISIBLE
                }
                val tabC = getString(R.string.RGB_COLOURFUL_LIGHT)
                addTab(tabC, UIID30001Protocol.LightType.RGB.id)
                val uiShowRGB = protocol.getUIShowRGB(deviceId)
                colorPicker.setColor(RGBColor(uiShowRGB.r, uiShowRGB.g, uiShowRGB.b))
                colorPicker.setOnColorChangeListener { rgbColor, isFinal ->
                    Log.d(TAG, "Selected color: R=${rgbColor.r}, G=${rgbColor.g}, B=${rgbColor.b} isFinal:$isFinal")
                    handleRGBChange(RGBColor(rgbColor.r, rgbColor.g, rgbColor.b))
                }
            } else {
                colorPicker.visibility = View.GONE
            }

            // The initial selection follows the protocol's current colour mode and happens before
            // the tab listener is attached.
            changeLightType(protocol.getUIShowColorMode(deviceId))
            tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
                override fun onTabSelected(position: Int, tab: TabItemView) {
                    Log.d("TAB","选中位置: $position")
                    // The position is compared with the LightType ids that addTab passed as tags.
                    if (position == UIID30001Protocol.LightType.CCT.id) {
                        showCCT()
                    } else if (position == UIID30001Protocol.LightType.RGB.id){
                        showRGB()
                    }
                }
            })
        }
    }

    /**
     * Builds a text-only tab. The tag is the LightType id that later identifies it.
     */
    private fun addTab(text: String, tag: Int) {
        val tab = TabItemView(this)
        tab.setTabText(text)
        tab.setTabIconVisibility(false)
        tabContainer.addTab(tab, tag)
    }

    private fun showCCT() {
        cctPicker.visibility = View.VISIBLE
        colorPicker.visibility = View.GONE
    }

    private fun showRGB() {
        cctPicker.visibility = View.GONE
        colorPicker.visibility = View.VISIBLE
    }

    /**
     * Called for every temperature change, not only the last one (isLast is ignored), so a drag
     * launches one command per step.
     */
    private fun handleCCTChange(temperature: Int) {
        coroutinesJobList.add(lifecycleScope.launch {
            OperatorUtil.changeDeviceStatus(
                this@MatterLightActivity,
                deviceId,
                protocol.getChangeCCTParams(deviceId, temperature)
            )
        })
    }
    /**
     * Like handleCCTChange, this runs for every colour change regardless of isFinal.
     */
    private fun handleRGBChange(rgbColor: RGBColor) {
        coroutinesJobList.add(lifecycleScope.launch {
            OperatorUtil.changeDeviceStatus(
                this@MatterLightActivity,
                deviceId,
                protocol.getChangeRGBParams(deviceId, rgbColor)
            )
        })
    }

    /**
     * A switch tap toggles power in a coroutine. Brightness is sent only when the user lifts off
     * the slider, not while dragging.
     */
    private fun setupListener() {
        switchCard.setOnClickListener {
            coroutinesJobList.add(lifecycleScope.launch {
                toggleLightStatus()
            })
        }

        customSlider.setOnProgressChangeListener(object : CustomSlider.OnProgressChangeListener {
            override fun onProgressChanged(value: Float, fromUser: Boolean) {
                // 如果需要实时反馈，可以在这里处理
                Log.d(TAG, "onProgressChanged(): ${value.toInt()}")
            }
            override fun onStopTrackingTouch(value: Float) {
                // 当用户停止拖动时更新设备亮度
                coroutinesJobList.add(lifecycleScope.launch {
                    setLightLevel(value)
                })
            }
        })
    }


    /**
     * One flow from DeviceStatusManager is shared by five collectors, each in its own
     * lifecycleScope coroutine, so they run independently.
     */
    private fun startStatusCollection() {
        val statusFlow = DeviceStatusManager.observeAllOnlineStatus(deviceId)
        coroutinesJobList.add(lifecycleScope.launch { collectOnlineStatus(statusFlow, this@MatterLightActivity) })
        coroutinesJobList.add(lifecycleScope.launch { collectSwitchStatus(statusFlow) })
        coroutinesJobList.add(lifecycleScope.launch { collectLevelPercentStatus(statusFlow) })
        coroutinesJobList.add(lifecycleScope.launch { CctOnlineStatusCollection(statusFlow, this@MatterLightActivity).collect() })
        coroutinesJobList.add(lifecycleScope.launch { RgbOnlineStatusCollection(statusFlow, this@MatterLightActivity).collect() })
    }

    /**
     * Any value other than "CCT" or "RGB", including null, leaves the tab and pickers unchanged.
     */
    internal fun changeLightType(lightType: String?) {
        when (lightType) {
            "CCT" -> {
                tabContainer.setSelectedTab(UIID30001Protocol.LightType.CCT.id)
                showCCT()
            }
            "RGB" -> {
                tabContainer.setSelectedTab(UIID30001Protocol.LightType.RGB.id)
                showRGB()
            }
        }
    }

    /**
     * Runs on a fresh Main-dispatcher scope rather than lifecycleScope, so the activity lifecycle
     * does not end this job. It stops only through clearCoroutinesJobList.
     */
    internal fun updateUI(status: Any?) {
        coroutinesJobList.add(CoroutineScope(Dispatchers.Main).launch {
            updateUi(this@MatterLightActivity, status)
        })
    }

    /** Follows the light's colour mode for each online status it is told. */
    internal fun activityStatusCollector(): suspend (DeviceStatusManager.OnlineStatus?) -> Unit = { status ->
        status?.let { LightModeFlowCollection(this).collect(it) }
    }

    /**
     * Cancels every recorded job, then empties the list. A repeated call therefore finds nothing
     * to cancel.
     */
    private fun clearCoroutinesJobList(){
        coroutinesJobList.forEach {
            it.cancel()
        }
        coroutinesJobList.clear()
    }

    /**
     * lifecycleScope jobs end with the activity, but clearing here also cancels the Main-scope
     * jobs started by updateUI.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCoroutinesJobList()
    }
}
