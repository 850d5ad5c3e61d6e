/*
 * Drives one grid card for a multi-channel switch device whose work mode decides how the card
 * looks and what a tap does. The work mode is read once in initThingData, and setupViews then lays
 * out the card by that mode and by the payload outlet: "all" shows a row of sliders, a number
 * shows one channel, and null shows the whole device. Each online-status change restarts three
 * coroutines that collect switch status, channel name and work mode. Status values are cached in
 * switchStatus and drawn by updateSwitchStatus, and a work-mode change rebuilds the layout. Taps
 * pass pin-code and online checks before toggle params are sent; unbind stops the collectors and
 * cleanup cancels the scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.switch_

import android.content.Context
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.nspanelpro.ui.details.dual_r3.AmmeterActivity
import com.galrenex.nspanelpro.ui.details.dual_r3.CurtainActivity
import com.galrenex.nspanelpro.ui.details.switch_.MultiSwitchActivity
import com.galrenex.nspanelpro.ui.layout.SliderSwitch
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder.Options
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

class DualR3SwitchViewHolder(
    context: Context,
    container: View
) : BaseThingGridViewHolder(context, container) {
    /**
     * Jobs started by the latest loadDeviceData. They are cancelled before the next load and on
     * unbind, so collectors from an earlier binding stop writing into a reused card.
     */
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * The Main dispatcher lets collectors touch views directly. The SupervisorJob keeps one
     * failing collector from cancelling its siblings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Starts as null and is set to true or false once the card's on/off look is decided; it is
     * exposed read-only through statusOverrideFlow.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)

    override val statusOverrideFlow: StateFlow<Boolean?>
        get() = _statusOverrideFlow
    /**
     * Stays null if the lookup in init throws, and every later use goes through a safe call.
     */
    private var sliderSwitchContainer: ConstraintLayout? = null
    /**
     * True only when the reported work mode equals 1. It is written by initThingData and
     * observeWorkMode, and read by layout, click, name and status code.
     */
    private var isSwitchMode = false


    /**
     * Holds the last value from the switch flow. updateSwitchStatus reads it only as a list of
     * SwitchChannel, so any other shape leaves every channel drawn as off.
     */
    private var switchStatus: Any? = null

    companion object {
        private const val TAG = "DualR3SwitchViewHolder"

        // 工作模式对应的详情页：1 开关模式，2 窗帘模式，3 配电柜模式
        internal val workModeMap = mapOf(
            1 to MultiSwitchActivity::class.java.name,
            2 to CurtainActivity::class.java.name,
            3 to AmmeterActivity::class.java.name,
        )

    }

    /**
     * A failed view lookup is logged rather than thrown, so the card still builds without the
     * slider row.
     */
    init {
        try {
            sliderSwitchContainer = container.findViewById(R.id.sliderSwitchContainer)
        } catch (e: Exception) {
            Log.e(TAG, "初始化 Dual R3 通道开关卡片失败", e)
        }

    }

    override suspend fun initThingData(
        deviceId: String,
        payload: Payload?,
        options: Options
    ) {
        // The base call runs first, and protocol and deviceEntity are read after it. If the
        // protocol lacks WorkModeFunction, isSwitchMode keeps its current value.
        super.initThingData(deviceId, payload, options)
        // 判断工作模式是否为开关模式

        val protocol = protocol
        // Shadows the parameter and uses the entity's id for the work-mode query.
        val deviceId = deviceEntity.deviceId
        if (protocol is WorkModeFunction) {
            val workMode = protocol.getWorkMode(deviceId)
            isSwitchMode = workMode == 1
        }

    }

    /**
     * The branch depends on isSwitchMode as set by initThingData; observeWorkMode can later redo
     * this layout.
     */
    override fun setupViews(payload: Payload?, options: Options) {
        super.setupViews(payload, options)
        if (isSwitchMode) {
            setupSwitchModeView(payload, options)
        } else {
            setupWithoutHandleView(payload, options)
        }
    }

    override fun handleOnlineStatusChange(payload: Payload?, options: Options) {
        super.handleOnlineStatusChange(payload, options)
        // Restarts all collectors because their flows are built from the current onlineStatus.
        loadDeviceData(payload, options)

        // 开关模式下直接更新状态显示
        if (isSwitchMode) {
            // Redraws at once from the cached switchStatus instead of waiting for the next
            // emission.
            updateSwitchStatus(payload)
        }
    }

    /**
     * Builds the layout used outside switch mode: icon plus name only, off background, and the
     * status override forced to false.
     */
    private fun setupWithoutHandleView(payload: Payload?, options: Options) {

        centerIcon?.visibility = View.VISIBLE
        _statusOverrideFlow.value = false

        sliderSwitchContainer?.visibility = View.GONE
        detailIcon?.visibility = View.GONE
        contentText?.visibility = View.GONE

        // 设置卡片背景颜色
        val backgroundColor = getCardBackgroundColorInt(false)
        (container as? MaterialCardView)?.setCardBackgroundColor(backgroundColor)
        updateName(payload, options)
    }

    /**
     * Chooses the layout by outlet. Any other outlet value, such as a string other than "all",
     * leaves visibility unchanged and only refreshes the name.
     */
    private fun setupSwitchModeView(payload: Payload?, options: Options) {
        val payloadOutlet = payload?.outlet
        if (payloadOutlet == "all") {
            val deviceId = deviceEntity.deviceId
            val protocol = protocol
            centerIcon?.visibility = View.GONE
            sliderSwitchContainer?.visibility = View.VISIBLE
            contentText?.visibility = View.GONE
            detailIcon?.visibility = View.GONE
            if (protocol is MultiSwitchFunction) {
                val channelCount = protocol.getSwitchCount(deviceId)
                Log.d(TAG, "绑定开关视图 channelCount=$channelCount")
                // Only the first channelCount children are shown. For example, with 4 children and
                // channelCount 2, children 0 and 1 are visible and 2 and 3 are gone; child i
                // toggles outlet i.
                val childCount = sliderSwitchContainer?.childCount ?: 0
                for (i in 0 until childCount) {
                    val childView = sliderSwitchContainer?.getChildAt(i)!!
                    childView.visibility = if (i < channelCount) View.VISIBLE else View.GONE
                    childView.setOnClickListener {
                        handleChannelToggle(i)
                    }
                }
            }
        } else if (payloadOutlet is Number) {
            // Single-channel card: icon and status text are shown, and the detail icon follows
            // isDetailIconVisible.
            centerIcon?.visibility = View.VISIBLE
            sliderSwitchContainer?.visibility = View.GONE
            contentText?.visibility = View.VISIBLE
            detailIcon?.visibility = if (isDetailIconVisible) View.VISIBLE else View.GONE

        } else if (payloadOutlet == null) {
            centerIcon?.visibility = View.VISIBLE
            sliderSwitchContainer?.visibility = View.GONE
            contentText?.visibility = View.VISIBLE
            detailIcon?.visibility = if (isDetailIconVisible) View.VISIBLE else View.GONE
        }
        updateName(payload, options)
    }

    /**
     * In switch mode, "all" opens the detail page, a number toggles that channel, and null toggles
     * the whole device; outside switch mode every tap opens the detail page.
     */
    override fun handleContainerClick(payload: Payload?, options: Options) {
        if (isSwitchMode) {
            val payloadOutlet = payload?.outlet
            if (payloadOutlet == "all") {
                navigateToDeviceDetail()
            } else if (payloadOutlet is Number) {
                //开关操作
                handleChannelToggle(payloadOutlet.toInt())
            } else if (payloadOutlet == null) {
                // 没有通道时按整体开关处理
                handleSwitchToggle()
            }
        } else {
            // 非开关模式，跳转到详情页
            navigateToDeviceDetail()
        }

    }

    /**
     * Cancels and clears the old jobs before launching, so only one set of the three collectors
     * runs per card.
     */
    private fun loadDeviceData(payload: Payload?, options: Options) {
        // 取消之前的协程任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        coroutineJobs.add(scope.launch {
            observeSwitchStatus(payload)
        })
        coroutineJobs.add(scope.launch {
            observeChannelName(payload)
        })
        coroutineJobs.add(scope.launch {
            observeWorkMode(payload, options)
        })
        Log.d(TAG, "loadDeviceData:  end")

    }

    // 打开设备详情页面
    override fun navigateToDeviceDetail() {
        pinCodeVerified {
            ifThingOnline {
                val protocol = protocol
                val deviceId = deviceEntity.deviceId

                //根据工作模式打开对应的详情页
                val workModeInt = if (protocol is WorkModeFunction) protocol.getWorkMode(deviceId) else 2
                val getWorkMode = workModeMap[workModeInt]
                DeviceUtils.startDeviceDetailActivity(context, deviceEntity, getWorkMode)
            }
        }
    }

    /**
     * Sends a single-channel toggle built by the protocol. Without MultiSwitchFunction it calls
     * handleSwitchToggle, which repeats the pin-code and online checks.
     */
    fun handleChannelToggle(outlet: Int) {
        pinCodeVerified {
            ifThingOnline {
                scope.launch {
                    val deviceId = deviceEntity.deviceId
                    val protocol = protocol
                    if (protocol is MultiSwitchFunction) {
                        val channelToggleParams = protocol.getChannelToggleParams(
                            deviceId,
                            outlet,
                        )
                        changeDeviceStatusWithErrorHandle(deviceId, channelToggleParams)
                    } else {
                        handleSwitchToggle()
                    }
                }
            }

        }
    }

    /**
     * Toggles the whole device; a protocol that is not a SwitchFunction makes the tap do nothing.
     */
    fun handleSwitchToggle() {
        pinCodeVerified {
            ifThingOnline {
                scope.launch {
                    val deviceId = deviceEntity.deviceId
                    val protocol = protocol
                    if (protocol is SwitchFunction) {
                        val newStatusToggleParams = protocol.getToggleParams(deviceId)
                        changeDeviceStatusWithErrorHandle(deviceId, newStatusToggleParams)
                    }
                }
            }

        }
    }

    override fun updateName(payload: Payload?, options: Options) {
        val payloadOutlet = payload?.outlet
        val deviceId = deviceEntity.deviceId
        val thingName = deviceEntity.name
        // A channel name is used only in switch mode on a numeric outlet. A name missing from the
        // repository falls back to the default channel label.
        if (isSwitchMode && payloadOutlet is Number) {
            // 开关模式使用通道名称
            val channelRepository = ChannelNameRepository.getInstance(context)
            val channelName = channelRepository.getChannelName(deviceId, payloadOutlet.toInt())
            titleText?.text = channelName ?: getDefaultChannelName(payloadOutlet)
        } else {
            // 非开关模式使用设备名称
            titleText?.text = thingName
        }

    }

    /**
     * 观察通道名称变化
     */
    private suspend fun observeChannelName(payload: Payload?) {
        // Only numeric outlets are observed. The collect call suspends until its job is cancelled,
        // so each emission overwrites the title.
        val payloadOutlet = payload?.outlet
        val deviceId = deviceEntity.deviceId
        if (payloadOutlet is Number) {
            ChannelNameRepository.getInstance(context)
                .getChannelNameFlow(deviceId, payloadOutlet.toInt())
                .collect { channelName ->
                    titleText?.text = channelName ?: getDefaultChannelName(payloadOutlet)
                }
        }
    }

    /**
     * 获取默认通道名称
     */
    private fun getDefaultChannelName(outlet: Number): String {
        // Outlets are zero-based and labels one-based, so outlet 0 becomes "<CHANNEL text> 1".
        return "${context.getString(R.string.CHANNEL)} ${outlet.toInt() + 1}"
    }

    private suspend fun observeSwitchStatus(payload: Payload?) {
        val deviceId = deviceEntity.deviceId
        val protocol = protocol
        if (protocol is SwitchFunction) {
            // collectLatest drops an in-progress handler when a newer status arrives. A null flow
            // means nothing is observed, and switchStatus keeps its last value.
            protocol.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { status ->
                Logger.i(TAG, "开关状态更新：$status")
                switchStatus = status
                // 只在开关模式下更新状态显示
                if (isSwitchMode) {
                    updateSwitchStatus(payload)
                }
            }
        }
    }

    private suspend fun observeWorkMode(payload: Payload?, options: Options) {
        val deviceId = deviceEntity.deviceId
        val protocol = protocol
        if (protocol is WorkModeFunction) {
            // Each emitted mode resets isSwitchMode and rebuilds the layout, so the card can
            // switch between the two layouts while bound.
            protocol.getWorkModeFlow(onlineStatus, deviceId)?.collectLatest { workMode ->
                isSwitchMode = workMode == 1
                // 根据工作模式重新设置界面
                if (isSwitchMode) {
                    setupSwitchModeView(payload, options)
                    // 开关模式下也需要更新状态显示
                    updateSwitchStatus(payload)
                } else {
                    setupWithoutHandleView(payload, options)
                }
            }
        }

    }

    /**
     * Rebuilds every channel's state from switchStatus, then draws it according to the outlet this
     * card shows.
     */
    private fun updateSwitchStatus(payload: Payload?) {
        val protocol = protocol
        val deviceId = deviceEntity.deviceId
        val payloadOutlet: Any? = payload?.outlet
        val channelCount =
            if (protocol is MultiSwitchFunction) protocol.getSwitchCount(deviceId) else 0

        // Every channel starts as "off", and reported entries overwrite by outlet. For example,
        // with channelCount 3 and reports [outlet 0 on, outlet 5 on], outlet 5 is logged and
        // skipped, giving [on, off, off].
        val defaultSwitchChannel = MutableList(channelCount) { resultIndex ->
            MultiSwitchFunction.SwitchChannel(resultIndex, "off")
        }

        val list = switchStatus as? List<*>
        list?.forEachIndexed { resultIndex, any ->
            if (any is MultiSwitchFunction.SwitchChannel && any.outlet !in defaultSwitchChannel.indices) {
                Logger.w(TAG, "更新通道索引超出通道数量界限：index=$resultIndex | outlet=${any.outlet} | channelCount=$channelCount")
            } else if (any is MultiSwitchFunction.SwitchChannel) {
                // The bounds check covers the outlet value, which is the index written here.
                defaultSwitchChannel[any.outlet] =
                    defaultSwitchChannel[any.outlet].copy(switch = any.switch)
            }

        }

        Log.d(
            TAG,
            "开关状态更新 | payLoadOutlet=$payloadOutlet | 设备通道列表状态=$switchStatus | 处理后的通道列表=$defaultSwitchChannel"
        )

        // Computes the summary shared by the "all" and null outlet branches.
        val source = buildMultiSwitchCardSource(defaultSwitchChannel)
        // Each channel's slider shows on only while the device is online. The summary text is
        // rewritten on each pass with the same value.
        if (payloadOutlet == "all") {
            defaultSwitchChannel.forEach { channel ->
                val childView = sliderSwitchContainer?.getChildAt(channel.outlet)
                val isOn = channel.switch == "on"
                Log.d(
                    TAG,
                    "更新通道状态 isOn=$isOn | isOnline=$isOnline | outlet=${channel.outlet}"
                )

                val sliderSwitch = childView as? SliderSwitch
                sliderSwitch?.changeSwitch(isOn && isOnline)
                if (isOnline) {
                    contentText?.setTextColor(context.getColor(source.contentColor))
                    contentText?.text = source.switchStatus
                    _statusOverrideFlow.value = source.flowStatus
                } else {
                    contentText?.setTextColor(context.getColor(source.contentColor))
                    contentText?.text = context.getString(R.string.DEVICE_OFFLINE)
                }
            }
        } else if (payloadOutlet is Number) {
            // Looks up the channel whose outlet equals this card's number. If none is found, for
            // instance when the outlet is not below channelCount, the card is left as it was.
            val switchChannel = defaultSwitchChannel.find { it.outlet == payloadOutlet.toInt() }
            if (switchChannel != null) {
                val isOn = switchChannel.switch == "on"
                val backgroundColor = getCardBackgroundColorInt(isOn && isOnline)
                (container as? MaterialCardView)?.setCardBackgroundColor(backgroundColor)
                // 更新状态文本和颜色
                if (!isOnline) {
                    contentText?.text = context.getString(R.string.DEVICE_OFFLINE)
                    contentText?.setTextColor(
                        context.getColor(R.color.descriptionText)
                    )
                } else if (isOn) {
                    contentText?.text = context.getString(R.string.SWITCH_ON)
                    contentText?.setTextColor(context.getColor(R.color.titleText))
                    _statusOverrideFlow.value = true
                } else {
                    contentText?.text = context.getString(R.string.SWITCH_OFF)
                    contentText?.setTextColor(context.getColor(R.color.descriptionText))
                    _statusOverrideFlow.value = false
                }
            }
        } else if (payloadOutlet == null) {
            //全部打开了才算打开
            val isOn = (0 until channelCount).all { outlet ->
                defaultSwitchChannel.any { it.outlet == outlet && it.switch == "on" }
            }
            val backgroundColor = getCardBackgroundColorInt(isOn && isOnline)
            // 更新卡片背景颜色
            (container as? MaterialCardView)?.setCardBackgroundColor(backgroundColor)
            // 更新状态
            if (!isOnline) {
                contentText?.text = context.getString(R.string.DEVICE_OFFLINE)
                contentText?.setTextColor(context.getColor(R.color.descriptionText))
            } else {
                contentText?.setTextColor(context.getColor(source.contentColor))
                contentText?.text = source.switchStatus
                _statusOverrideFlow.value = source.flowStatus
            }
        }
    }

    /**
     * Channels whose switch is neither "on" nor "off" fall in neither group. An empty list has no
     * off channels and so returns the all-on source.
     */
    private fun buildMultiSwitchCardSource(channels: List<MultiSwitchFunction.SwitchChannel>): MultiSwitchViewHolder.MultiCardSource {
        val onChannels = channels.filter { it.switch == "on" }
        val offChannels = channels.filter { it.switch == "off" }
        if (offChannels.isEmpty()) {
            return MultiSwitchViewHolder.MultiCardSource(
                backgroundColor = R.color.switchOn,
                contentColor = R.color.titleText,
                switchStatus = context.getString(R.string.ALL_ON),
                flowStatus = true
            )
        }
        if (onChannels.isEmpty()) {
            return MultiSwitchViewHolder.MultiCardSource(
                backgroundColor = R.color.switchOff,
                contentColor = R.color.descriptionText,
                switchStatus = context.getString(R.string.ALL_OFF),
                flowStatus = false
            )
        }
        // Mixed states list one-based outlets. For example, [0 on, 1 off, 2 off] gives "1 On  2/3
        // Off", with the override set to false.
        val onState = onChannels.sortedBy { it.outlet }
            .joinToString("/") { (it.outlet + 1).toString() }
        val offState = offChannels.sortedBy { it.outlet }
            .joinToString("/") { (it.outlet + 1).toString() }
        return MultiSwitchViewHolder.MultiCardSource(
            backgroundColor = R.color.switchOff,
            contentColor = R.color.descriptionText,
            switchStatus = "$onState On  $offState Off",
            flowStatus = false
        )
    }

    /**
     * Stops the collectors, removes the card and slider click listeners, and resets the background
     * and cached status, so a later bind starts fresh.
     */
    override fun unbind() {
        super.unbind()
        // 取消所有协程任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 清除点击监听器
        container.setOnClickListener(null)

        // 重置背景颜色
        (container as? MaterialCardView)?.setCardBackgroundColor(
            getCardBackgroundColorInt(false)
        )

        // 清理滑块开关容器的监听器
        sliderSwitchContainer?.let { container ->
            for (i in 0 until container.childCount) {
                container.getChildAt(i).setOnClickListener(null)
            }
        }

        // 重置数据
        switchStatus = null
    }
    /**
     * Cancels the scope itself, so later launches from this holder start no work; unbind only
     * cancels individual jobs.
     */
    override fun cleanup() {
        super.cleanup()
        // 取消协程作用域
        scope.cancel()
    }


}
