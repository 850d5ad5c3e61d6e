/*
 * Shows a switch device as a card in the classic layout. bindOthers applies size styles, mirrors
 * the detail button for right-to-left layouts and wires its click. While the device is online,
 * updateOnlineUI runs one background job that combines the work-mode and switch flows and applies
 * each change on the main thread. updateSwitchBgColor turns a switch status into a CardSource and
 * publishes its icon state through statusOverrideFlow. Clicking the card toggles the device in
 * work mode 1 and otherwise opens a detail screen chosen by work mode; clear cancels the job and
 * drops the listener.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID126Protocol
import com.galrenex.common.utils.VersionUtils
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf

class DualR3ClassicCardVH(itemView: View, context: Context, private val mDualR3Delegate: UIID126Protocol) :
    BaseClassicCardVH(itemView, context) {
    /**
     * Collector started by updateOnlineUI while online. It is cancelled on every online update,
     * when going offline and in clear, so this holder runs at most one collector at a time.
     */
    private var job: Job? = null
    private val TAG = "DualR3ClassicCardVH"
    private val tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
    protected val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    var currentCard: CardItem? = null
    /**
     * Starts as null. It is set to false whenever the work mode is not 1, and in work mode 1 it
     * takes the iconStatus of the resolved CardSource.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    override val statusOverrideFlow: StateFlow<Boolean?>
        get() = _statusOverrideFlow
    val ivDetail: MaterialCardView = itemView.findViewById(R.id.ivClassicDetail)
    val detailImageView: ImageView  = ivDetail.findViewById(R.id.detailImageView)
    /**
     * VersionUtils.inchHandler chooses between two style maps, one with 16sp text and a 60x60
     * detail button and one with 20sp and 68x68. A null result becomes an empty map, so bindOthers
     * then applies no styles.
     */
    private val versionStyles = VersionUtils.inchHandler({
        mapOf(
            "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
            "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(60f, 60f))
        )
    }, {
        mapOf(
            "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
            "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(68f, 68f))
        )
    }) ?: emptyMap()


    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        // Stored so the click listener and updateSwitchBgColor read the card bound last, not one
        // captured at an earlier bind of a reused holder.
        currentCard = card
        tvContent.visibility = View.VISIBLE
        versionStyles["tvContent"]?.let { ViewStyleApplier.applyStyles(tvContent, it) }
        versionStyles["ivDetail"]?.let { ViewStyleApplier.applyStyles(ivDetail, it) }
        val isRtl = itemView.resources.configuration.layoutDirection ==
                View.LAYOUT_DIRECTION_RTL
        Log.d(TAG, "bindOthers isRtl=$isRtl")
        // Flips the detail button horizontally in RTL. Setting it back to 1 otherwise matters
        // because holders are reused across layouts.
        this.ivDetail.scaleX = if (isRtl) -1f else 1f
        // Sets visibility from the cached work mode straight away, before any flow emits.
        updateDetailVisibility(mDualR3Delegate.getWorkMode(card.id))
        ivDetail.setOnClickListener {
            // Reads currentCard when the click happens. It launches on Main so the suspending
            // shouldCheckBeforeLongClick gate can run before handleItemClick routes to
            // handleGoDetailScreen.
            currentCard?.let { card ->
                CoroutineScope(Dispatchers.Main).launch {
                    if (shouldCheckBeforeLongClick()) {
                        handleItemClick(card) { item ->
                            handleGoDetailScreen(item) }
                    }
                }
            }
        }
    }

    private fun updateDetailVisibility(workMode: Int?) {
        // Only work mode 1 shows the detail button; null or any other value hides it.
        this.ivDetail.visibility =
            if (workMode == 1) View.VISIBLE else View.GONE
    }
    fun handleGoDetailScreen(card: CardItem) {
        lunchDetailActivity(mContext, card)
    }

    override suspend fun onClickItem(card: CardItem) {
        // A work mode other than 1, including null, opens the detail screen. Mode 1 sends the
        // delegate's toggle params, and a failure is only logged, so this method changes no UI on
        // failure.
        val workMode: Int? = mDualR3Delegate.getWorkMode(card.id)
        if (workMode != 1) {
            handleGoDetailScreen(card)
        } else {
            try {
                DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                    mContext,
                    card.id,
                    mDualR3Delegate.getToggleParams(card.id)
                )
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        // Runs on Main because it changes views directly.
        CoroutineScope(Dispatchers.Main).launch {
            Logger.d(TAG, "${card.name} 在线状态变化: $onlineStatus")
            val workMode: Int? = mDualR3Delegate.getWorkMode(card.id)
            updateDetailVisibility(workMode)
            if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                tvDeviceName.setTextColor(mContext.getColor(R.color.classicOffLineText))
                (itemView as? MaterialCardView)?.background = offlineDrawable

                // In work mode 1 the content shows the offline text. Otherwise the text is cleared
                // and the icon override is forced to false.
                when (workMode) {
                    1 -> {
                        tvContent.text =
                            mContext.getString(R.string.DEVICE_OFFLINE)
                        tvContent.setTextColor(mContext.getColor(R.color.classicOffLineText))
                    }

                    else -> {
                        tvContent.text = ""
                        _statusOverrideFlow.value = false
                    }
                }
                detailImageView.setImageResource(R.drawable.ic_detail_offline)
                // Stops collection so a late online emission cannot repaint the card after it was
                // drawn as offline.
                job?.cancel()
                job = null
            } else {
                tvDeviceName.setTextColor(mContext.getColor(R.color.white))
                (itemView as? MaterialCardView)?.background = onlineDrawable
                detailImageView.setImageResource(R.drawable.ic_detail)
                // Cancels the previous collector before launching a new one, so repeated online
                // updates do not stack collectors.
                job?.cancel()
                job = CoroutineScope(Dispatchers.Default).launch {
                    // A null flow is replaced by flowOf(null), which emits once. combine needs a
                    // value from both sides, so this lets it pair null with the other flow's
                    // latest value instead of never emitting.
                    val workModeFlow = mDualR3Delegate.getWorkModeFlow(onlineStatus, card.id)
                        ?: flowOf(null)
                    val switchFlow = mDualR3Delegate.getSwitchFlow(onlineStatus, card.id)
                        ?: flowOf(null)

                    // Repeated equal pairs are dropped; for example, (1, "on") arriving twice
                    // repaints once.
                    workModeFlow
                        .combine(switchFlow) { workMode, status -> workMode to status }
                        .distinctUntilChanged()
                        .collect { (workMode, status) ->
                            withContext(Dispatchers.Main) {
                                Logger.d(
                                    TAG,
                                    "${card.name} 工作模式: $workMode 开关状态变化: $status"
                                )
                                updateDetailVisibility(workMode)
                                // Only work mode 1 shows switch state. Any other mode resets the
                                // text, name colour, background and icon override to the plain
                                // online look.
                                if (workMode == 1) {
                                    updateSwitchBgColor(status)
                                } else {
                                    tvContent.text = ""
                                    tvDeviceName.setTextColor(mContext.getColor(R.color.white))
                                    (itemView as? MaterialCardView)?.background = onlineDrawable
                                    _statusOverrideFlow.value = false
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Accepts a String, a list of channels or anything else. It launches its own Main coroutine,
     * so when called from a Main block the work is queued after that block.
     */
    private fun updateSwitchBgColor(status: Any?) {
        CoroutineScope(Dispatchers.Main).launch {
            val uiId = currentCard?.uiId
            val id = currentCard?.id
            val source = when (status) {
                is String -> {
                    // Only the exact string "on" counts as on; any other string gives the all-off
                    // look.
                    if (status == "on") {
                        CardSource(true, activeDrawable, R.color.titleText, R.string.ALL_ON)
                    } else {
                        CardSource(false, onlineDrawable, R.color.descriptionText, R.string.ALL_OFF)
                    }
                }

                is List<*> -> {
                    // Elements that are not SwitchChannel are ignored. A channel whose switch is
                    // neither "on" nor "off" falls in neither list.
                    val channels = status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                    val onChannels = channels.filter { it.switch == "on" }
                    val offChannels = channels.filter { it.switch == "off" }
                    Logger.d(
                        TAG, "resolveSwitchCardSource onChannels=$onChannels " +
                                "offChannels=$offChannels"
                    )
                    // No off channels means all on, checked first, so an empty list also resolves
                    // to ALL_ON with the active background.
                    when {
                        offChannels.isEmpty() -> CardSource(
                            true,
                            activeDrawable,
                            R.color.titleText,
                            R.string.ALL_ON
                        )

                        onChannels.isEmpty() -> CardSource(
                            false,
                            onlineDrawable,
                            R.color.descriptionText,
                            R.string.ALL_OFF
                        )

                        else -> {
                            Logger.d(TAG, "resolveSwitchCardSource onChannels=$onChannels")
                            // Each outlet is shown as outlet + 1 and sorted. For example, outlet 0
                            // on and outlet 1 off give "1 On\n2 Off".
                            val onText = onChannels.sortedBy { it.outlet }
                                .joinToString("/") { (it.outlet + 1).toString() }
                            Logger.d(TAG, "resolveSwitchCardSource onText=$onText")
                            val offText = offChannels.sortedBy { it.outlet }
                                .joinToString("/") { (it.outlet + 1).toString() }
                            Logger.d(TAG, "resolveSwitchCardSource offText=$offText")
                            val text = "$onText On" + "\n" + "$offText Off"
                            Logger.d(TAG, "resolveSwitchCardSource text=$text")
                            // In a mixed state the icon is off and the background is the online
                            // one; the custom text replaces the ALL_ON resource when displayed.
                            CardSource(
                                false,
                                onlineDrawable,
                                R.color.descriptionText,
                                R.string.ALL_ON,
                                text
                            )
                        }
                    }
                }

                else -> {
                    CardSource(false, onlineDrawable, R.color.descriptionText, R.string.ALL_OFF)
                }
            }
            // Multi-line only when custom text exists, because the mixed-state text spans two
            // lines.
            if (source.switchStatusText.isNullOrEmpty()) {
                tvContent.isSingleLine = true
            } else {
                tvContent.isSingleLine = false
            }
            currentCard?.let { card ->
               val workMode =  mDualR3Delegate.getWorkMode(card.id)
                if (workMode == 1) {
                    _statusOverrideFlow.value = source.iconStatus
                } else {
                    _statusOverrideFlow.value = false
                }
            }
            // Custom text wins when it is non-empty; null or empty falls back to the string
            // resource.
            tvContent.text =
                source.switchStatusText?.takeIf { it.isNotEmpty() }
                    ?: mContext.getString(source.switchStatus)
            tvContent.setTextColor(mContext.getColor(source.contentColor))
            (itemView as? MaterialCardView)?.background = source.background
        }
    }

    /**
     * Display choice for one switch status: icon on/off, card background, content colour resource,
     * status string resource and optional literal text.
     */
    data class CardSource(
        val iconStatus: Boolean,
        val background: Drawable?,
        val contentColor: Int,
        val switchStatus: Int,
        val switchStatusText: String? = null
    )

    private fun lunchDetailActivity(context: Context, card: CardItem) {
        /**
         * The detail class comes from DualR3SimpleCardVH.workModeMap keyed by the current work
         * mode. A missing key, including a null mode, falls back to the entry for key 2.
         */
        val workMode: Int? = mDualR3Delegate.getWorkMode(card.id)
        val className: String? = DualR3SimpleCardVH.workModeMap[workMode]
        DeviceCardUtils.lunchDetailActivity(context, card,
            className ?: DualR3SimpleCardVH.workModeMap[2])
    }

    override fun clear() {
        // Drops the click listener and stops collection before the base clear, so a recycled
        // holder keeps no click handler or collector from this bind.
        ivDetail.setOnClickListener(null)
        job?.cancel()
        job = null
        super.clear()
    }
}
