/*
 * Detail screen for a breaker with metering. It builds its protocol object from the "uiId" extra,
 * shows power, current and voltage as cards in a ViewPager2 carousel, and keeps them live from the
 * device's flows. For each online status it reads the phase count: more than one phase rebuilds
 * the carousel with one iconed card per phase and shows the indicator; otherwise the single
 * placeholder card has its columns updated from separate power, current and voltage flows. The
 * switch item toggles the device, optionally after a confirmation dialog, and the energy item
 * loads weekly kWh history into a chart.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.BreakerFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.PhaseData
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogConfig
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import me.relex.circleindicator.CircleIndicator3

private const val TAG = "ElectricityPowerBreakerActivity"

/**
 * Activity for displaying electronic power detail information
 * Integrates carousel display and device management functionality
 */
class ElectricityPowerBreakerActivity : BaseElectricityActivity() {
    /**
     * Typed as Any and cast wherever a capability is needed (ActiveFunction, BreakerFunction,
     * MultiSwitchFunction, PowerFunction, SwitchFunction, ElectricityFunction). Reading it before
     * onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var protocol: Any

    /**
     * Holds the coroutine that runs the single-phase collectors, so that a later online status can
     * cancel the whole previous set.
     */
    private var singlePhaseJob: Job? = null

    // Main layout components

    private val carousel: ViewPager2 by lazy { findViewById(R.id.carousel) }

    private val indicator: CircleIndicator3 by lazy { findViewById(R.id.indicator) }

    private val carouselBlock: ConstraintLayout by lazy { findViewById(R.id.layout_carousel_block)}

    /**
     * Only the 'container' height is applied here; the other keys are read by CardAdapter's
     * holders.
     */
    private fun applyVersionStyles() {
       (VersionUtils.getAdapterKey<Any>(styleAdapter, "container") as VersionViewStyle.LayoutSizeStyle?)?.let { carouselBlockStyleMap ->
           ViewStyleApplier.applyLayoutSizeStyle(carouselBlock, carouselBlockStyleMap)
       }
    }

    /**
     * Style table shared by this screen and every card holder; its keys match the lookups in
     * applyVersionStyles and CardViewHolder. The icon is 30x30 with a 22 top margin in the first
     * map and 46x46 with 34 in the second. The carousel block is 94 or 129 high, and only the
     * third map defines 'unitMargin'.
     */
    private val styleAdapter =
        UIAdapterMap(
                mapOf(
                    "container" to VersionViewStyle.LayoutSizeStyle(height = 94.0f),
                    "ivIcon" to VersionViewStyle.IconStyle(width = 30.0f, height = 30.0f, marginTop = 22.0f),
                    "valueText" to VersionViewStyle.TextStyle(textSizeSp = 28.0f),
                    "unitText" to VersionViewStyle.TextStyle(textSizeSp = 16f),
                    "titleText" to VersionViewStyle.TextStyle(textSizeSp = 18f),
                ),
                mapOf(
                    "container" to VersionViewStyle.LayoutSizeStyle(height = 129f),
                    "ivIcon" to VersionViewStyle.IconStyle(width = 46f, height = 46f, marginTop = 34f),
                ),
                mapOf(
                    "valueText" to VersionViewStyle.TextStyle(textSizeSp = 32f),
                    "unitText" to VersionViewStyle.TextStyle(textSizeSp = 20f),
                    "titleText" to VersionViewStyle.TextStyle(textSizeSp = 20f),
                    "unitMargin" to VersionViewStyle.MarginStyle(leftDp = 2),
                ),
        )

    override fun getLayoutResId() = R.layout.activity_detail_electricity_carousel

    override fun onCreate(savedInstanceState: Bundle?) {
        val uiid = intent.getIntExtra("uiId", 0)
        (UIIDCommonConfig.createProtocol(uiid)).also {
            // protocol is set before super.onCreate because the switchFunction and
            // electricityFunction getters cast it, so anything the base reads through them finds
            // it assigned.
            this.protocol = it
        }
        super.onCreate(savedInstanceState)
        applyVersionStyles()
        (this.protocol as? ActiveFunction)?.activeDevice(deviceId, this)

        // Initialize UI components
        setupCarousel()
        // Use electricity function to collect data
        startElectricityCollection()
    }

