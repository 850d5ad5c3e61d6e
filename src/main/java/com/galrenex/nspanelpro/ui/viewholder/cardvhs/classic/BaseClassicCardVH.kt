/*
 * Binds a classic-style device or group card: it sets the name and the per-screen-size styles,
 * starts an icon-binding job, and keeps the card background, name colour and row of connection
 * icons in step with one combined online status. bindDeviceIcon fills `waves` from the card's uiId
 * before it calls bindDeviceStatus, because the status collector rebuilds the icon row from that
 * list. Each status change cancels the old RSSI watchers, starts new ones and rebuilds the row on
 * the main thread. Clicks and long clicks can first pass a PIN check and an all-online check, and
 * then the overridable suspend callbacks run on the IO dispatcher. clear() cancels and drops the
 * jobs kept in fields.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.BaseCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 经典简洁卡片的基类 ViewHolder。
 * 提供设备基本信息（如图标、名称）、在线状态、波形图标、点击事件等基础功能的绑定。
 * 子类可以继承此类并根据需要重写具体方法以实现特定的UI和交互。
 *
 * @param itemView 卡片的根视图。
 * @param mContext 当前上下文。
 */
open class BaseClassicCardVH(itemView: View, val mContext: Context) : BaseCardVH(itemView) {

    companion object {
        private const val TAG = "BaseClassicCardVH"

        /**
         * Style table built once for the class through VersionUtils.inchHandler and keyed by
         * "tvDeviceName" and "card", which bindName looks up. If inchHandler returns null the map
         * is empty and bindName applies no styles. The two size variants share the 20sp name text
         * and differ only in card height (170 against 178).
         */
        private val versionStyles: Map<String, List<VersionViewStyle>> =
                VersionUtils.inchHandler(
                    handle4Inch = {
                        mapOf(
                            "tvDeviceName" to listOf(
                                VersionViewStyle.TextStyle(textSizeSp = 20f)
                            ),

                            "card" to listOf(
                                VersionViewStyle.LayoutSizeStyle(
                                    height = 170f,
                                )
                            )
                        )
                    },
                    handle47Inch = {
                        mapOf(
                            "tvDeviceName" to listOf(
                                VersionViewStyle.TextStyle(textSizeSp = 20f)
                            ),

                            "card" to listOf(
                                VersionViewStyle.LayoutSizeStyle(
                                    height = 178f,
                                )
                            )
                        )
                    }
                ) ?: emptyMap()
    }

    // region --- UI 组件引用 ---
    /** 设备图标 ImageView */
    protected val ivDeviceType: ImageView = itemView.findViewById(R.id.ivDeviceType)
    /** 设备名称 TextView */
    private val tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
    /** 设备连接方式波形图标容器 */
    internal val deviceWaveLayout: LinearLayout = itemView.findViewById(R.id.deviceWaveLayout)
    /** 设备连接方式波Job */
    internal val waveJobs = mutableListOf<Job>()
    // endregion

    // region --- 缓存的 Drawable ---
    /** 卡片在“active”状态下（如被点击时）使用的背景 Drawable 的 Lazy 初始化。 */
    internal val activeDrawable by lazy { ContextCompat.getDrawable(mContext, R.drawable.bg_classic_card_active) }
    /** 卡片在“offline”（离线）状态下的背景 Drawable 的 Lazy 初始化。 */
    internal val offlineDrawable by lazy { ContextCompat.getDrawable(mContext, R.drawable.bg_classic_card_offline) }
    /** 卡片在“online”（在线）状态下的背景 Drawable 的 Lazy 初始化。 */
    internal val onlineDrawable by lazy { ContextCompat.getDrawable(mContext, R.drawable.bg_classic_card_online) }
    // endregion

    // region --- 状态管理 ---
    /** 设备在线状态的 Flow */
    var mOnlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus>? = null
    /** 设备波的状态 */
    internal lateinit var waves: List<UIIDConfig.Wave>
    /** 设备图标状态 */
    private var iconJob: Job? = null
    /** 设备在离线状态，用于UI文字变更 */
    private var onlineJob: Job? = null
    /** 波形图标重建任务 */
    private var wavesUiJob: Job? = null

