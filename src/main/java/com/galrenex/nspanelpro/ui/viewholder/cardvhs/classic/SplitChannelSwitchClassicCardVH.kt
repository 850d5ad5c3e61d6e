/*
 * Binds one channel of a multi-channel switch to a classic-theme card: channel name, device icon,
 * connection-type (wave) icons, a detail button and channel toggling on click. bindDeviceIcon
 * starts the whole chain for device and group cards: it sets waves, starts the icon job and calls
 * bindDeviceStatus. bindDeviceStatus picks the switch delegate and starts collecting the combined
 * online status, which redraws the wave icons on the main thread. Each rebind cancels the previous
 * icon, name and online jobs before starting new ones, and clear() cancels them when the holder is
 * released.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID126Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.extensions.ViewExtensions.dpToPx
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.DualR3SimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor's delegate is the fallback protocol; mSwitchDelegate is reset to it on every
 * status bind.
 */
open class SplitChannelSwitchClassicCardVH(itemView: View, context: Context, private val delegate: MultiSwitchFunction, val isSingleSwitch: Boolean = false) :
    BaseClassicCardVH(itemView, context) {

    companion object {
        const val TAG = "SplitChannelSwitchClassicCardVH"
    }

    /**
     * Read by onClickItem and handleGoDetailScreen, so it reflects the protocol chosen at the
     * latest bindDeviceStatus.
     */
    internal var mSwitchDelegate: MultiSwitchFunction = delegate
    internal val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    val ivDetail: MaterialCardView = itemView.findViewById(R.id.ivClassicDetail)
    val detailImageView: ImageView = ivDetail.findViewById(R.id.detailImageView)

    /**
     * VersionUtils.inchHandler chooses one of two style maps: 16 text and a 60x60 detail button,
     * or 20 text and 68x68. A null result becomes an empty map, so bindOthers and bindDeviceIcon
     * then apply no style.
     */
    private val versionStyles = VersionUtils.inchHandler(
        {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(60f, 60f)),
            )
        },
        {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(68f, 68f)),
            )
        }
    ) ?: emptyMap()
    /**
     * Cancelled and nulled in clear() together with the other jobs.
     */
    internal var job: Job? = null
    private var onlineJob: Job? = null
    private var iconJob: Job? = null
    private var deviceNameJob: Job? = null

    internal val tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
    /**
     * Set in bindDeviceIcon and read when the detail button is clicked, so a click uses the card
     * bound most recently rather than the one captured when the listener was created.
     */
    private var currentCard: CardItem? = null

    // 获取当前的card
    fun getCurrentCard(): CardItem? = currentCard
    
    // 设置当前的card
    fun setCurrentCard(card: CardItem?) {
        currentCard = card
    }

    /**
     * Starts at null and is handed to bindIconAuto as its statusFlow.
     */
    internal val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    override val statusOverrideFlow: StateFlow<Boolean?> = _statusOverrideFlow

    override fun bindOthers(item: CardItem) {
        super.bindOthers(item)

        tvContent.visibility = View.VISIBLE
        // 应用版本特定的样式
        versionStyles["tvContent"]?.let {
            ViewStyleApplier.applyStyles(tvContent, it)
        }
    }

    override fun bindDeviceIcon(item: CardItem) {
        // Other card types return here, so waves, the icon job, the online status and the detail
        // button all keep their earlier state.
        if (item.type != "device" && item.type != "group") { // 群组也有WaveView更新
            return
        }

        waves = UIIDConfig.getWaves(item.uiId)
        // Cancelling first stops an earlier binding's job from still writing into this recycled
        // ImageView.
        iconJob?.cancel()

        this.iconJob = DeviceCardUtils.bindIconAuto(
            imageView = ivDeviceType,
            scope = CoroutineScope(Dispatchers.Default),
            context = mContext,
            uiId = item.uiId,
            deviceId = item.id,
            isClassicTheme = true,
            statusFlow = statusOverrideFlow
        )

        // Because status binding runs only from here, delegate selection and online tracking
        // happen only for device and group cards.
        bindDeviceStatus(item)

        // 设置当前card
        currentCard = item
        
        // 设备 id 与 StaticDataManager 的设备 id 相同时隐藏ivDetail
        if (item.id == StaticDataManager.getDeviceID()) {
            ivDetail.visibility = View.GONE
            ivDetail.setOnClickListener(null)
            return
        }
        // 应用版本特定的样式
        versionStyles["ivDetail"]?.let {
            ViewStyleApplier.applyStyles(ivDetail, it)
        }
        ivDetail.visibility = View.VISIBLE

        // 检测系统布局方向 RTL还是LTR
        val isRtl = itemView.resources.configuration.layoutDirection == android.util.LayoutDirection.RTL
        // Mirrors the button horizontally in right-to-left layouts, so its icon points the other
        // way.
        ivDetail.scaleX = if (isRtl) -1f else 1f

        ivDetail.setOnClickListener {
            // 使用当前card
            val detailCard = getCurrentCard() ?: return@setOnClickListener
            // Navigation is launched on the main dispatcher, since the click handler itself does
            // no suspending work.
            CoroutineScope(Dispatchers.Main).launch {
                handleGoDetailScreen(detailCard)
            }
        }
    }

    /**
     * 跳转详情页，clickCardSpecialHandleUiId 为 true 时按 UIID126Protocol 的工作模式选择详情页
     */
    fun handleGoDetailScreen(item: CardItem) {
        // A null parentUiId is treated as 2, both for this check and in the copied card passed to
        // the detail screen.
        if (UIIDConfig.clickCardSpecialHandleUiId(item.parentUiId ?: 2)) {
            val _126Protocol = mSwitchDelegate as? UIID126Protocol
            val workMode = _126Protocol?.getWorkMode(item.id)
            // When the delegate is not a UIID126Protocol the work mode is null; a null mode, or
            // one missing from the map, falls back to the entry for key 2.
            var activityClass = DualR3SimpleCardVH.workModeMap[workMode]
            if (activityClass == null) {
                activityClass = DualR3SimpleCardVH.workModeMap[2]
            }
            DeviceCardUtils.lunchDetailActivity(
                context = mContext,
                card = item.copy(parentUiId = item.parentUiId ?: 2),
                targetClass = activityClass
            )
        } else {
            DeviceCardUtils.lunchDetailActivity(
                context = mContext,
                card = item.copy(parentUiId = item.parentUiId ?: 2)
            )
        }
    }

    /**
     * 重写 bindName 方法以绑定装置名称
     */
    override fun bindName(item: CardItem) {
        // The base binding runs for every card type; only device and group cards go on to the
        // per-channel name lookup.
        super.bindName(item)

        if (item.type != "device" && item.type != "group") {
            return
        }

        // Cancelling the old lookup keeps a slower earlier query from overwriting this card's
        // name.
        deviceNameJob?.cancel()
        deviceNameJob = null

        deviceNameJob = CoroutineScope(Dispatchers.Default).launch {
            val entity = DeviceRepository.getInstance(mContext).getDeviceById(item.id)
            val deviceState = entity?.tags
            var channelName = item.name
            // Channel names are keyed by a zero-based string index: channel 1 looks up "0",
            // channel 3 looks up "2".
            val index = (item.channel.toInt() - 1).toString()
            var names: Any? = null

            if (deviceState != null) {
                // If the entity, its tags or this key is missing, or the value is not a map, the
                // card keeps item.name.
                names = deviceState["ck_channel_name"]
            }

            if (names is Map<*, *>) {
                // Any non-null value is shown through toString(); a missing entry keeps item.name.
                val name = (names as? Map<String, Any>)?.get(index)

                if (name != null) {
                    channelName = name.toString()
                }
            }
            // 更新tvDeviceName文本
            withContext(Dispatchers.Main) {
                tvDeviceName.text = channelName
            }
        }
    }

    private fun bindDeviceStatus(item: CardItem) {
        try {
            // The delegate is replaced only when parentUiId yields a MultiSwitchFunction.
            // Otherwise, and when creation throws, the delegate passed in is used.
            mSwitchDelegate = delegate
            val uiid = item.parentUiId
            if (uiid != null) {
                val proto = UIIDCommonConfig.createProtocol(uiid)
                if (proto is MultiSwitchFunction) {
                    // 用 parentUiId 的协议替换当前 delegate
                    mSwitchDelegate = proto
                    Logger.d(
                        TAG,
                        "使用 parentUiId 的协议 (uiid=$uiid) 作为 mSwitchDelegate"
                    )
                } else {
                    Logger.w(
                        TAG,
                        "parentUiId 创建的协议不是 SwitchFunction，保持原 delegate"
                    )
                }
            } else {
                Logger.d(
                    TAG,
                    "card 没有 parentUiId，使用传入的 delegate 或占位协议"
                )
            }
        } catch (e: Throwable) {
            Logger.w(TAG, "尝试用 parentUiId 创建协议失败: ${e.message}")
        }

        Log.i(TAG, "start")

        // combine emits only after both the cloud and the LAN flows have emitted once, then again
        // whenever either changes; resolveOnlineStatus merges the pair into one status.
        val onlineStatusFlow = DeviceStatusManager.observeOnlineStatus(item.id).combine(
            DeviceStatusManager.observeLanOnlineStatus(item.id)
        ) { onlineStatus, lanOnlineStatus ->
            resolveOnlineStatus(onlineStatus, lanOnlineStatus)
        }

        // The merged flow is also stored in the base class field mOnlineStatusFlow.
        mOnlineStatusFlow = onlineStatusFlow

        onlineJob?.cancel()

        // Collection runs on Default; updateOnlineUI moves the UI work to the main thread.
        onlineJob = CoroutineScope(Dispatchers.Default).launch {
            onlineStatusFlow.collect { status ->
                updateOnlineUI(status, item)
            }
        }
    }

    internal fun updateWavesUI(status: DeviceStatusManager.OnlineStatus, item: CardItem) {
        // 取消之前的 wave icon 相关的 job
        waveJobs.forEach { it.cancel() }
        waveJobs.clear()

        // 启动新的 job 来更新 waves 内容
        CoroutineScope(Dispatchers.Main).launch {
            // With null waves the list is empty, so setWaveIcons only clears the layout.
            val icons = waves.orEmpty().map { getWaveIconRes(it, status) }
            setWaveIcons(icons)
        }
    }

    /**
     * Only the online/offline split matters: any status other than Offline gets the online icon.
     * lan, ble, bleRemote and hue always return the same icon.
     */
    internal fun getWaveIconRes(wave: UIIDConfig.Wave, onlineStatus: DeviceStatusManager.OnlineStatus): Int {
        val offline = onlineStatus == DeviceStatusManager.OnlineStatus.Offline
        return when (wave) {
            UIIDConfig.Wave.lan -> R.drawable.mdns
            UIIDConfig.Wave.ws -> if (offline) R.drawable.common_wifi_0 else R.drawable.common_wifi_5
            UIIDConfig.Wave.ble -> R.drawable.ble_icon
            UIIDConfig.Wave.bleRemote -> R.drawable.ble_remote
            UIIDConfig.Wave.zigbee -> if (offline) R.drawable.zigbee_offline else R.drawable.zigbee_online
            UIIDConfig.Wave.ha -> if (offline) R.drawable.ha_offline else R.drawable.ha_online
            UIIDConfig.Wave.matter -> if (offline) R.drawable.matter_offline else R.drawable.matter
            UIIDConfig.Wave.hue -> R.drawable.mdns
            UIIDConfig.Wave.gsm -> if (offline) R.drawable.gsm_offline else R.drawable.gsm5
            UIIDConfig.Wave.virtual -> if (offline) R.drawable.virtual_offline else R.drawable.virtual
        }
    }

    internal fun setWaveIcons(waveIcons: List<Int>) {
        // 确保在主线程执行
        CoroutineScope(Dispatchers.Main).launch {
            // Removing all views first makes each update replace the icon row instead of adding to
            // it.
            deviceWaveLayout.removeAllViews()
            waveIcons.forEach { resId ->
                val iv = ImageView(itemView.context).apply {
                    setImageResource(resId)
                    // Each icon is a 26dp square with an 8dp start margin.
                    layoutParams = LinearLayout.LayoutParams(26.dpToPx(), 26.dpToPx()).apply {
                        marginStart = 8.dpToPx()
                    }
                }
                deviceWaveLayout.addView(iv)
            }
        }
    }

    override suspend fun onClickItem(item: CardItem) {
        try {
            // The delegate takes a zero-based channel index, so channel 2 sends index 1.
            val params = mSwitchDelegate?.getChannelToggleParams(item.id, item.channel.toInt() - 1)
            Log.d(TAG, "onClickItem params : $params card : $item ")
            // Null params send nothing; any exception from building params or sending is logged
            // and not rethrown.
            if (params == null) {
                Log.w(TAG, "mSwitchDelegate 或 params 为 null，无法发送开关请求")
                return
            }
            // 发送控制命令 - 处理详细错误
            DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, item.id, params)
        } catch(e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    /**
     * 更新UI显示
     */
    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, item: CardItem) {
        // Wave drawing passes through nested main-thread launches: here, in updateWavesUI and in
        // setWaveIcons.
        CoroutineScope(Dispatchers.Main).launch {
            updateWavesUI(onlineStatus, item)
        }
    }

    internal fun updateSwitchBgColor(onlineStatus: Any, channelNum: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            // The card is selected only when onlineStatus equals the string "on"; any other value,
            // including non-strings, deselects it.
            itemView.isSelected = onlineStatus == "on"
        }
    }

    /**
     * waveJobs are not cancelled here.
     */
    override fun clear() {
        // 1. 清理ivDetail的点击监听器
        ivDetail.setOnClickListener(null)
        
        // 2. 取消异步任务(协程)
        job?.cancel()
        job = null
        
        deviceNameJob?.cancel()
        deviceNameJob = null
        
        onlineJob?.cancel()
        onlineJob = null
        
        iconJob?.cancel()
        iconJob = null
        
        // 3. 调用父类方法清理资源
        super.clear()
    }
}