    // 提供卡片数据
    private fun getCardList(): List<CardData> {
        // One card with no icon and '0.00' in every column, so the single-phase updates, which
        // always target position 0, have a card to change before the first reading.
        return listOf(
            CardData(
                leftValue = ValueData(
                    getString(R.string.POWER),
                    "W",
                    "0.00"
                ),
                centerValue = ValueData(
                    getString(R.string.AMMETER_CURRENT_TITLE),
                    "A",
                    "0.00"
                ),
                rightValue = ValueData(
                    getString(R.string.AMMETER_VOLTAGE_TITLE),
                    "V",
                    "0.00"
                )
            )
        )
    }

    // 设置轮播图
    private fun setupCarousel() {
        val adapter = CardAdapter(styleAdapter)
        adapter.submitList(getCardList())
        carousel.adapter = adapter
        // The indicator is bound after the adapter is set, so it counts the pages that adapter
        // reports.
        indicator.setViewPager(carousel)
        // Keeps one page on each side of the current one alive, so a neighbouring phase card is
        // already created when swiped to.
        carousel.offscreenPageLimit = 1
        carousel.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.d("ElectricityPowerBreakerActivity", "onPageSelected: $position")
                indicator.animatePageSelected(position)
            }
        })
    }


    // 更新开关UI
    override suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        Log.d("ElectricityPowerBreakerActivity", "observeSwitchStatus start: $onlineStatus")
        // A null flow means no switch state is observed; collectLatest drops the handling of an
        // older value once a newer one arrives.
        switchFunction.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { switchStatus ->
            Log.d("ElectricityPowerBreakerActivity", "switchStatus: $switchStatus")
            // Multi-channel devices count as on when any channel is 'on': channels off and on give
            // true, all off gives false. Other protocols compare the value with 'on', so anything
            // else, null included, shows off.
            when (protocol) {
                is MultiSwitchFunction -> {
                    // If the emitted value is not a list, statusList is null and the switch UI is
                    // left as it was.
                    val statusList = switchStatus as? List<MultiSwitchFunction.SwitchChannel>
                    statusList?.let { updateSwitchUI(it.any { channel -> channel.switch == "on" }) }
                }
                else -> updateSwitchUI(switchStatus == "on")
            }
        }
    }
    private fun startElectricityCollection() {
        // Each new online status cancels handling of the previous one and decides again between
        // the multi-phase and single-phase display.
        lifecycleScope.launch {
            // 监听在线状态
            mOnlineStatus.collectLatest { onlineStatus ->
                var isMultiPhases = (protocol as? BreakerFunction)?.getPhasesNumber(onlineStatus, deviceId)
                Log.d("ElectricityPowerBreakerActivity", "startElectricityCollection multiPhases: $isMultiPhases")
                // Only a Number above one selects multi-phase: 3 gives per-phase cards, while 1,
                // null or a non-numeric value falls back to the single card.
                if (isMultiPhases is Number && isMultiPhases.toInt() > 1) {
                    // 多相：显示 indicator 并更新多相数据
                    indicator.visibility = View.VISIBLE
                    // This launch uses the outer lifecycleScope coroutine's scope, not the
                    // collectLatest block, so the phase collection runs as a child of the status
                    // collector.
                    launch {
                        (protocol as BreakerFunction).getPhasesNumberFlow(onlineStatus, deviceId)?.collectLatest { phasesNumberData ->
                            updateCardDataForBreaker(phasesNumberData.phaseDataList)
                        }
                    }
                } else {
                    // 单相：隐藏 indicator 并只监听第一个 cardview
                    indicator.visibility = View.GONE
                    // collectSinglePhaseData starts its own job on lifecycleScope, outside this
                    // collectLatest block, and cancels its previous job first, so each new status
                    // replaces the earlier set of collectors.
                    collectSinglePhaseData(onlineStatus, protocol)
                }
            }
        }
    }

    private fun collectSinglePhaseData(onlineStatus: DeviceStatusManager.OnlineStatus, electricityFunction: Any) {
        Log.d("ElectricityPowerBreakerActivity", "collectSinglePhaseData multiPhases")
        // Cancelling first stops the collectors started for an earlier status before new ones
        // begin.
        singlePhaseJob?.cancel()
        singlePhaseJob = lifecycleScope.launch {
            // A column is updated only when the protocol has the capability for it: PowerFunction
            // feeds the left power column, and ElectricityFunction feeds the center current and
            // right voltage columns. A column without that capability keeps '0.00'.
            if (electricityFunction is PowerFunction) {
                // Each flow gets its own child coroutine because collecting one suspends until
                // that flow ends; cancelling singlePhaseJob cancels all of them together.
                launch {
                    electricityFunction.getPowerFlow(onlineStatus, deviceId)?.collectLatest { powerData ->
                        Log.d("ElectricityPowerBreakerActivity", "getPowerFlow: $powerData")
                        updateCardValue("left", ValueData(
                            getString(R.string.POWER),
                            "W",
                            powerData.toString()
                        ))
                    }
                }
            }
            if (electricityFunction is ElectricityFunction) {
                launch {
                    electricityFunction.getCurrentFlow(onlineStatus, deviceId)?.collectLatest { currentData ->
                        Log.d("ElectricityPowerBreakerActivity", "getCurrentFlow: $currentData")
                        updateCardValue("center", ValueData(
                            getString(R.string.AMMETER_CURRENT_TITLE),
                            "A",
                            currentData.toString()
                        ))
                    }
                }
                launch {
                    electricityFunction.getVoltageFlow(onlineStatus, deviceId)?.collectLatest { voltageData ->
                        Log.d("ElectricityPowerBreakerActivity", "getVoltageFlow: $voltageData")
                        updateCardValue("right", ValueData(
                            getString(R.string.AMMETER_VOLTAGE_TITLE),
                            "V",
                            voltageData.toString()
                        ))
                    }
                }
            }
        }
    }

    private fun updateCardValue(dataType: String, value: ValueData) {
        // Does nothing until the carousel has a CardAdapter; updates always go to the first card,
        // and the adapter drops that card's icon.
        val adapter = carousel.adapter as? CardAdapter ?: return
        adapter.updateCardValue(0, dataType, value)
    }

    /**
     * Maps phase index 0, 1 and 2 to a drawable; any other index throws IndexOutOfBoundsException
     * from the list lookup.
     */
    private fun getIconRes(index: Int): Int {
        return listOf(
            R.drawable.ic_detail_a,
            R.drawable.ic_detail_b,
            R.drawable.ic_detail_c
        )[index]
    }

    // 更新三相数据
    private fun updateCardDataForBreaker(phaseDataList: List<PhaseData>) {
        // Builds one card per phase in list order, each with its phase icon and that phase's
        // power, current and voltage; three phases give three pages.
        val cardList = mutableListOf<CardData>()
        Log.d("ElectricityPowerBreakerActivity", "updateCardDataForBreaker start: $phaseDataList")
        phaseDataList.forEachIndexed { index, phaseData ->
            val iconRes = getIconRes(index)
            val card = CardData(
                iconRes = iconRes,
                leftValue = ValueData(getString(R.string.POWER), "W", phaseData.power.toString()),
                centerValue = ValueData(getString(R.string.AMMETER_CURRENT_TITLE), "A", phaseData.current.toString()),
                rightValue = ValueData(getString(R.string.AMMETER_VOLTAGE_TITLE), "V", phaseData.voltage.toString())
            )
            cardList.add(card)
        }
        val adapter = carousel.adapter as? CardAdapter
        adapter?.submitList(cardList)
        // Rebinding after submitList makes the indicator's dot count follow the new page count.
        indicator.setViewPager(carousel)
    }

    /**
     * The cast runs on every read, so a protocol without SwitchFunction throws ClassCastException
     * here.
     */
    override val switchFunction: SwitchFunction get() {
        return protocol as SwitchFunction
    }

    override val electricityFunction: ElectricityFunction get() {
        return protocol as ElectricityFunction
    }

    override fun setupTouchableItem() {
        switchItem.apply {
            setOnClickListener {
                showConfirmationIfNeeded()
            }
            setRightArrowVisible(false)
        }
        energyItem.apply {
            setOnClickListener { navigateToEnergyDetails() }
            setLeftIconVisible(false)
            setRightDesc(getString(R.string.RECENT_WEEK))
        }
    }

    private fun showConfirmationIfNeeded() {
        val confirmationHandler = switchFunction.confirmationHandler
        val config = confirmationHandler?.getConfirmationConfig(deviceId, uiid)
        // The dialog is shown only when a handler exists, it asks for confirmation for this device
        // and it supplies a config; in every other case the switch toggles at once.
        if (confirmationHandler != null && confirmationHandler.shouldShowConfirmDialog(deviceId) && config != null) {
            // 展示GlobalDialog
            showConfirmDialog(config)
        } else {
            handleSwitchToggle()
        }
    }

    private fun showConfirmDialog(config: SwitchToggleConfirmDialogConfig) {
        val title = config.title
        val descText = config.descText
        // '== true' turns an unset flag into false, so that image stays hidden unless the config
        // asks for it.
        val showHeaderImage = config.showHeaderImage == true
        val showCloseImage = config.showCloseImage == true
        val confirmText = config.confirmText
        val cancelText = config.cancelText
        val descTextSize = config.descTextSize

        // Only confirm is wired to handleSwitchToggle; there is no cancel listener, so cancelling
        // never toggles.
        GlobalDialog.NormalDialogFragment(
            dialogConfig = GlobalDialog.NormalDialogConfigInfo(
                title = title,
                showCloseImage = showCloseImage,
                confirmText = confirmText,
                cancelText = cancelText,
                firstDescText = descText,
                showHeaderImage = showHeaderImage,
                descTextSize = descTextSize
            ),
            eventListener = GlobalDialog.NormalDialogEvent(
                cancelEventListener = null,
                confirmEventListener = ::handleSwitchToggle
            ),
            onCreateInvoke = { fragment ->
                fragment.getNormalDialogFirstDescStyle().apply {
                    // Centers the description and gives it 12dp of padding left and right, keeping
                    // its own top and bottom padding.
                    gravity = Gravity.CENTER_HORIZONTAL
                    val titlePadding = UICoverUtils.dpToPxExt(12)
                    setPadding(titlePadding, paddingTop, titlePadding, paddingBottom)
                }
            }
        ).apply {
            show(supportFragmentManager, null)
        }
    }

    override suspend fun fetchHistoryData() {
        try {
            Log.d("ElectricityPowerBreakerActivity", "fetchHistoryData  begin ")
            // History is fetched only for devices that support electricity data; any exception
            // empties _yValues, so the chart gets no stale values.
            if (electricityFunction.isSupportElectric(deviceId)) {
                fetchKwhData()
            }
        } catch (e: Exception) {
            Logger.e("ElectricityPowerBreakerActivity", "Failed to fetch history data: $e")
            _yValues.clear()
        }
    }

    private suspend fun fetchKwhData() {
        try {
            Log.d("ElectricityPowerBreakerActivity", "fetchHistoryData kwhData begin ")
            val electricityFunction = electricityFunction
            val kwhData = electricityFunction.getKwhData(this@ElectricityPowerBreakerActivity, deviceId)
            Log.d("ElectricityPowerBreakerActivity", "fetchHistoryData kwhData $kwhData")
            (kwhData as Map<*,*>?)?.let {
                // Only a map whose 'kwhDataType' is 'week' is used; other types, or a missing
                // 'data' list, leave _yValues unchanged.
                val dataType = it["kwhDataType"] as? String
                if (dataType == "week") {
                    val data = it["data"] as? List<Float>
                    data?.let {
                        _yValues.clear()
                        // Keeps at most the last seven values: from ten values the fourth to tenth
                        // are kept, and fewer than seven are kept as they are.
                        _yValues.addAll(data.takeLast(7))
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("ElectricityPowerBreakerActivity", "Failed to fetch history data: $e")
            _yValues.clear()
        }
    }

    override fun navigateToEnergyDetails() {
        GlobalLoading.show(this)
        lifecycleScope.launch {
            try {
                // The fetch runs on the IO dispatcher; the chart is then built back on
                // lifecycleScope's main dispatcher.
                withContext(Dispatchers.IO) {
                    fetchHistoryData()
                }
                // A column chart is used if any value is non-zero; all zeros, or no values, give
                // the empty type.
                val noDataType = if (yValues.any { it != 0f }) ChartConstants.TYPE_COLUMN else ChartConstants.TYPE_EMPTY
                val fragment =
                    ChartFragment.newInstance(
                        noDataType,
                        deviceName,
                        "kWh",
                        yValues,
                        CommonUtil.generateLast7Days(),
                    )
                val intent =
                    Intent(
                        this@ElectricityPowerBreakerActivity,
                        CommonFragmentLoaderActivity::class.java,
                    ).apply {
                        // Only the fragment's class name and argument bundle travel in the intent,
                        // not the fragment instance itself.
                        putExtra("FRAGMENT_CLASS", fragment.javaClass.name)
                        putExtra("ARGS", fragment.arguments)
                    }
                startActivity(intent)
            } catch (e: Exception) {
                com.galrenex.common.log.Logger.d("ElectricityPowerBreakerActivity", "Failed to navigate to energy details $e")
                GlobalLoading.dismiss()
            }
            GlobalLoading.dismiss()
        }
    }

    /**
     * Undoes the activeDevice call made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        (protocol as? ActiveFunction)?.deactiveDevice(deviceId)
    }
}