    /**
     * 子类提供的图标状态覆盖数据流。
     * 若子类需动态控制设备图标显示状态，可重写此属性提供一个 Flow<Int?> (drawable resId)。
     */
    protected open val iconOverrideFlow: Flow<Int?>? = null

    /**
     * 子类提供的设备状态覆盖数据流。
     * 若子类需动态控制设备图标显示状态，可重写此属性提供一个 Flow<Boolean?> (true/false/null)。
     */
    protected open val statusOverrideFlow: Flow<Boolean?>? = null
    // endregion

    // region --- 核心UI绑定方法 (继承自 BaseCardVH) ---

    /**
     * 绑定设备名称。
     * @param item 卡片项数据。
     */
    override fun bindName(item: CardItem) {
        super.bindName(item) // 调用父类对名称的默认处理
        // Only "device" and "group" cards get the name text and styles here; any other type keeps
        // what super.bindName set.
        if (
            item.type == "device" || item.type == "group"
        ) {
            tvDeviceName.text = item.name

            // Styles are applied again on every bind because a recycled holder may have been
            // styled or changed for another card.
            versionStyles["tvDeviceName"]?.let {
                ViewStyleApplier.applyStyles(tvDeviceName, it)
            }

            versionStyles["card"]?.let {
                ViewStyleApplier.applyStyles(itemView, it)
            }
        }
    }

    /**
     * 绑定设备图标。
     * 会自动处理子类通过 `iconOverrideFlow` 提供的图标覆盖。
     * @param item 卡片项数据。
     */
    override fun bindDeviceIcon(item: CardItem) {
        super.bindDeviceIcon(item)
        // For device and group cards, `waves` is assigned before bindDeviceStatus runs because
        // updateWavesUI and its RSSI watchers read this lateinit list. Other card types never
        // start status collection.
        if (
            item.type == "device" || item.type == "group"
        ) {
            //设置波
            waves = UIIDConfig.getWaves(item.uiId)
            //设置图标
            iconJob?.cancel()
            // The previous icon job is cancelled first, so a reused holder stops updating
            // ivDeviceType for its old card. The override flows from subclasses are passed through
            // to the icon binding.
            iconJob = DeviceCardUtils.bindIconAuto(
                ivDeviceType,
                CoroutineScope(Dispatchers.Default),
                mContext,
                item.uiId,
                item.id,
                true,
                iconOverrideFlow,
                statusOverrideFlow
            )
            //设备状态
            bindDeviceStatus(item)
        }
    }

