/*
 * Drives a home-grid card for a multi-channel relay device in two modes: the main_thing_relay
 * layout, with one child card per channel inside switchesCardContainer, and the other layouts,
 * where each channel is a FrameLayout slot holding an inflated KeyPress or SliderSwitch. The base
 * class calls the overridden hooks. updateSwitchStatus first turns switchStatus into one entry per
 * channel, then branches on whether payload.outlet is "all", a channel number or anything else.
 * Per-channel on/off values go into a map StateFlow keyed by the outlet as a string, and the icon
 * bindings launched on scope collect it. When relay separation is on for a channel, its status
 * text shows the last local key press instead of on/off.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.switch_

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalKeyPass
import com.galrenex.common.protocol.functions.LocalKeyPassFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SeparationsFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.UICoverUtils as CommonUICoverUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.config.safeStringToLong
import com.galrenex.nspanelpro.ui.layout.KeyPress
import com.galrenex.nspanelpro.ui.layout.SliderSwitch
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder.Options
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

class RelaySwitchViewHolder(context: Context, container: View) : MultiSwitchViewHolder(context, container) {
    /**
     * Main-dispatcher scope with a SupervisorJob, so one failing icon or key-pass collector does
     * not cancel the others; jobs launched here are kept in coroutineJobs or iconJobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object {
        private const val TAG = "RelaySwitchViewHolder"
        /**
         * 各屏幕类型对应的卡片布局资源矩阵
         */
        val screenLayoutMap = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_relay_1,
                    R.layout.main_thing_relay_1
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_2
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_relay_1,
                    R.layout.main_thing_relay_1
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_1,
                    R.layout.main_thing_relay_1
                ),
                listOf(
                    R.layout.main_thing_switch_2,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_relay_1,
                    R.layout.main_thing_relay_1
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_1
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro278 to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_thing_relay_1,
                    R.layout.main_thing_relay
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_2,
                    R.layout.main_thing_relay_1
                ),
                listOf(
                    R.layout.main_thing_relay_2,
                    null,
                    null
                )
            )
        )
    }


    /**
     * Parent of the per-channel cards in the special layout; child index i is treated as outlet i
     * throughout.
     */
    private var switchesCardContainer: ConstraintLayout? = null
    /**
     * Detail icon found at init, used by setupDetailView when no icon is passed in.
     */
    private var detailIconView: MaterialCardView? = null
    /**
     * Slot containers in outlet order; getRelaySlotView reads only their first child.
     */
    private var relaySlotContainers: List<FrameLayout> = emptyList()
    /**
     * Layout id per slot as last applied by ensureRelaySlotViews; the default of four vertical
     * sliders is replaced by the first call that resolves a list.
     */
    private var relaySlotLayoutResList: List<Int> = List(4) { R.layout.item_slider_switch_vertical }
    /**
     * Jobs returned by DeviceCardUtils.bindIconAuto; clearIconJobs cancels and empties them
     * together before each rebinding and on unbind.
     */
    private val iconJobs = mutableListOf<Job>()

    /**
     * Outlet-keyed on/off state: keys are channel numbers as strings ("0", "1", ...) plus "all"
     * for the aggregate; observeDeviceIconByOutlet reads a missing key as off.
     */
    private val _statusOverrideMapFlow = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    private val statusOverrideMapFlow = _statusOverrideMapFlow.asStateFlow()

    init {
        // A failed lookup is only logged, which leaves the fields at their null or empty defaults,
        // and later code works with whatever was found.
        try {
            Log.d(TAG, "relay init")
            switchesCardContainer = container.findViewById(R.id.switchesCardContainer)
            // listOfNotNull drops missing channel views, while list position is later used as the
            // outlet number, so the mapping holds only when the found ids form a leading run of
            // channel1..channel4.
            relaySlotContainers = listOfNotNull(
                container.findViewById(R.id.channel1),
                container.findViewById(R.id.channel2),
                container.findViewById(R.id.channel3),
                container.findViewById(R.id.channel4)
            )
            detailIconView = container.findViewById(R.id.detailIcon)
        } catch (e: Exception) {
            Log.e(TAG, "relay init failed", e)
        }
    }

    /**
     * Picks a slot layout per channel from the card layout. relay_1 gives vertical items and
     * relay_2 horizontal ones, each a KeyPress when separation is on for that outlet and a
     * SliderSwitch otherwise. Other layouts give an empty list, and a switchStatus that isn't a
     * List gives null. Example: relay_2 with outlets 0 (separated) and 1 (not) yields
     * [item_key_press_horizontal, item_slider_switch_horizontal].
     */
    private fun getRelaySlotLayoutResList(options: Options): List<Int>? {
        return when (options.layout) {
            R.layout.main_thing_relay_1 -> {
                (switchStatus as? List<MultiSwitchFunction.SwitchChannel>)?.map { switchChannel ->
                    if (isRelaySeparationEnabled(switchChannel.outlet)) {
                        R.layout.item_key_press_vertical
                    } else {
                        R.layout.item_slider_switch_vertical
                    }
                }
            }

            R.layout.main_thing_relay_2 -> {
                (switchStatus as? List<MultiSwitchFunction.SwitchChannel>)?.map { item ->
                    if (isRelaySeparationEnabled(item.outlet)) {
                        R.layout.item_key_press_horizontal
                    } else {
                        R.layout.item_slider_switch_horizontal
                    }
                }
            }

            else -> emptyList()
        }
    }

    private fun resolveRelaySlotLayoutResList(options: Options): List<Int>? {
        return getRelaySlotLayoutResList(options)
    }

    /**
     * Inflates the wanted item into each slot container. A child whose tag already equals the
     * wanted layout id is kept, so unchanged slots keep their views and listeners. Slots past the
     * end of the list, which means every slot when the list is empty, fall back to a vertical
     * slider. Example: desired [key_press_horizontal, slider_horizontal] with four containers
     * leaves slots 2 and 3 as item_slider_switch_vertical.
     */
    private fun ensureRelaySlotViews(options: Options) {
        val desiredRes = resolveRelaySlotLayoutResList(options)
        // 不需要 relay 列表，且当前已就绪 → 无需处理
        if (desiredRes == null && relaySlotContainers.all { it.childCount == 1 }) return
        // Null means switchStatus was not a List; nothing is inflated and the previous slot list
        // stays.
        if (desiredRes == null) {
            return
        }
        relaySlotLayoutResList = desiredRes

        val inflater = LayoutInflater.from(context)
        relaySlotContainers.forEachIndexed { index, container ->
            val desiredLayoutRes = relaySlotLayoutResList.getOrNull(index) ?: R.layout.item_slider_switch_vertical
            val currentChild = container.getChildAt(0)
            // The tag set below is the only record of which layout a child came from, so a child
            // without an Int tag is always replaced.
            val currentLayoutRes = currentChild?.tag as? Int
            if (currentChild != null && currentLayoutRes == desiredLayoutRes) return@forEachIndexed

            // Clearing first keeps exactly one child per container, which getRelaySlotView reads
            // with getChildAt(0).
            container.removeAllViews()
            val newChild = inflater.inflate(desiredLayoutRes, container, false)
            newChild.tag = desiredLayoutRes
            container.addView(newChild)
        }
    }

    /**
     * Returns the slot view for an outlet, or null when the outlet is out of range or the slot is
     * still empty.
     */
    private fun getRelaySlotView(outlet: Int): View? {
        return relaySlotContainers.getOrNull(outlet)?.getChildAt(0)
    }

    /**
     * Wires one outlet's slot to handleChannelToggle. Any earlier click listener is cleared first,
     * so repeated binds leave a single handler.
     */
    private fun bindRelaySlotInteraction(outlet: Int) {
        val slotView = getRelaySlotView(outlet)
        Log.d(TAG, "bindRelaySlotInteraction:  slotView$slotView")
        when (slotView) {
            is KeyPress -> {
                slotView.setOnClickListener(null)
                // A KeyPress toggles on press down, not on release; onKeyUp is cleared so a
                // callback from an earlier bind cannot fire.
                slotView.onKeyDown = {
                    handleChannelToggle(outlet)
                }
                slotView.onKeyUp = null
            }

            is SliderSwitch -> {
                slotView.apply {
                    setOnClickListener(null)
                    setOnClickListener {
                        handleChannelToggle(outlet)
                    }
                }
            }

            else -> {
                // A view of neither type, if present, still gets a plain click toggle.
                slotView?.setOnClickListener(null)
                slotView?.setOnClickListener {
                    handleChannelToggle(outlet)
                }
            }
        }
    }

    /**
     * Only SliderSwitch slots show state, and a KeyPress slot is left unchanged; an offline device
     * always renders off.
     */
    private fun updateRelaySlotSwitchState(outlet: Int, isOn: Boolean) {
        (getRelaySlotView(outlet) as? SliderSwitch)?.changeSwitch(isOn && isOnline)
    }

    /**
     * After the base handling, starts collecting local key presses for the current device; the job
     * is added to coroutineJobs.
     */
    override fun handleOnlineStatusChange(payload: Payload?, options: Options) {
        super.handleOnlineStatusChange(payload, options)
        val deviceId = deviceEntity.deviceId
        coroutineJobs.add(
            scope.launch {
                observeLocalKeyPassStatus(deviceId, payload, options)
            }
        )
    }

    /**
     * Sizes children for the current screen. In the common layouts, vertical KeyPress and
     * SliderSwitch slots are fixed at 50dp wide. In the special layout, text and icon sizes come
     * from the style adapters, and the detail icon's side comes from getDetailIconSizeMatrix
     * indexed by [rowSpan - 1][columnSpan - 1].
     */
    override fun adaptViewToScreen(options: Options) {
        super.adaptViewToScreen(options)
        // 检查当前的布局类型
        val processCommonLayout = !isSpecialCard(options)

        if (processCommonLayout) {
            // 处理主层级线性布局
            relaySlotContainers.forEach { container ->
                when (val child = container.getChildAt(0)) {
                    is KeyPress -> {
                        val keyPress = child
                        val layoutParams = keyPress.layoutParams
                        if (keyPress.direction == KeyPress.KeyPressDirection.VERTICAL) {
                            layoutParams.width = UICoverUtils.dpToIntPx(50f)
                        }
                        keyPress.layoutParams = layoutParams
                    }
                    is SliderSwitch -> {
                        val sliderSwitch = child
                        val layoutParams = sliderSwitch.layoutParams
                        if (sliderSwitch.direction == SliderSwitch.SliderSwitchDirection.VERTICAL) {
                            layoutParams.width = UICoverUtils.dpToIntPx(50f)
                        }
                        sliderSwitch.layoutParams = layoutParams
                    }
                }
            }
        } else {
            // 处理特殊布局
            val titleTextSize = (VersionUtils.getAdapterKey<Any>(baseStyleAdapter, "titleTextSize") as Number).toFloat()
            val centerIconSize = (VersionUtils.getAdapterKey<Any>(baseStyleAdapter, "centerIconSize") as Number).toFloat()
            val contentTextSize = (VersionUtils.getAdapterKey<Any>(StyleAdapter, "contentTextSize") as Number).toFloat()

            // Falls back to 100dp when the screen type has no matrix or the span is out of range.
            // For example, rowSpan 2 with columnSpan 1 reads matrix[1][0], while rowSpan 4 on a
            // three-row matrix gives 100dp.
            val drawableSize = getDetailIconSizeMatrix(options.screenType)?.let { matrix ->
                matrix.getOrNull(options.rowSpan - 1)?.getOrNull(options.columnSpan - 1)?.let {
                    CommonUICoverUtils.dpToPx(it)
                } ?: CommonUICoverUtils.dpToPx(100f) // 默认 100dp
            } ?: CommonUICoverUtils.dpToPx(100f) // 默认 100dp
            val drawableSizePx = drawableSize.toInt()

            val centerIconSizePx = UICoverUtils.dpToIntPx(centerIconSize)

            // 直接遍历子视图数组
            switchesCardContainer?.let { container ->
                val childCount = container.childCount

                // Each child is one channel card; views missing from a card are skipped by the
                // null-safe calls.
                for (i in 0 until childCount) {
                    val child = container.getChildAt(i)

                    // 设置 contentTextView 大小
                    val contentTextView = child.findViewById<TextView>(R.id.contentText)

                    contentTextView?.setTextSize(contentTextSize)

                    val detailIcon = child.findViewById<MaterialCardView?>(R.id.detailIcon)
                    detailIcon?.let {
                        it.mirrorCornersIfRtl()
                        val layoutParams = it.layoutParams
                        layoutParams.width = drawableSizePx
                        layoutParams.height = drawableSizePx
                        it.layoutParams = layoutParams
                    }

                    // 设置 titleTextView 大小
                    val titleTextView = child.findViewById<TextView?>(R.id.titleText)
                    titleTextView?.setTextSize(titleTextSize)

                    // 设置 centerIcon 大小
                    val centerIconView = child.findViewById<ImageView?>(R.id.centerIcon)
                    centerIconView?.layoutParams?.apply {
                        width = centerIconSizePx
                        height = centerIconSizePx
                    }
                }
            }
        }
    }

    override fun setupDetailView(detailIcon: MaterialCardView?, payload: Payload?, options: Options) {
        // Shown only when options.extra holds showDetailIcon = true, a view exists and the device
        // ID differs from StaticDataManager.getDeviceID(); if showDetailIcon is absent, the icon
        // is GONE.
        isDetailIconVisible = options.extra?.get("showDetailIcon") == true && detailIcon != null && deviceEntity.deviceId != StaticDataManager.getDeviceID()
        // Falls back to the icon looked up at init.
        val view = detailIcon ?: detailIconView
        view?.apply {
            visibility = if (isDetailIconVisible) View.VISIBLE else View.GONE
            expandTouchArea(20, 20)
            // navigateToDeviceDetail repeats the device-ID check, so this click does nothing for
            // the device matching StaticDataManager.getDeviceID().
            setOnClickListener {
                navigateToDeviceDetail()
            }
        }
    }

    override fun navigateToDeviceDetail() {
        // No detail navigation for the device whose ID matches StaticDataManager.getDeviceID().
        if (deviceEntity.deviceId == StaticDataManager.getDeviceID()) return
        super.navigateToDeviceDetail()
    }

    /**
     * In the special layout, payload.outlet picks the cards to show: all of them for "all", only
     * card i == outlet for a number, and only the first card otherwise. Numbered and "all" cards
     * toggle their own channel, while the fallback card uses handleSwitchToggle. Other layouts run
     * the base setup, refresh the slot items and, for "all", bind each channel's slot.
     */
    override fun setupViews(payload: Payload?, options: Options) {
        val outlet = payload?.outlet
        if (isSpecialCard(options)) {
            // 处理switch_layout布局
            switchesCardContainer?.let { container ->
                val childCount = container.childCount

                for (i in 0 until childCount) {
                    val child = container.getChildAt(i)

                    if (outlet == "all") {
                        // 显示所有 SwitchCards
                        child.visibility = View.VISIBLE
                        // 处理detailIcon逻辑
                        val detailIcon = child.findViewById<MaterialCardView>(R.id.detailIcon)
                        detailIcon?.let { setupDetailView(it, payload, options) }
                        // 点击切换对应通道
                        child.setOnClickListener { handleChannelToggle(i) }
                    } else if (outlet is Number) {
                        // 只显示指定 outlet 的 SwitchCard
                        val isVisible = i == outlet.toInt()
                        // Example: outlet 2 with four cards leaves only child 2 visible; an outlet
                        // beyond the child count hides them all.
                        child.visibility = if (isVisible) View.VISIBLE else View.GONE
                        // 处理detailIcon逻辑
                        val detailIcon = child.findViewById<MaterialCardView>(R.id.detailIcon)
                        detailIcon?.let { setupDetailView(it, payload, options) }
                        child.setOnClickListener { handleChannelToggle(i) }
                    } else {
                        // 其他情况只显示第一个开关
                        val isFirst = i == 0
                        child.visibility = if (isFirst) View.VISIBLE else View.GONE
                        // 处理detailIcon逻辑
                        val detailIcon = child.findViewById<MaterialCardView>(R.id.detailIcon)
                        detailIcon?.let { setupDetailView(it, payload, options) }
                        // Without a usable outlet, the first card drives the whole device through
                        // handleSwitchToggle instead of a channel toggle.
                        child.setOnClickListener { handleSwitchToggle() }
                    }
                }
            }
        } else {
            // 处理默认布局
            super.setupViews(payload, options)
            // Runs before the binding below so that listeners attach to the slot views that stay
            // in place.
            ensureRelaySlotViews(options)
            if (outlet == "all") {
                // The card itself is not clickable for the device matching
                // StaticDataManager.getDeviceID().
                container.isClickable = deviceEntity.deviceId != StaticDataManager.getDeviceID()
                (switchStatus as? List<MultiSwitchFunction.SwitchChannel>)?.forEach {
                    bindRelaySlotInteraction(it.outlet)
                }
            }
        }
    }

    /**
     * Only main_thing_relay counts as special; every branch keyed on this result reads that
     * layout's per-channel children.
     */
    private fun isSpecialCard(options: Options): Boolean {
        return options.layout == R.layout.main_thing_relay
    }

    /**
     * In the special layout, writes titles into the channel cards: one channel's name for a
     * numeric outlet, every card's name for "all", and the device name on the first card
     * otherwise. Other layouts keep the base behaviour.
     */
    override fun updateName(payload: Payload?, options: Options) {
        if (options.layout != R.layout.main_thing_relay) {
            super.updateName(payload, options)
            return
        }
        val outlet = payload?.outlet
        val deviceId = deviceEntity.deviceId

        when (outlet) {
            is Number -> {
                val channel = outlet.toInt()
                val name = getChannelName(deviceId, channel)
                // getChildAt returns null for an out-of-range channel, so no title is written.
                switchesCardContainer?.getChildAt(channel)
                    ?.findViewById<TextView?>(R.id.titleText)
                    ?.text = name
            }

            "all" -> {
                // 使用 getChannelName 获取每个通道的名称
                switchesCardContainer?.let { container ->
                    for (i in 0 until container.childCount) {
                        val name = getChannelName(deviceId, i)
                        container.getChildAt(i)
                            .findViewById<TextView?>(R.id.titleText)
                            ?.text = name
                    }
                }
            }

            else -> {
                switchesCardContainer?.getChildAt(0)
                    ?.findViewById<TextView?>(R.id.titleText)
                    ?.text = deviceEntity.name
            }
        }
    }


    /**
     * Special layout only: keeps titles current by collecting the repository's name flows,
     * suspending for as long as those flows run. A numeric outlet follows one channel and falls
     * back to getDefaultChannelName when the stored name is null, and "all" follows the whole map.
     * Any other outlet returns at once.
     */
    override suspend fun observeChannelName(payload: Payload?, options: Options) {
        if (options.layout != R.layout.main_thing_relay) {
            super.observeChannelName(payload, options)
            return
        }
        val outlet = payload?.outlet
        val deviceId = deviceEntity.deviceId

        when (outlet) {
            is Number -> {
                val channel = outlet.toInt()
                // The TextView is looked up once before collecting, so later changes to the
                // container's children are not picked up.
                val titleTextView = switchesCardContainer?.getChildAt(channel)
                    ?.findViewById<TextView?>(R.id.titleText)
                ChannelNameRepository.getInstance(context).getChannelNameFlow(deviceId, channel)
                    .collect { name ->
                        titleTextView?.text = name ?: getDefaultChannelName(outlet)
                    }
            }

            "all" -> {
                ChannelNameRepository.getInstance(context).getChannelNameMapFlow(deviceId)
                    .collect { channelNames ->
                        switchesCardContainer?.let { container ->
                            for (i in 0 until container.childCount) {
                                // Each emission only triggers a reread through getChannelName for
                                // every card; the emitted map itself is not read here.
                                val name = getChannelName(deviceId, i)
                                container.getChildAt(i)
                                    .findViewById<TextView?>(R.id.titleText)
                                    ?.text = name
                            }
                        }
                    }
            }
        }
    }


    /**
     * 为指定通道绑定图标，开关状态取自 statusOverrideMapFlow 中对应 key 的值
     */
    private fun observeDeviceIconByOutlet(
        outlet: String,
        deviceId: String,
        uiid: Int,
        centerIcon: ImageView
    ) {
        // Binds the icon to the shared iconOverrideFlow and to a flow of this outlet's value from
        // the status map. Every map update re-emits, even when only another outlet changed.
        iconJobs += DeviceCardUtils.bindIconAuto(
            centerIcon,
            scope,
            context,
            uiid,
            deviceId,
            false,
            iconOverrideFlow,
            object : Flow<Boolean> {
                // Collects the shared map and emits map[outlet], with an absent key as false.
                override suspend fun collect(collector: FlowCollector<Boolean>) {
                    statusOverrideMapFlow.collect { map ->
                        collector.emit(
                            (map[outlet] ?: false)
                        )
                    }
                }
            }
        )
    }

    /**
     * Cancels the old bindings first so stale collectors stop writing into reused ImageViews.
     * "all" binds each special card's icon to its own outlet key and defers to the base class
     * elsewhere. A number binds one icon: the card's in the special layout, the shared centerIcon
     * otherwise. A null outlet sets the static relay-all drawable with no flow.
     */
    override fun observeDeviceIcon(payload: Payload, options: Options) {
        clearIconJobs()

        val deviceId = deviceEntity.deviceId

        when (val outlet = payload.outlet) {
            "all" -> {
                // 全通道：仅特殊卡逐路显示图标
                if (!isSpecialCard(options)) {
                    super.observeDeviceIcon(payload, options)
                    return
                }
                switchesCardContainer?.let { container ->
                    for (i in 0 until container.childCount) {
                        val child = container.getChildAt(i)
                        val centerIcon = child.findViewById<ImageView?>(R.id.centerIcon)
                        centerIcon?.let {
                            observeDeviceIconByOutlet(
                                outlet = "$i",
                                deviceId = deviceId,
                                uiid = 1,
                                centerIcon = it
                            )
                        }
                    }
                }
            }
            is Number -> {
                val channel = outlet.toInt()
                val centerIcon = if (isSpecialCard(options)) {
                    switchesCardContainer?.getChildAt(channel)
                        ?.findViewById<ImageView?>(R.id.centerIcon)
                } else {
                    this.centerIcon
                }
                centerIcon?.let {
                    observeDeviceIconByOutlet(
                        outlet = "$channel",
                        deviceId = deviceId,
                        uiid = 1,
                        centerIcon = it
                    )
                }
            }
            null -> {
                if (isSpecialCard(options)) {
                    switchesCardContainer?.getChildAt(0)
                        ?.findViewById<ImageView?>(R.id.centerIcon)
                        ?.setImageResource(R.drawable.ic_278_relay_all)
                } else {
                    val centerIcon = this.centerIcon
                    centerIcon?.setImageResource(R.drawable.ic_278_relay_all)
                }
            }
        }
    }

    /**
     * 清除所有图标绑定任务
     */
    private fun clearIconJobs() {
        iconJobs.forEach { job -> job.cancel() }
        iconJobs.clear()
    }

    /**
     * 更新 statusOverrideMapFlow 中指定 key 的开关状态
     */
    private fun emitStatusOverrideFlow(key: String, value: Boolean) {
        // update repeats the copy-and-put if another writer changes the map at the same time.
        // StateFlow drops a value equal to the current one, so putting an unchanged value emits
        // nothing.
        _statusOverrideMapFlow.update { current ->
            current.toMutableMap().apply { put(key, value) }
        }
    }

    /**
     * Collects the protocol's local key-pass flow for the device and shows each press on the
     * matching channel's status text. It returns early for a null payload or outlet, or when the
     * protocol is not a LocalKeyPassFunction. collectLatest cancels the handling of an older
     * status when a newer one arrives.
     */
    private suspend fun observeLocalKeyPassStatus(deviceId: String, payload: Payload?, options: Options) {
        Log.d(TAG, "observeLocalKeyPassStatus payload: $payload")
        payload ?: return
        val outlet = payload.outlet ?: return
        val buttonId = if (outlet is Number) outlet.toInt() else null
        val localKeyPassFlow = (protocol as? LocalKeyPassFunction)
            ?.getLocalKeyPassFlow(
                onlineStatus,
                deviceId
            ) ?: return
        localKeyPassFlow.collectLatest { status ->
                Log.d(TAG, "observeLocalKeyPassStatus: $status $payload")
                // No key event reported yet.
                if (status == null) return@collectLatest
                // A single-channel card ignores presses unless separation is on for its channel
                // and the press came from the same outlet; for example, a card for outlet 1 drops
                // a status with outlet 0. With "all", both checks are skipped and every press
                // reaches its own channel's text.
                if (outlet is Number && !isRelaySeparationEnabled(outlet.toInt())) {
                    Log.d(TAG, "单通道且未开启继电器分离，不处理 payload: $payload")
                    return@collectLatest
                }
                // 单通道时只处理对应 outlet 的按键事件
                if (outlet is Number && status.outlet != buttonId) {
                    return@collectLatest
                }
                updateSLocalKeyPassStatusUI(status = status, options = options)
            }
    }

    /**
     * 获取多通道内容 TextView，根据布局类型区分
     */
    private fun getContentTextView(outlet: Int, options: Options): TextView? {
        // The special layout has one text per card, so the outlet picks the child; other layouts
        // share one contentText whatever the outlet.
        return if (isSpecialCard(options)) {
            switchesCardContainer?.getChildAt(outlet)?.findViewById<TextView?>(R.id.contentText)
        } else {
            contentText
        }
    }

    /**
     * 通用：根据 LocalKeyPass 更新 UI（单通道时间轴）
     */
    internal fun updateSLocalKeyPassStatusUI(status: Any?, options: Options) {
        // A status that isn't a LocalKeyPass is ignored, and the target text follows status.outlet
        // rather than the card's outlet.
        if (status is LocalKeyPass) {
            updateKeyPassText(localKeyPass = status, statusView = getContentTextView(status.outlet, options))
        }
    }


    /**
     * 根据 LocalKeyPass 更新 TextView 文本
     * @param localKeyPass LocalKeyPass 对象
     * @param statusView 用于显示时间轴文本的 TextView
     */
    private fun updateKeyPassText(localKeyPass: LocalKeyPass?, statusView: TextView?) {
        // Key codes 0, 1 and 2 map to click, double click and long press; any other code, or a
        // null press, clears the text.
        val operationType = when (localKeyPass?.key) {
            0 -> { context.getString(R.string.CLICK) }
            1 -> { context.getString(R.string.DOUBLE_CLICK) }
            2 -> { context.getString(R.string.LONG_PRESS) }
            else -> null
        }

        if (operationType == null) {
            statusView?.text = ""
            return
        }

        // The text is the formatted trigger time, then a space, then the operation name.
        val dateStr = DateTimeUtil.getHourAndMinuteFormat(localKeyPass?.trigTime.toString().safeStringToLong())
        statusView?.text = "$dateStr $operationType"
    }

    /**
     * 判断继电器分离是否开启；outlet 为空时检查任一通道
     */
    private fun isRelaySeparationEnabled(outlet: Int? = null): Boolean {
        // With an outlet given, that same outlet is checked once per list item, so a non-empty
        // list gives that outlet's setting. Without one, the result is true if any listed channel
        // has separation. An empty or non-List switchStatus, or a protocol without
        // SeparationsFunction, gives false.
        val result = (switchStatus as? List<MultiSwitchFunction.SwitchChannel>)
            ?.any {
                (protocol as? SeparationsFunction)?.isRelaySeparationEnabledForDevice(deviceEntity.deviceId, outlet ?: it.outlet) == true
            }
        Log.d(TAG, "isRelaySeparationEnabled: ${switchStatus?.javaClass?.name}")
        return result == true
    }

    /**
     * Uses the on colour only when the channel is "on" and the device is online.
     */
    fun setSpecialCardBackgroundColor(switchItem: MultiSwitchFunction.SwitchChannel, switchCard: MaterialCardView) {
        val isChannelOn = switchItem.switch == "on"
        switchCard.setCardBackgroundColor(getCardBackgroundColorInt(isChannelOn && isOnline))
    }

    /**
     * Offline takes precedence over the channel state, and the title colour is used only when the
     * device is online and the channel is on.
     */
    fun setSpecialSwitchCardContentText(switchItem: MultiSwitchFunction.SwitchChannel, switchCard: MaterialCardView) {
        val isChannelOn = switchItem.switch == "on"
        switchCard.findViewById<TextView?>(R.id.contentText)?.apply {
            text = if (!isOnline) context.getString(R.string.DEVICE_OFFLINE) else if (isChannelOn) context.getString(R.string.SWITCH_ON) else context.getString(R.string.SWITCH_OFF)
            setTextColor(if (isOnline && isChannelOn) context.getColor(R.color.titleText) else context.getColor(R.color.descriptionText))
        }
    }

    /**
     * Shows the latest key press for one outlet. It searches stored local messages whose payload
     * localKeyPass.outlet equals the outlet for the newest trigTime, counting a missing time as 0.
     * A match becomes a LocalKeyPass with key 0, so it reads as a click. With no match, the
     * protocol's current key pass is used instead.
     */
    private fun getLastLocalKeyPassStatus(outlet: Int, options: Options) {
        val localMessage = (protocol as? LocalFunction)
            ?.getLocalMessage(deviceEntity.deviceId)
            ?.filter {
                ((it.payload?.get("localKeyPass") as? Map<*, *>)?.get("outlet") as? Number)?.toInt() == outlet
            }
            ?.maxByOrNull {
                it.trigTime ?: 0L
            }
        val localKeyPass = if (localMessage != null) {
            LocalKeyPass(
                outlet = outlet,
                key = 0,
                trigTime = localMessage.trigTime ?: 0L
            )
        } else {
            (protocol as? LocalKeyPassFunction)?.getLocalKeyPass(onlineStatus, deviceEntity.deviceId)
        }
        Log.d(TAG, "getLastLocalKeyPassStatus localKeyPass: $localKeyPass")
        // A null press gives updateKeyPassText no operation, so it writes an empty string.
        if (localKeyPass == null) {
            (updateKeyPassText(localKeyPass, getContentTextView(outlet, options)))
            return
        }
        updateSLocalKeyPassStatusUI(status = localKeyPass, options = options)
    }

    /**
     * Builds one "off" entry per channel from getSwitchCount, then copies in the switch value of
     * each SwitchChannel in switchStatus whose outlet fits. Example: three channels with
     * switchStatus [(0,"on"), (5,"on")] log a warning for outlet 5 and give [on, off, off]. Items
     * that aren't SwitchChannel are skipped, and a protocol without MultiSwitchFunction gives zero
     * channels.
     */
    override fun updateSwitchStatus(payload: Payload?, options: Options) {
        val outlet = payload?.outlet
        val deviceId = deviceEntity.deviceId
        val multiSwitchFunction = protocol as? MultiSwitchFunction
        val channelCount = multiSwitchFunction?.getSwitchCount(deviceId) ?: 0
        val normalizedSwitchStatus = MutableList(channelCount) { MultiSwitchFunction.SwitchChannel(it, "off") }
        (switchStatus as? List<*>)?.forEachIndexed { index, item ->
            if (((item as? MultiSwitchFunction.SwitchChannel)?.outlet ?: index) >= normalizedSwitchStatus.size) {
                Logger.w(TAG, "update relay channel index out of range index=$index | channelCount=$channelCount")
                return@forEachIndexed
            }
            (item as? MultiSwitchFunction.SwitchChannel)?.let { channel ->
                normalizedSwitchStatus[channel.outlet] = normalizedSwitchStatus[channel.outlet].copy(
                    switch = channel.switch
                )
            }
        }
        // Holds the aggregate colours, text and flow status for the whole device, used by the
        // fallback branch and in logs.
        val multiCardSource = buildMultiSwitchCardSource(normalizedSwitchStatus)
        when (outlet) {
            "all" -> {
                // Updates each channel in turn. Special cards get a colour, text and map entry per
                // card. Other layouts update the slider, refresh the slot items and rebind the
                // slot.
                normalizedSwitchStatus.forEach { switchItem ->
                    if (isSpecialCard(options)) {
                        val isChannelOn = switchItem.switch == "on"
                        Log.d(TAG, "更新通道状态 isOn=$isChannelOn | isOnline=$isOnline | outlet=${switchItem.outlet}")
                        switchesCardContainer
                            ?.getChildAt(switchItem.outlet)
                            ?.let {
                                val switchCard = it as? MaterialCardView
                                switchCard?.let { switchCard ->
                                    setSpecialCardBackgroundColor(switchItem, switchCard)
                                    // With separation on, the card shows the last key press
                                    // instead of on/off text.
                                    if (isRelaySeparationEnabled(switchItem.outlet)) {
                                        getLastLocalKeyPassStatus(switchItem.outlet, options)
                                    } else {
                                        setSpecialSwitchCardContentText(switchItem, switchCard)
                                    }
                                }
                            }
                        // Published even when the card view is missing, so that outlet's icon
                        // still follows the state.
                        emitStatusOverrideFlow("${switchItem.outlet}", isChannelOn)
                    } else {
                        updateRelaySlotSwitchState(switchItem.outlet, switchItem.switch == "on")
                        ensureRelaySlotViews(options)
                        bindRelaySlotInteraction(switchItem.outlet)
                    }
                }
            }
            is Number -> {
                // 单个通道处理
                val channel = normalizedSwitchStatus.firstOrNull { it.outlet == outlet.toInt() }
                // A numeric outlet not in the normalized list, such as 4 on a three-channel
                // device, changes nothing.
                channel?.let { switchItem ->
                    val isChannelOn = switchItem.switch == "on"
                    Log.d(TAG, "单个通道 isOn=$isChannelOn | isOnline=$isOnline | desc = ${multiCardSource.switchStatus}")
                    if (isSpecialCard(options)) {
                        val switchCard = switchesCardContainer?.getChildAt(outlet.toInt()) as? MaterialCardView
                        switchCard?.let {
                            setSpecialCardBackgroundColor(switchItem, switchCard)
                            if (isRelaySeparationEnabled(switchItem.outlet)) {
                                getLastLocalKeyPassStatus(switchItem.outlet, options)
                            } else {
                                setSpecialSwitchCardContentText(switchItem, switchCard)
                            }
                        }
                    } else {
                        // A non-special single-channel card colours the whole container; the text
                        // shows the last key press if separation is on, else offline, else on/off.
                        val channelIsOn = isChannelOn && isOnline
                        Log.d(TAG, "单个通道 status isOnline=$isOnline  multiCardSource.switchStatus = ${multiCardSource.switchStatus}")
                        // 更新背景颜色
                        val backgroundColor = getCardBackgroundColorInt(channelIsOn)
                        (container as? MaterialCardView)?.setCardBackgroundColor(backgroundColor)
                        if (isRelaySeparationEnabled(switchItem.outlet)) {
                            getLastLocalKeyPassStatus(switchItem.outlet, options)
                        } else if (!isOnline) {
                            contentText?.text = context.getString(R.string.DEVICE_OFFLINE)
                            contentText?.setTextColor(context.getColor(R.color.descriptionText))
                        } else if (isChannelOn) {
                            contentText?.text = context.getString(R.string.SWITCH_ON)
                            contentText?.setTextColor(context.getColor(R.color.titleText))
                            // _statusOverrideFlow is set only when the device is online and
                            // separation is off; the outlet's map entry below is set in every
                            // case.
                            _statusOverrideFlow.value = true
                        } else {
                            contentText?.text = context.getString(R.string.SWITCH_OFF)
                            contentText?.setTextColor(context.getColor(R.color.descriptionText))
                            _statusOverrideFlow.value = false
                        }
                    }
                    emitStatusOverrideFlow("${switchItem.outlet}", isChannelOn)
                }
            }
            else -> {
                // 多通道模式
                val isRelaySeparation = isRelaySeparationEnabled()
                Log.d(TAG, "setupViews: $outlet $isRelaySeparation")
                // In the fallback branch, separation on any channel makes the card itself
                // non-clickable.
                container.isClickable = !isRelaySeparation
                // Uses the off colour when the device is offline or separated, otherwise the
                // aggregate colour.
                val backColor =
                    if (!isOnline) getCardBackgroundColorInt(false)
                    else if (isRelaySeparation) getCardBackgroundColorInt(false)
                    else context.getColor(multiCardSource.backgroundColor)
                (container as? MaterialCardView)?.setCardBackgroundColor(backColor)
                val contentTextColor =
                    if (isRelaySeparation) context.getColor(R.color.descriptionText)
                    else if (!isOnline) context.getColor(R.color.descriptionText)
                    else context.getColor(multiCardSource.contentColor)
                contentText?.setTextColor(contentTextColor)
                // The separation text is used only outside the special layout; the special layout
                // falls through to the offline text or the aggregate status.
                contentText?.text = if (isRelaySeparation && !isSpecialCard(options)) {
                    context.getString(R.string.ENABLE_RELAY_SEPARATION)
                } else if (!isOnline) {
                    context.getString(R.string.DEVICE_OFFLINE)
                } else multiCardSource.switchStatus
                // The aggregate state goes under the "all" key, apart from the per-channel keys.
                emitStatusOverrideFlow("all", multiCardSource.flowStatus)
            }
        }

    }

    /**
     * Cancels icon bindings and detaches slot listeners, including KeyPress callbacks, so a
     * recycled view no longer calls handleChannelToggle for this card.
     */
    override fun unbind() {
        super.unbind()
        clearIconJobs()
        relaySlotContainers.forEach { container ->
            container.getChildAt(0)?.setOnClickListener(null)
            (container.getChildAt(0) as? KeyPress)?.apply {
                onKeyDown = null
                onKeyUp = null
            }
        }
    }

}
