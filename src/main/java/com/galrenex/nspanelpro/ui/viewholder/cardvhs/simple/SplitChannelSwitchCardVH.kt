/*
 * Shows one channel of a multi-channel switch as its own card, with its own name, on/off text,
 * colours and an optional detail button. Binding resolves the channel name from the device's
 * stored tags off the main thread, while the icon binding chooses the switch protocol and combines
 * the cloud and LAN online flows into one status. Each online status change restarts the
 * collection of the protocol's switch flow. Each switch update is reduced to this channel's on/off
 * value, which sets the text and colours and is pushed into statusOverrideFlow for the icon.
 * Long-running work lives in four Job fields that are cancelled on rebind and in clear, so a
 * recycled holder does not receive updates for an earlier card.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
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
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The delegate argument seeds both mSwitchDelegate and the public delegate. Each status bind
 * resets mSwitchDelegate from delegate, so a protocol chosen for one card does not carry over to
 * the next card bound into the same holder.
 */
open class SplitChannelSwitchCardVH(
    itemView: View, context: Context,
    delegate: MultiSwitchFunction?,
    val isSingleSwitch: Boolean = true
) : BaseSimpleCardVH(itemView, context) {


    companion object {
        const val TAG = "SplitChannelSwitchCardVH"
    }


    protected var mSwitchDelegate: MultiSwitchFunction? = delegate
    var delegate: MultiSwitchFunction? = delegate
    /**
     * Holds the latest on/off state of this channel and stays null until the first switch update
     * arrives. It is handed to the icon binding so the icon can follow the channel state.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    /**
     * VersionUtils.inchHandler picks one of two presets: 16 text size with a 66x66 detail button,
     * or 20 with 72x72. If it returns null the map is empty and neither view gets a style.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler({
        mapOf(
            "tvContent" to listOf<VersionViewStyle>(VersionViewStyle.TextStyle(16f)),
            "ivDetail" to listOf<VersionViewStyle>(VersionViewStyle.LayoutSizeStyle(66f, 66f))
        )
    }, {
        mapOf(
            "tvContent" to listOf<VersionViewStyle>(VersionViewStyle.TextStyle(20f)),
            "ivDetail" to listOf<VersionViewStyle>(VersionViewStyle.LayoutSizeStyle(72f, 72f))
        )
    }) ?: emptyMap()
    protected val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    protected val ivDetail: MaterialCardView = itemView.findViewById(R.id.ivDetail)
    protected val detailImageView: ImageView = ivDetail.findViewById(R.id.detailImageView)

    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        Logger.d(TAG, "init card 数据为$card")
        // Cancelling the earlier lookup stops a slow query for a previous card from writing its
        // name into this recycled holder.
        nameJob?.cancel()
        nameJob = CoroutineScope(Dispatchers.Default).launch {
            val manager = DeviceRepository.getInstance(mContext)
            val deviceEntity = manager.getDeviceById(card.id)
            val tags = deviceEntity?.tags
            // Channel names in the tags are keyed by zero-based channel index
            val channelNum = (card.channel.toInt() - 1).toString()
            val channelNameMap = tags?.get("ck_channel_name")
            var currentChannelName = card.name
            // If the tags hold no map, or the map has no entry for the key, the card's own name is
            // kept.
            if (channelNameMap is Map<*, *>) {
                (channelNameMap[channelNum]?.toString()
                    ?: card.name).let { currentChannelName = it }
            }
            Logger.d(TAG, "init tags 数据为$tags  key:$channelNum  channelNameMap[key]: $channelNameMap[key]")
            withContext(Dispatchers.Main) {
                tvContent.visibility = View.VISIBLE
                tvContent.setTextColor(mContext.getColor(R.color.titleText))
                versionStyles["tvContent"]?.let {
                    ViewStyleApplier.applyStyles(tvContent, it)
                }
                tvName.text = currentChannelName
            }

        }
        // currentCard is set right away, before the name coroutine finishes, so the detail click
        // check below sees the new card.
        currentCard = card
        val deviceId = StaticDataManager.getDeviceID()
        // The detail button is shown only when the card id differs from
        // StaticDataManager.getDeviceID(). Otherwise it is hidden and its listener is removed, so
        // a recycled holder cannot open an earlier card's details.
        if (card.id != deviceId) {
            ivDetail.visibility = View.VISIBLE
            versionStyles["ivDetail"]?.let {
                ViewStyleApplier.applyStyles(ivDetail, it)
            }
            // Mirror the detail arrow for right-to-left layouts
            val config = this.itemView.resources.configuration
            val isRtl = config.layoutDirection == View.LAYOUT_DIRECTION_RTL
            if (isRtl) {
                ivDetail.scaleX = -1f
            } else {
                ivDetail.scaleX = 1f
            }
            // The listener uses the card captured at this bind. The detail screen opens only if
            // shouldCheckBeforeLongClick passes and handleItemClick then calls back.
            ivDetail.setOnClickListener {
                if (currentCard == null) return@setOnClickListener
                CoroutineScope(Dispatchers.Main).launch {
                    if (shouldCheckBeforeLongClick()) {
                        handleItemClick(card) {
                            handleGoDetailScreen(it)
                        }


                    }
                }

            }
        } else {
            ivDetail.visibility = View.GONE
            ivDetail.setOnClickListener(null)
        }

    }

    var currentCard: CardItem? = null
    /**
     * Read-only view of _statusOverrideFlow.
     */
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow

    /**
     * Only "device" and "group" cards get an icon job and status binding. Other types keep no
     * online or switch collection in this holder.
     */
    override fun bindDeviceIcon(item: CardItem) {
        if (item.type == "device" || item.type == "group") {
            iconJob?.cancel()
            iconJob = DeviceCardUtils.bindIconAuto(
                this.ivType,
                CoroutineScope(Dispatchers.Default),
                mContext,
                1,
                item.id, false, null, statusOverrideFlow
            )
            bindDeviceStatus(item)

        }
    }

    private var iconJob: Job? = null
    private var job: Job? = null
    private var nameJob: Job? = null
    private var onlineJob: Job? = null
    /**
     * The one-based card channel is converted to a zero-based index for the protocol. If there is
     * no delegate or it returns null params, no request is sent. Any exception is logged and
     * swallowed, so a failed toggle does not reach the caller.
     */
    override suspend fun onClickItem(card: CardItem) {

        try {
            val params = mSwitchDelegate?.getChannelToggleParams(
                card.id,
                card.channel.toInt() - 1
            )
            Log.d(TAG, "onClickItem params : $params card : $card ")
            if (params == null) {
                Log.w(TAG, "mSwitchDelegate 或 params 为 null，无法发送开关请求")
                return
            }
            DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, card.id, params)
        } catch (e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    private fun bindDeviceStatus(card: CardItem) {
        try {
            mSwitchDelegate = delegate
            val parentUiIdToUse = card.parentUiId
            if (parentUiIdToUse != null) {
                // A parentUiId protocol replaces the delegate only if it implements
                // MultiSwitchFunction. Otherwise, on a missing parentUiId or on any throwable, the
                // constructor delegate stays in use.
                val protocol = UIIDCommonConfig.createProtocol(parentUiIdToUse)
                if (protocol is MultiSwitchFunction) {
                    mSwitchDelegate = protocol
                    Logger.d(
                        "SplitChannelSwitchCardVH",
                        "使用 parentUiId 的协议 (uiid=${parentUiIdToUse}) 作为 mSwitchDelegate"
                    )
                } else {
                    Logger.w(
                        "SplitChannelSwitchCardVH",
                        "parentUiId 创建的协议不是 SwitchFunction，保持原 delegate"
                    )
                }
            } else {
                Logger.d(
                    "SplitChannelSwitchCardVH",
                    "card 没有 parentUiId，使用传入的 delegate 或占位协议"
                )
            }
        } catch (e: Throwable) {
            Logger.w("SplitChannelSwitchCardVH", "尝试用 parentUiId 创建协议失败: ${e.message}")
        }
        Log.i("BaseSimpleCardVH", "start")


        val onlineFlow = DeviceStatusManager.observeOnlineStatus(card.id)
        val lanFlow = DeviceStatusManager.observeLanOnlineStatus(card.id)

        // LAN takes precedence: lanOnline true yields LanOnline even when online is false. Only
        // both false yields Offline.
        val combinedFlow = combine(onlineFlow, lanFlow) { online, lanOnline ->
            Log.i("BaseSimpleCardVH", "online:$online, lanOnline: $lanOnline")
            when {
                lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                online -> DeviceStatusManager.OnlineStatus.Online
                else -> DeviceStatusManager.OnlineStatus.Offline
            }
        }
        mOnlineStatusFlow = combinedFlow
        onlineJob?.cancel()
        onlineJob = CoroutineScope(Dispatchers.Default).launch {
            Logger.d("BaseSimpleCardVH", "准备监听在线离线状态 ${card.id}_${card.uiId}")
            // distinctUntilChanged keeps repeats of the same status from restarting the switch
            // collection. collectLatest drops a pending UI update when a newer status arrives.
            combinedFlow.distinctUntilChanged()
                .collectLatest {
                    updateOnlineUI(it, card)
                }
        }

    }

    fun handleGoDetailScreen(card: CardItem) {
        // A null parentUiId is treated as 2, both for the special-handling check and in the copy
        // passed to the detail screen.
        if (UIIDConfig.clickCardSpecialHandleUiId(card.parentUiId ?: 2)) {
            val workMode =
                (mSwitchDelegate as? UIID126Protocol)?.getWorkMode(card.id)

            // If the delegate is not a UIID126Protocol, workMode is null. The lookup then falls
            // back to the entry for key 2, as it also does for any mode missing from the map.
            val deviceMode = DualR3SimpleCardVH.workModeMap[workMode]
                ?: DualR3SimpleCardVH.workModeMap[2]

            DeviceCardUtils.lunchDetailActivity(
                mContext,
                card.copy(parentUiId = card.parentUiId ?: 2),
                deviceMode
            )
        } else {
            DeviceCardUtils.lunchDetailActivity(
                mContext,
                card.copy(parentUiId = card.parentUiId ?: 2)
            )
        }

    }


    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        // UI changes run on the main thread, because collection calls this from
        // Dispatchers.Default.
        CoroutineScope(Dispatchers.Main).launch {
            Logger.d(TAG, "${card.name} 在线状态变化: $onlineStatus")
            if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline) {
                tvName.setTextColor(mContext.getColor(R.color.white))
                tvContent.setTextColor(mContext.getColor(R.color.white))
                (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.online))
                detailImageView.setImageResource(R.drawable.ic_detail)


                // getSwitchFlow takes the current online status, so the previous collection is
                // cancelled and a new one is started for every non-offline status change.
                job?.cancel()
                job = CoroutineScope(Dispatchers.Default).launch {
                    mSwitchDelegate?.getSwitchFlow(onlineStatus, card.id)?.collectLatest {
                        Logger.d(TAG, "${card.name} 开关状态变化: $it")
                        updateSwitchStatus(it, card.channel.toInt() - 1, onlineStatus)
                    }
                }

            } else {
                tvName.setTextColor(mContext.getColor(R.color.offLineText))
                (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.offline))
                // Going offline shows the offline text and stops the switch collection, so a late
                // switch update cannot turn the card back to on/off.
                tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                tvContent.setTextColor(mContext.getColor(R.color.offLineText))
                detailImageView.setImageResource(R.drawable.ic_detail_offline)

                job?.cancel()
                job = null
            }
        }
    }

    /**
     * Offline status is checked before any UI work. A stale update arriving after the device went
     * offline therefore leaves the offline card unchanged.
     */
    private fun updateSwitchStatus(
        status: Any?,
        targetChannel: Int,
        onlineStatus: DeviceStatusManager.OnlineStatus,
    ) {
        if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            Log.d("SplitChannelSwitchCardVH", "device offline, ignore switch status update")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            Log.d("SplitChannelSwitchCardVH", "updateSwitchStatus 11 channel=$targetChannel status=$status")

            // A list is searched for the SwitchChannel whose outlet equals the zero-based
            // targetChannel. For example, entries outlet 0 "on" and outlet 1 "off" with
            // targetChannel 1 give "off". A missing channel, null or any other type counts as
            // "off", and a string is used as is.
            val rawValue = when (status) {
                is List<*> -> {
                    status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                        .firstOrNull { it.outlet == targetChannel }
                        ?.switch
                        ?: "off"
                }

                is String -> status
                else -> "off"
            }

            val onOff = when (rawValue) {
                "on" -> R.string.SWITCH_ON
                else -> R.string.SWITCH_OFF
            }

            tvContent.text = mContext.getString(onOff)
            // Only the exact string "on" counts as on. Any other value, such as "ON" or "open",
            // shows as off with description colour.
            if (rawValue == "on") {
                tvContent.text = mContext.getString(R.string.SWITCH_ON)
                tvContent.setTextColor(mContext.getColor(R.color.titleText))
                // Pushing the value updates the icon through statusOverrideFlow.
                _statusOverrideFlow.value = true
            } else {
                tvContent.text = mContext.getString(R.string.SWITCH_OFF)
                tvContent.setTextColor(mContext.getColor(R.color.descriptionText))
                _statusOverrideFlow.value = false
            }

            // The switch colours replace the online background set in updateOnlineUI once the
            // first switch value arrives.
            val bgColorRes = if (rawValue == "on") R.color.switchOn else R.color.switchOff
            (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(bgColorRes))
            Log.d("SplitChannelSwitchCardVH", "updateSwitchStatus 22 channel=$targetChannel value=$rawValue")
        }
    }

    /**
     * Clearing removes the detail click listener and stops the switch, name, online and icon
     * jobs before the base cleanup runs.
     */
    override fun clear() {
        ivDetail.setOnClickListener(null)
        job?.cancel()
        job = null
        nameJob?.cancel()
        nameJob = null
        onlineJob?.cancel()
        onlineJob = null
        iconJob?.cancel()
        iconJob = null
        super.clear()

    }
}