    /**
     * 绑定卡片的点击和长按事件。
     * @param item 卡片项数据。
     */
    override fun bindEvents(item: CardItem) {
        super.bindEvents(item)
        // The listeners replace any set on an earlier bind and capture this bind's item.
        itemView.apply {
            // 单击事件
            setOnClickListener {
                // With the check on, handleItemClick runs the callback only after a PIN unlock and
                // an online check. With it off, the callback is launched straight on IO with no
                // checks.
                if (shouldCheckBeforeClick()) {
                    handleItemClick(item, ::onClickItem)
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        onClickItem(item)
                    }
                }

            }
            // 长按事件
            setOnLongClickListener {
                if (shouldCheckBeforeLongClick()) {
                    handleItemClick(item, ::onLongClickItem)
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        onLongClickItem(item)
                    }
                }
                // Returning true consumes the long press, so no click is delivered after it.
                true // 消费事件
            }
        }
    }

    /**
     * 统一处理卡片的点击或长按事件。
     * 在执行实际操作前，会检查：
     * 1. 设备是否已通过 PIN码 解锁。
     * 2. 设备是否在线。
     * 只有在两者都满足的情况下，才会调用传入的 `onAction` 回调。
     *
     * @param card 被操作的卡片项。
     * @param onAction 需要执行的实际操作 (挂起函数)。
     */
    fun handleItemClick(card: CardItem, onAction: suspend (CardItem) -> Unit) {
        // 在IO协程中处理点击事件
        CoroutineScope(Dispatchers.IO).launch {
            // 检查PIN码是否解锁
            if (!PinCodeHelper.pinCodeUnlockedHandle(mContext)) {
                // If the PIN check fails, nothing more runs: no offline error and no action.
                return@launch // 未解锁则终止
            }
            // 检查设备是否在线
            if (!DeviceStatusManager.isDeviceAllOnline(card.id)) {
                // 如果设备离线，在主线程显示错误提示
                CoroutineScope(Dispatchers.Main).launch {
                    // The offline error is posted to the main dispatcher because it touches UI,
                    // and onAction is not called. Online state is read once, at click time.
                    OperatorErrorManager.interceptResponse(
                        mContext,
                        OperatorUtil.DEVICE_IS_OFFLINE
                    )
                }
            } else {
                // 设备在线且PIN已解锁，执行实际操作
                onAction(card)
            }
        }
    }

    /**
     * 绑定设备的综合状态（在线/离线、波形信号强度）。
     * @param card 卡片项数据。
     */
    private fun bindDeviceStatus(
        card: CardItem
    ) {
        Log.i(TAG, "start")
        // 组合多种在线状态（云端在线、局域网在线）为一个统一的 OnlineStatus
        val flow = combine(
            DeviceStatusManager.observeOnlineStatus(card.id),
            DeviceStatusManager.observeLanOnlineStatus(card.id),
        ) { online, lanOnline ->
            Log.i(TAG, "online:$online, lanOnline: $lanOnline")
            // 局域网在线优先于云端在线
            when {
                // LAN status wins: lanOnline=true with online=false still gives LanOnline. Both
                // false gives Offline.
                lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                online -> DeviceStatusManager.OnlineStatus.Online
                else -> DeviceStatusManager.OnlineStatus.Offline
            }
        }
        // The public field is replaced on every bind, so readers always get the flow of the card
        // bound last.
        mOnlineStatusFlow = flow
        // Cancelling the old collector keeps a recycled holder from reacting to the previous
        // card's status.
        onlineJob?.cancel()
        onlineJob = CoroutineScope(Dispatchers.Default).launch {
            Log.d(TAG,"准备监听在线离线状态")
            // distinctUntilChanged drops repeats, so Online followed by Online triggers one
            // update. collectLatest cancels an unfinished block when a newer status arrives. Both
            // update methods only launch their own coroutines, so each block returns quickly.
            flow.distinctUntilChanged()
                .collectLatest {
                    //更新在线离线UI
                    updateOnlineUI(it, card)
                    //更新波UI
                    updateWavesUI(it, card)
                }
        }
    }

    /**
     * 根据在线状态和动态 RSSI、GSM 更新波形图标。
     * @param onlineStatus 当前的在线状态。
     * @param card 卡片项数据。
     */
    private fun updateWavesUI(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        card: CardItem
    ) {
        // 取消之前的监听 rssi, gsm job
        waveJobs.forEach { it.cancel() }
        // Clearing the list keeps only the current watchers, and those are what the next status
        // change and clear() cancel.
        waveJobs.clear()
        //设置波
        wavesUiJob?.cancel()
        // The previous row rebuild is cancelled, so only the newest status's icon list reaches
        // setWaveIcons.
        wavesUiJob = CoroutineScope(Dispatchers.Main).launch {
            // A group card shows the single group icon whatever `waves` holds, and no RSSI
            // watchers start.
            val drawables = if (card.type == "group") {
                listOf(R.drawable.group)
            } else {
                waves.map { wave ->
                    when (wave) {
                        // 如果信号强度波为Wi-Fi或GSM，则启动监听特定属性的 Job
                        UIIDConfig.Wave.ws -> {
                            // A Wi-Fi entry starts its own watcher on the "rssi" property. Values
                            // that are not Int are ignored. A later Int replaces the placeholder
                            // returned below.
                            val job = CoroutineScope(Dispatchers.Default).launch {
                                DeviceStatusManager.observeStatusProperty(card.id, "rssi")
                                    .collectLatest { rssi ->
                                        if (rssi is Int) {
                                            // 根据rssi获取对应的Wifi图标ID
                                            val reSrc =
                                                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                                                    // onlineStatus is captured when the watcher starts.
                                                    // An offline card keeps wifi_0 for every RSSI value
                                                    // until a status change restarts the watcher.
                                                    R.drawable.common_wifi_0
                                                } else {
                                                    ImageResProvider.getWifiImageIdByRssi(rssi)
                                                }

                                            // 在主线程更新对应的ImageView
                                            CoroutineScope(Dispatchers.Main).launch {
                                                // The child index equals the wave's position in
                                                // `waves` because setWaveIcons adds one view per
                                                // entry in order. With duplicate waves, indexOf
                                                // returns the first match. A null child, for example
                                                // before the row is built, is skipped.
                                                deviceWaveLayout.getChildAt(waves.indexOf(wave))
                                                    ?.let {
                                                        if (it is ImageView) {
                                                            it.setImageResource(reSrc)
                                                        }
                                                    }
                                            }
                                        }
                                    }
                            }
                            // Kept so the next status change or clear() can cancel it.
                            waveJobs.add(job)
                            if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.common_wifi_0 //默认Wi-Fi图标
                            else R.drawable.common_wifi_5
                        }

                        // Same as the Wi-Fi branch but with GSM icons. It also reads the "rssi"
                        // property.
                        UIIDConfig.Wave.gsm -> { // 监听GSM信号波
                            val job = CoroutineScope(Dispatchers.Default).launch {
                                DeviceStatusManager.observeStatusProperty(card.id, "rssi")
                                    .collectLatest { rssi ->
                                        if (rssi is Int) {
                                            // 根据rssi获取对应的GSM图标ID
                                            val reSrc =
                                                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                                                    R.drawable.gsm_offline
                                                } else {
                                                    ImageResProvider.getGsmImageIdByRssi(rssi)
                                                }
                                            // 在主线程更新对应的ImageView
                                            CoroutineScope(Dispatchers.Main).launch {
                                                deviceWaveLayout.getChildAt(waves.indexOf(wave))
                                                    ?.let {
                                                        if (it is ImageView) {
                                                            it.setImageResource(reSrc)
                                                        }
                                                    }
                                            }
                                        }
                                    }
                            }
                            waveJobs.add(job)
                            if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.gsm_offline //默认GSM图标
                            else R.drawable.gsm5
                        }
                        // 其他类型的波形，直接获取静态图标ID
                        else -> getWaveIconRes(wave, onlineStatus)
                    }
                }
            }
            // 清空并重新填充波形容器
            setWaveIcons(drawables.filterNotNull())
        }

    }


    /**
     * 使用给定的 Drawable ID 列表设置设备连接方式波形图标。
     * 它会清空现有的图标并根据新的列表重新构建。
     * @param drawables 包含波形图标资源ID的列表。
     */
    private fun setWaveIcons(drawables: List<Int>) {
        // Main.immediate runs the block at once when already on the main thread, as it is when
        // called from wavesUiJob, so the row is rebuilt before the watchers' posted icon updates
        // run.
        CoroutineScope(Dispatchers.Main.immediate).launch {

            // Removing the old views first stops icons from piling up on rebinds and status
            // changes.
            deviceWaveLayout.removeAllViews()
            drawables.forEach { drawableRes ->
                // 为每个波形图标创建 ImageView
                val imageView = ImageView(itemView.context).apply {
                    setImageResource(drawableRes)
                    // 设置布局参数
                    layoutParams = LinearLayout.LayoutParams(
                        with(ViewExtensions) { 26.dpToPx() }, // 图标宽度 (px)
                        with(ViewExtensions) { 26.dpToPx() }  // 图标高度 (px)
                    ).apply {
                        // Every icon is a 26dp square with an 8dp start margin, and the first icon
                        // has the margin too.
                        marginStart = with(ViewExtensions) { 8.dpToPx() } // 图标间左边距 (px)
                    }
                }
                deviceWaveLayout.addView(imageView) // 添加到容器中
            }

        }
    }

    /**
     * 根据设备在线状态更新UI（卡片背景、设备名称颜色）。
     * @param onlineStatus 当前的在线状态。
     * @param card 卡片项数据。
     */
    open fun updateOnlineUI(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        card: CardItem
    ) {
        // Views are touched on Main because the status collector runs on the Default dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            // 根据在线状态选择背景Drawable和文本颜色
            val bgDrawable: Drawable?
            val textColor: Int

            // Any status other than Offline, meaning Online or LanOnline, gets the online look.
            when (onlineStatus) {
                DeviceStatusManager.OnlineStatus.Offline -> {
                    bgDrawable = offlineDrawable //离线背景
                    textColor = R.color.classicOffLineText //离线文本颜色
                }

                else -> { // 在线状态 (Online or LanOnline)
                    bgDrawable = onlineDrawable //在线背景
                    textColor = R.color.white //在线文本颜色
                }
            }
            // 应用文本颜色
            tvDeviceName.setTextColor(mContext.getColor(textColor))
            // 应用背景 Drawable 到 MaterialCardView
            (itemView as? MaterialCardView)?.apply {
                // The background is set only when itemView is a MaterialCardView; otherwise only
                // the name colour changes.
                background = bgDrawable
            }
        }
    }
    // endregion

    // region --- 可重写方法 (供子类扩展) ---
    /**
     * 卡片单击事件的回调。默认仅打印日志。
     * @param card 被点击的卡片项。
     */
    open suspend fun onClickItem(card: CardItem) {
        // Default only logs. This runs on the IO dispatcher, so an override that touches views
        // must switch to the main thread.
        Log.d(TAG, "onClickItem card : $card ")
    }

    /**
     * 卡片长按事件的回调。默认仅打印日志。
     * @param card 被长按的卡片项。
     */
    open suspend fun onLongClickItem(card: CardItem) {
        // Default only logs. This also runs on IO, after the checks when
        // shouldCheckBeforeLongClick is true.
        Log.d("BaseSimpleCardVH", "onLongClickItem card : $card ")
    }
    // endregion

    // region --- 内部辅助方法 ---
    /**
     * 根据波形类型和在线状态获取对应的静态图标资源ID。
     * @param wave 波形类型。
     * @param onlineStatus 当前的在线状态。
     * @return 图标资源ID。
     */
    private fun getWaveIconRes(
        wave: UIIDConfig.Wave,
        onlineStatus: DeviceStatusManager.OnlineStatus
    ): Int {
        // With no else branch, this when must cover every Wave value, so a new Wave value needs a
        // branch here. lan and hue share the mdns icon, and the two BLE icons do not change with
        // status.
        return when (wave) {
            UIIDConfig.Wave.lan -> R.drawable.mdns
            UIIDConfig.Wave.ble -> R.drawable.ble_icon
            UIIDConfig.Wave.bleRemote -> R.drawable.ble_remote
            UIIDConfig.Wave.zigbee -> if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.zigbee_offline else R.drawable.zigbee_online
            UIIDConfig.Wave.ha -> if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.ha_offline else R.drawable.ha_online
            UIIDConfig.Wave.matter -> if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.matter_offline else R.drawable.matter
            UIIDConfig.Wave.hue -> R.drawable.mdns
            // Matches the placeholder that updateWavesUI uses for GSM before any RSSI value
            // arrives.
            UIIDConfig.Wave.gsm -> if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.gsm_offline else R.drawable.gsm5 //默认GSM图标
            UIIDConfig.Wave.virtual -> if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.virtual_offline else R.drawable.virtual
            UIIDConfig.Wave.ws -> if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) R.drawable.common_wifi_0 else R.drawable.common_wifi_5
        }
    }
    // endregion

    /**
     * 清理资源，取消所有正在进行的协程Job。
     * 应在ViewHolder回收时调用。
     */
    override fun clear() {
        // Each field job is cancelled and then nulled so a later bind starts fresh. The coroutines
        // launched from the status, icon and RSSI flows stop here.
        onlineJob?.cancel()
        onlineJob = null
        iconJob?.cancel()
        iconJob = null
        wavesUiJob?.cancel()
        wavesUiJob = null
        // The RSSI watchers are cancelled and the list emptied so that a later updateWavesUI does
        // not cancel them again.
        waveJobs.forEach { it.cancel() }
        waveJobs.clear()

    }

    /**
     * 是否需要检查PIN码和设备在线状态在单击事件之前
     */
    open fun shouldCheckBeforeClick(): Boolean = true

    /**
     * 是否需要检查PIN码和设备在线状态在长按事件之前
     */
    open fun shouldCheckBeforeLongClick(): Boolean = true
}
