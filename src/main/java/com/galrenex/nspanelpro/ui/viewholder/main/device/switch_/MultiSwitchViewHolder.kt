/*
 * Renders a grid card for a switch device with one or more channels, and picks one of three modes
 * from the payload's outlet: "all" shows a row of per-channel slider switches, a number binds the
 * card to that one channel, and null binds it to the switch as a whole. loadDeviceData starts two
 * collectors on the class's main-thread scope, one for the switch status and one for the channel
 * name. Each status emission is cached in switchStatus and drawn by updateSwitchStatus, which also
 * feeds the status override flow. Clicks go through handleContainerClick or the slider children to
 * the toggle methods. unbind stops the collectors and clears listeners, while cleanup cancels the
 * scope for good.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.switch_

import android.content.Context
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.layout.SliderSwitch
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder.Options
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 多通道开关设备卡片处理器
 */
open class MultiSwitchViewHolder(context: Context, container: View) : BaseThingGridViewHolder(context, container) {

    companion object {
        private const val TAG = "MultiSwitchViewHolder"
        /**
         * Keyed by screen type, each value holds three rows of layout resource ids, and the last
         * row has one layout followed by two nulls.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>> = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_switch_1, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, R.layout.main_thing_switch_2, R.layout.main_thing_switch_2),
                listOf(R.layout.main_thing_switch_2, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_switch_1, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, R.layout.main_thing_switch_1, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_switch_1, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, R.layout.main_thing_switch_2, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro278 to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_switch_1, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, R.layout.main_thing_switch_2, R.layout.main_thing_switch_1),
                listOf(R.layout.main_thing_switch_2, null, null)
            )
        )

    }
    /**
     * Holds the latest value from the switch flow. updateSwitchStatus reads it only as a List of
     * SwitchChannel or as a String and ignores any other type. unbind sets it back to null.
     */
    protected var switchStatus: Any? = null
    /**
     * Starts as null and is set to true or false only while the device is online, so an offline
     * card keeps the last value written here.
     */
    protected val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    /**
     * Only the collectors started by loadDeviceData go in here. Toggle launches are not tracked,
     * so unbind does not cancel them.
     */
    val coroutineJobs = mutableListOf<Job>()
    /**
     * Uses Dispatchers.Main so collectors can write to views directly. SupervisorJob keeps one
     * failed child from cancelling its siblings. cleanup cancels this scope, and nothing launched
     * in it runs afterwards.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    // 通道开关卡片容器
    private var sliderSwitchContainer: ConstraintLayout? = null
    // 初始化通道开关相关视图
    init {
        try {
            sliderSwitchContainer = container.findViewById(R.id.sliderSwitchContainer)
        } catch (e: Exception) {
            Log.e(TAG, "初始化通道开关卡片失败", e)
        }
    }
    
    override val statusOverrideFlow: StateFlow<Boolean?>
        get() = _statusOverrideFlow
    
    override fun adaptViewToScreen(options: Options) {
        super.adaptViewToScreen(options)
        VersionUtils.inchHandler({ // SliderSwitch 固定大小
            sliderSwitchContainer?.let { container ->
                container.children.forEach { child ->
                    if (child is SliderSwitch) {
                        // Fixes the slider's thickness across its direction at 50dp: a horizontal
                        // slider gets its height set and a vertical one its width. The other
                        // dimension is left to the layout.
                        val minStrokeWidth = UICoverUtils.dpToIntPx(50f) // 按钮宽/高
                        val isHorizontal = child.direction == SliderSwitch.SliderSwitchDirection.HORIZONTAL
                        val params = child.layoutParams
                        params?.let {
                            if (isHorizontal) it.height = minStrokeWidth else it.width = minStrokeWidth
                        }
                    }
                }
            }
        })
    }
    
    /**
     * The collectors are restarted because the switch flow is requested with the current
     * onlineStatus. The immediate updateSwitchStatus redraws the card with the cached status
     * before the new flow emits.
     */
    override fun handleOnlineStatusChange(payload: Payload?, options: Options) {
        super.handleOnlineStatusChange(payload, options)
        loadDeviceData(payload, options)
        updateSwitchStatus(payload, options)
    }
    
    override fun setupViews(payload: Payload?, options: Options) {
        super.setupViews(payload, options)
        
        val payloadOutlet = payload?.outlet
        // Any outlet value other than "all", a number or null matches no branch and leaves every
        // visibility as it was.
        when {
            payloadOutlet == "all" -> {
                // 绑定的是开关视图
                val deviceId = deviceEntity.deviceId
                 // The slider container is shown even when the protocol is not a
                 // MultiSwitchFunction, and in that case its children keep whatever visibility and
                 // listeners they had.
                 protocol.let { protocol ->
                    centerIcon?.visibility = View.GONE
                    sliderSwitchContainer?.visibility = View.VISIBLE
                    contentText?.visibility = View.GONE
                    detailIcon?.visibility = View.GONE

                    if (protocol is MultiSwitchFunction){
                        // 获取开关/通道数量
                        val channelCount = protocol.getSwitchCount(deviceId)
                        Log.d(TAG, "绑定开关视图 channelCount=$channelCount")
                        // 设置通道点击事件
                        sliderSwitchContainer?.let { container ->
                            for (i in 0 until container.childCount) {
                                val channelView = container.getChildAt(i)
                                // Child i stands for zero-based channel i. For example, with
                                // channelCount 2 and four children, children 0 and 1 are visible
                                // and 2 and 3 are gone. Hidden children still get a listener but
                                // cannot be tapped.
                                channelView.visibility = if (i < channelCount) View.VISIBLE else View.GONE
                                channelView.setOnClickListener { handleChannelToggle(i) }
                            }
                        }
                    }
                }
                
            }
            // A single-channel card and a whole-switch card share the same icon-and-text look, and
            // detailIcon is left untouched in both.
            payloadOutlet is Number -> {
                // 绑定的是指定通道视图
                centerIcon?.visibility = View.VISIBLE
                sliderSwitchContainer?.visibility = View.GONE
                contentText?.visibility = View.VISIBLE
                
            }
            payloadOutlet == null -> {
                // 绑定的是全通道视图
                centerIcon?.visibility = View.VISIBLE
                sliderSwitchContainer?.visibility = View.GONE
                contentText?.visibility = View.VISIBLE
            }
        }
    }
    
    /**
     * In "all" mode the slider children handle the toggling, so a tap on the card itself opens the
     * detail page instead.
     */
    override fun handleContainerClick(payload: Payload?, options: Options) = when (val payloadOutlet = payload?.outlet) {
        "all" -> navigateToDeviceDetail()
        is Number -> handleChannelToggle(payloadOutlet.toInt())
        null -> handleSwitchToggle()
        else -> {}
    }
    
    protected fun loadDeviceData(payload: Payload?, options: Options) {
        // Cancelling before relaunching stops repeated binds from piling up collectors that would
        // race to write the same views.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 监听开关状态变化
        coroutineJobs.add(scope.launch { observeSwitchStatus(payload, options) })

        // 通道名称
        coroutineJobs.add(scope.launch { observeChannelName(payload, options) })

        Log.d(TAG, "loadDeviceData:  end")

    }
    
    // ==================== 通道开关控制 ====================
    
    fun handleChannelToggle(outlet: Int) = pinCodeVerified {
        // The request runs inside ifThingOnline, which itself runs inside pinCodeVerified, and it
        // is launched on scope. outlet is the zero-based channel index.
        ifThingOnline {
            scope. launch {
                val deviceId = deviceEntity.deviceId
                val protocol = this@MultiSwitchViewHolder.protocol

                // A protocol without multi-switch support falls back to the whole-switch toggle,
                // which repeats the pinCodeVerified and ifThingOnline wrapping.
                if (
                    protocol is MultiSwitchFunction
                ){
                    val params = protocol.getChannelToggleParams(deviceId,outlet)
                    changeDeviceStatusWithErrorHandle(deviceId, params)
                } else {
                    // 回退到默认点击处理
                    handleSwitchToggle()
                }
            }
        }
    }
    
    fun handleSwitchToggle() = pinCodeVerified {
        ifThingOnline {
            scope.launch {
                val deviceId = deviceEntity.deviceId
                val protocol = this@MultiSwitchViewHolder.protocol
                // If the protocol is not a SwitchFunction, the tap sends nothing.
                if (protocol is SwitchFunction) {
                    val params = protocol.getToggleParams(deviceId)
                    changeDeviceStatusWithErrorHandle(deviceId, params)
                }
            }
        }
    }


    protected fun getDefaultChannelName(outlet: Number): String {
        val defaultTxt = context.getString(R.string.CHANNEL)
        // Shows channels counting from one, so outlet 0 becomes the CHANNEL string followed by "
        // 1".
        return "$defaultTxt ${outlet.toInt() + 1}"
    }

    protected fun getChannelName(deviceId: String, outlet: Int): String {
        // A name stored in the repository takes priority, and the numbered default is used only
        // when it returns null.
        return ChannelNameRepository.getInstance(context).getChannelName(deviceId, outlet)
            ?: getDefaultChannelName(outlet)
    }

    // 更新卡片名称
    override fun updateName(payload: Payload?, options: Options) {
        val payloadOutlet = payload?.outlet
        val deviceId = deviceEntity.deviceId
        // Only a single-channel card uses a channel name, while "all" and null cards show the
        // device name. For numbered cards, observeChannelName later overwrites this with names
        // from the flow.
        val channelName = if (payloadOutlet is Number){
            getChannelName(deviceId, payloadOutlet.toInt())
        }else{
            deviceEntity.name
        }
        titleText?.text = channelName
    }

    // 监听通道名称变化
    protected open suspend fun observeChannelName(payload: Payload?, options: Options){
        val payloadOutlet = payload?.outlet
        val deviceId = deviceEntity.deviceId
        // For any outlet that is not a number, the coroutine finishes at once. Otherwise collect
        // suspends until loadDeviceData or unbind cancels the job.
        if (payloadOutlet is Number) {
            ChannelNameRepository.getInstance(context).getChannelNameFlow(deviceId, payloadOutlet.toInt())
                .collect { channelName ->
                    titleText?.text = channelName ?: getDefaultChannelName(payloadOutlet)
                }
        }
    }
    
    protected suspend fun observeSwitchStatus(payload: Payload?, options: Options) {
        val deviceId = deviceEntity.deviceId
        val protocol = this@MultiSwitchViewHolder.protocol
         if (protocol is SwitchFunction) {
             // The flow depends on onlineStatus at the moment of the call, which is why an online
             // status change relaunches this collector. A null flow, or a protocol that is not a
             // SwitchFunction, ends the coroutine without drawing anything.
             val flow = protocol.getSwitchFlow(onlineStatus,deviceId)
             // collectLatest would cancel an unfinished block when a new value arrives, but this
             // block does not suspend, so in practice every emission is cached and drawn.
             flow?.collectLatest {
                 switchStatus = it
                 updateSwitchStatus(payload, options)
             }
         }
    }
    
    protected open fun updateSwitchStatus(payload: Payload?, options: Options) {
        /*
         * 同一个卡片可能通过payload传的outlet 绑定多个通道：
         * outlet返回all 等于绑定的是开关视图
         * outlet 返回数字，绑定的是指定的通道
         * outlet 返回null，绑定的是开关
         */
        val payloadOutlet = payload?.outlet
        val deviceId = deviceEntity.deviceId
        val protocol = this@MultiSwitchViewHolder.protocol
         // A protocol without multi-switch support is one channel, outlet 0, whose "on"/"off"
         // status is the whole switch status.
         val channelCount = if (protocol is MultiSwitchFunction) protocol.getSwitchCount(deviceId) else 1
        // 状态列表超出通道数量的部分跳过
        var channels = MutableList(channelCount) { index -> MultiSwitchFunction.SwitchChannel(index, "off") }

        val jsonStr =  switchStatus
        if (jsonStr is List<*>) {
            jsonStr.forEachIndexed { index, switchChannel ->
                // 比对索引
                if ((switchChannel as? MultiSwitchFunction.SwitchChannel)?.outlet?.let { it !in channels.indices } == true) {
                    Logger.w(TAG, "更新通道索引超出通道数量界限：index=$index | channelCount=$channelCount" )
                    return@forEachIndexed
                }
                if (switchChannel is MultiSwitchFunction.SwitchChannel){
                    val outlet = switchChannel.outlet
                    channels[outlet] = channels[outlet].copy(switch = switchChannel.switch)
                }

            }
        } else if (jsonStr is String) {
            // A plain String status belongs to a one-channel switch and is written to channel 0.
            channels[0] = channels[0].copy(switch = jsonStr)
        }

        // 更新通道状态
        Log.d(TAG, "开关状态更新 | payLoadOutlet=$payloadOutlet | 设备通道列表状态=$switchStatus | 处理后的通道列表=$channels")
        // One summary is built from all channels and reused by every mode below.
        val multiCardSource = buildMultiSwitchCardSource(channels)
        if (payloadOutlet == "all") {
            // 全开全关， 更新通道状态
             channels.forEach { channel ->
                val switchView = sliderSwitchContainer?.getChildAt(channel.outlet)
                val isOn = channel.switch == "on"
                // The slider shows "on" only when its channel is on and the device is online. An
                // offline device therefore shows every slider as off.
                val isOnline = isOn && this.isOnline
                Log.d(TAG, "更新通道状态 isOn=$isOn | isOnline=${this.isOnline} | outlet=${channel.outlet}" )
                if (switchView is SliderSwitch) {
                    switchView.changeSwitch(isOnline)
                }

                // 全通道状态
                if (this.isOnline) {
                    contentText?.let {
                        it.setTextColor(context.getColor(multiCardSource.contentColor))
                        it.text = multiCardSource.switchStatus
                    }
                    _statusOverrideFlow.value = multiCardSource.flowStatus
                } else {
                    contentText?.let {
                        it.setTextColor(context.getColor(multiCardSource.contentColor))
                        it.text = context.getString(R.string.DEVICE_OFFLINE)
                    }
                }
            }

        } else if (payloadOutlet is Number) {
            // 绑定单个通道的
            val channel = channels.firstOrNull { it.outlet == payloadOutlet.toInt() }
            channel?.let {
                val isOn = it.switch == "on"
                val isOnline = isOn && this.isOnline
                Log.d(TAG, "单个通道 status isOnline=${this.isOnline}  multiCardSource.switchStatus = ${multiCardSource.switchStatus}")
                val card = container as? MaterialCardView
                // The background follows this channel's own on-and-online state, not the summary
                // of all channels.
                card?.setCardBackgroundColor(getCardBackgroundColorInt(isOnline))
                if (this.isOnline){
                    if (isOn) {
                        contentText?.let {
                            it.text = context.getString(R.string.SWITCH_ON)
                            it.setTextColor(context.getColor(R.color.titleText))
                        }
                        _statusOverrideFlow.value = true
                    } else {
                        contentText?.let {
                            it.text = context.getString(R.string.SWITCH_OFF)
                            it.setTextColor(context.getColor(R.color.descriptionText))
                        }
                        _statusOverrideFlow.value = false
                    }
                } else {
                    contentText?.let {
                        it.text = context.getString(R.string.DEVICE_OFFLINE)
                        it.setTextColor(context.getColor(R.color.descriptionText))
                    }
                }
            }
        } else if (payloadOutlet == null) { // 没有  绑定的是开关
            Log.d(TAG, "全开全关 status isOnline=${this.isOnline}  multiCardSource.switchStatus = ${multiCardSource.switchStatus}")
            // 全开全关，更新卡片颜色、状态
            if (!this.isOnline){
                contentText?.text = context.getString(R.string.DEVICE_OFFLINE)
                contentText?.setTextColor(context.getColor(R.color.descriptionText))
                container.let {
                    val card = container as? MaterialCardView
                    card?.setCardBackgroundColor(getCardBackgroundColorInt(this.isOnline))
                }
            } else {
                container.let {
                    val card = container as? MaterialCardView
                    card?.setCardBackgroundColor(context.getColor(multiCardSource.backgroundColor))
                }
                contentText?.let {
                    it.setTextColor(context.getColor(multiCardSource.contentColor))
                    it.text = multiCardSource.switchStatus
                }
                // true only when every channel is on, following buildMultiSwitchCardSource.
                _statusOverrideFlow.value = multiCardSource.flowStatus
            }

        }
        
    }

    protected fun buildMultiSwitchCardSource(channels: List<MultiSwitchFunction.SwitchChannel>):MultiCardSource  {

        // Statuses other than "on" and "off" fall into neither list.
        val openOutlets = channels.filter { it.switch =="on" }
        val closeOutlets  = channels.filter { it.switch =="off" }
        return  when {
            // 全部开启 优先判断
            closeOutlets.isEmpty() -> {
                MultiCardSource(R.color.switchOn, R.color.titleText, context.getString(R.string.ALL_ON), true)
            }
            // 全部关闭
            openOutlets.isEmpty() -> {
                MultiCardSource(R.color.switchOff, R.color.descriptionText, context.getString(R.string.ALL_OFF), false)
            }
            else -> {
                // Outlets are shown counting from one. For example, outlets 0 and 2 on and outlet
                // 1 off give "1/3 On  2 Off" with the off colors and flowStatus false.
                val openO = openOutlets.sortedBy { it.outlet }.joinToString("/") { (it.outlet + 1).toString() }
                val closeO = closeOutlets.sortedBy { it.outlet }.joinToString("/") { (it.outlet + 1).toString() }
                MultiCardSource(R.color.switchOff,  R.color.descriptionText, "$openO On  $closeO Off", false)
            }
        }
    }

    /**
     * backgroundColor and contentColor are color resource ids resolved later through
     * context.getColor. switchStatus is the text shown on the card, and flowStatus is the value
     * pushed to the override flow.
     */
    data class MultiCardSource(
        val backgroundColor: Int,
        val contentColor: Int,
        val switchStatus: String,
        val flowStatus: Boolean
    )
    
    /**
     * The scope stays alive here, so the same holder can be bound again and call loadDeviceData
     * once more.
     */
    override fun unbind() {
        super.unbind()
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        container.setOnClickListener(null)
        // 清理
        val card = container as? MaterialCardView
        /**
         * Resets the card to the background that getCardBackgroundColorInt gives for the off
         * state, so a reused card does not keep an "on" color.
         */
        card?.setCardBackgroundColor(getCardBackgroundColorInt(false))

        sliderSwitchContainer?.let { container ->
            for (i in 0 until container.childCount) {
                container.getChildAt(i).setOnClickListener(null)
            }
        }

        /**
         * Clearing the cache means the next bind does not draw the previous device's status before
         * its own flow emits.
         */
        switchStatus = null
    }
    
    override fun cleanup() {
        super.cleanup()
        // After this call, any launch on scope, including the toggles and loadDeviceData, no
        // longer runs, so the holder cannot be used again.
        scope.cancel()
    }
}
