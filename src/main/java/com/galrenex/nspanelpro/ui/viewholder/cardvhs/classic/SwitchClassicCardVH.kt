/*
 * Drives one classic switch card on a panel screen: binding shows the device name, sizes the
 * content text and detail button for the screen, and wires the detail button to open a detail
 * screen. A tap on the card asks the switch delegate for toggle parameters and sends a status
 * change. When the device is online, a coroutine collects the delegate's switch-state flow. Each
 * value passes through resolveSwitchCardSource into a CardSource that sets the background, text
 * and text colour, and its icon flag is published on statusOverrideFlow. Going offline or calling
 * clear cancels that collector, so at most one runs per holder.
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
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The delegate supplies toggle parameters, switch counts and the switch-state flow. isSingleSwitch
 * picks the SWITCH_ON/SWITCH_OFF wording over ALL_ON/ALL_OFF and changes how a mixed multi-channel
 * state is painted.
 */
open class SwitchClassicCardVH(
    itemView: View,
    context: Context,
    delegate: SwitchFunction,
    val isSingleSwitch: Boolean = false,
) : BaseClassicCardVH(itemView, context) {

    companion object {
        const val TAG = "SwitchClassicCardVH"
    }

    /**
     * VersionUtils.inchHandler chooses one of the two style maps; the second uses larger sizes
     * (20f text, 68x68 button against 16f and 60x60). A null result becomes an empty map, so
     * bindOthers then applies no styles.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(60f, 60f))
            )
        },
        {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(68f, 68f))
            )
        }
    ) ?: emptyMap()

    protected val mSwitchDelegate: SwitchFunction = delegate

    protected val tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
    protected val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    /**
     * The card that holds the detail button; bindOthers mirrors and hides it, and its inner
     * detailImageView swaps between the online and offline detail icons.
     */
    val ivDetail: MaterialCardView = itemView.findViewById(R.id.ivClassicDetail)
    val detailImageView: ImageView = ivDetail.findViewById(R.id.detailImageView)
    /**
     * Stays null until the first switch status has been resolved; after that it holds the
     * CardSource.iconStatus of the latest value.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    override val statusOverrideFlow: StateFlow<Boolean?>
        get() = _statusOverrideFlow
    /**
     * The running switch-flow collector; it is cancelled before it is replaced, on going offline
     * and in clear.
     */
    protected var job: Job? = null
    /**
     * Set on every bind so the detail click listener and updateSwitchBgColor read the card that is
     * bound now, not one captured by an older closure.
     */
    var currentCard: CardItem? = null

    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        currentCard = card
        tvContent.visibility = View.VISIBLE
        versionStyles["tvContent"]?.let { ViewStyleApplier.applyStyles(tvContent, it) }
        // The card whose id matches this panel's own device id gets no detail button, and its
        // listener is removed so a recycled holder keeps no stale handler.
        if (card.id != StaticDataManager.getDeviceID()) {
            versionStyles["ivDetail"]?.let { ViewStyleApplier.applyStyles(ivDetail, it) }
            val isRtl = itemView.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
            Log.d(TAG, "bindOthers isRtl=$isRtl")
            // A scaleX of -1 mirrors the detail button horizontally under a right-to-left layout;
            // 1 restores it when the holder is rebound in left-to-right.
            ivDetail.scaleX = if (isRtl) -1f else 1f
            ivDetail.visibility = View.VISIBLE
            ivDetail.setOnClickListener {
                // Reads currentCard when the click happens; with no card bound the click does
                // nothing. The Main-scope coroutine lets the suspend detail handler run and touch
                // views.
                currentCard?.let { safeCard ->
                    CoroutineScope(Dispatchers.Main).launch {
                        if (shouldCheckBeforeLongClick()) {
                            handleItemClick(safeCard) { item -> handleGoDetailScreen(item) }
                        }
                    }
                }
            }
        } else {
            ivDetail.visibility = View.GONE
            ivDetail.setOnClickListener(null)
        }
    }

    /**
     * Open so subclasses can replace the detail navigation; the default hands the card and context
     * to DeviceCardUtils.
     */
    open suspend fun handleGoDetailScreen(card: CardItem) {
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }

    /**
     * The delegate builds the toggle payload from the card id alone. Any exception from building
     * or sending it is only logged, so nothing on the card changes here; the new state arrives
     * later through the switch flow.
     */
    override suspend fun onClickItem(card: CardItem) {
        try {
            DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                mContext,
                card.id,
                mSwitchDelegate.getToggleParams(card.id)
            )
        } catch (e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    /**
     * True only when the delegate is a MultiSwitchFunction and reports exactly one switch for this
     * id. A plain SwitchFunction, or a count of 0 or 2 or more, gives false.
     */
    private fun needAnswerClickEvent(thingId: String): Boolean {
        Log.i(TAG, "needAnswerClickEvent()")
        if (mSwitchDelegate is MultiSwitchFunction) {
            val size = mSwitchDelegate.getSwitchCount(thingId)
            Log.i(TAG, "needAnswerClickEvent() size: $size")
            if (size == 1) {
                return true
            }
        }
        return false
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        CoroutineScope(Dispatchers.Main).launch {
            Logger.d(TAG, "${card.name} 在线状态变化: $onlineStatus")
            when (onlineStatus) {
                // Offline shows the DEVICE_OFFLINE text and offline colours, then cancels the
                // collector so a late switch value cannot overwrite the offline text.
                DeviceStatusManager.OnlineStatus.Offline -> {
                    tvDeviceName.setTextColor(
                        mContext.getColor(R.color.classicOffLineText)
                    )
                    (itemView as? MaterialCardView)?.background = offlineDrawable
                    tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                    tvContent.setTextColor(
                        mContext.getColor(R.color.classicOffLineText)
                    )
                    detailImageView.setImageResource(R.drawable.ic_detail_offline)
                    job?.cancel()
                    job = null
                }

                else -> {
                    tvDeviceName.setTextColor(
                        mContext.getColor(R.color.white)
                    )
                    (itemView as? MaterialCardView)?.background = onlineDrawable
                    detailImageView.setImageResource(R.drawable.ic_detail)
                    // Any earlier collector is cancelled first, so repeated online updates leave
                    // only one collector per card.
                    job?.cancel()
                    job = CoroutineScope(Dispatchers.Default).launch {
                        // A null flow from the delegate skips collection entirely, and the card
                        // keeps its online colours with whatever text it had. distinctUntilChanged
                        // drops repeated equal states. collectLatest drops the handling of an
                        // older value when a newer one arrives.
                        mSwitchDelegate.getSwitchFlow(onlineStatus, card.id)
                            ?.distinctUntilChanged()
                            ?.collectLatest { status ->
                                Logger.d(TAG, "${card.name} 开关状态变化: $status")
                                updateSwitchBgColor(status)
                            }
                    }
                }
            }
        }
    }

    /**
     * Called from the Default-dispatcher collector, so the view work is moved to a Main-scope
     * coroutine.
     */
    open fun updateSwitchBgColor(status: Any?) {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // With no bound card these fall back to uiId 1 and an empty thing id.
                val uiId = currentCard?.uiId ?: 1
                val thingId = currentCard?.id ?: ""
                val source = resolveSwitchCardSource(status, uiId, thingId, isSingleSwitch)
                _statusOverrideFlow.value = source.iconStatus
                // Only the mixed multi-channel state fills switchStatusText, and its text has a
                // line break, so two lines are allowed only then.
                if (!source.switchStatusText.isNullOrEmpty()) {
                    tvContent.isSingleLine = false
                } else {
                    tvContent.isSingleLine = true
                }
                val text = if (!source.switchStatusText.isNullOrEmpty()) {
                    source.switchStatusText
                } else {
                    // With no custom text, the string resource id in switchStatus gives the
                    // displayed label.
                    mContext.getString(source.switchStatus)
                }
                tvContent.text = text
                tvContent.setTextColor(mContext.getColor(source.contentColor))
                (itemView as? MaterialCardView)?.background = source.background

            }
        } catch (e: Exception) {
            Logger.d(TAG, "updateSwitchBgColor fail")
            return
        }
    }

    /**
     * Holds everything one switch state paints: iconStatus goes to statusOverrideFlow,
     * contentColor and switchStatus are colour and string resource ids, and switchStatusText, when
     * not empty, replaces the switchStatus string.
     */
    data class CardSource(
        val iconStatus: Boolean,
        val background: Drawable?,
        val contentColor: Int,
        val switchStatus: Int,
        val switchStatusText: String? = null,
    )

    /**
     * Maps a raw status to a CardSource by its runtime type: a String, a Boolean, a List of
     * channels, or anything else including null. The branch for isSingleSwitch and the other
     * branch differ only in their strings, in the mixed-list background and colour, and in the
     * fallback.
     */
    private fun resolveSwitchCardSource(
        status: Any?,
        uiId: Int,
        thingId: String,
        isSingleSwitch: Boolean,
    ): CardSource {
        return if (isSingleSwitch) {
            when (status) {
                is String -> {
                    // Only the exact string "on" counts as on; any other string, such as "ON" or
                    // "off", gives the off look.
                    if (status == "on") {
                        CardSource(
                            iconStatus = true,
                            background = activeDrawable,
                            contentColor = R.color.titleText,
                            switchStatus = R.string.SWITCH_ON
                        )
                    } else {
                        CardSource(
                            iconStatus = false,
                            background = onlineDrawable,
                            contentColor = R.color.descriptionText,
                            switchStatus = R.string.SWITCH_OFF
                        )
                    }
                }

                is Boolean -> {
                    if (status) {
                        CardSource(
                            iconStatus = true,
                            background = activeDrawable,
                            contentColor = R.color.titleText,
                            switchStatus = R.string.SWITCH_ON
                        )
                    } else {
                        CardSource(
                            iconStatus = false,
                            background = onlineDrawable,
                            contentColor = R.color.descriptionText,
                            switchStatus = R.string.SWITCH_OFF
                        )
                    }
                }

                is List<*> -> {
                    // Elements that are not SwitchChannel are dropped. A channel whose switch is
                    // neither "on" nor "off" lands in neither list, so it affects neither the case
                    // chosen nor the text.
                    val channels = status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                    val onChannels = channels.filter { it.switch == "on" }
                    val offChannels = channels.filter { it.switch == "off" }

                    Logger.d(TAG, "resolveSwitchCardSource onChannels=$onChannels offChannels=$offChannels")

                    when {
                        // Checked before onChannels, so an empty list, or one with no "off"
                        // channel, is shown as on.
                        offChannels.isEmpty() -> {
                            CardSource(
                                iconStatus = true,
                                background = activeDrawable,
                                contentColor = R.color.titleText,
                                switchStatus = R.string.SWITCH_ON
                            )
                        }
                        onChannels.isEmpty() -> {
                            CardSource(
                                iconStatus = false,
                                background = onlineDrawable,
                                contentColor = R.color.descriptionText,
                                switchStatus = R.string.SWITCH_OFF
                            )
                        }
                        else -> {
                            Logger.d(TAG, "resolveSwitchCardSource onChannels=$onChannels")
                            // Outlets are sorted and shown 1-based. Example: outlets 0 and 2 on
                            // and outlet 1 off give "1/3 On" and "2 Off", joined by a line break.
                            val onText = onChannels
                                .sortedBy { it.outlet }
                                .joinToString("/") { (it.outlet + 1).toString() } // outlet -> 显示为 1/2/3...
                            Logger.d(TAG, "resolveSwitchCardSource onText=$onText")
                            val offText = offChannels
                                .sortedBy { it.outlet }
                                .joinToString("/") { (it.outlet + 1).toString() }
                            Logger.d(TAG, "resolveSwitchCardSource offText=$offText")
                            val text = "$onText On\n$offText Off"
                            Logger.d(TAG, "resolveSwitchCardSource text=$text")

                            // A mixed state uses the active background and title colour but
                            // reports iconStatus false, and its text replaces the ALL_ON string.
                            CardSource(
                                iconStatus = false,
                                background = activeDrawable,
                                contentColor = R.color.titleText,
                                switchStatus = R.string.ALL_ON,
                                switchStatusText = text
                            )
                        }
                    }
                }

                else -> {
                    // Null or an unknown type shows the DEVICE_OFFLINE string on the online
                    // background, even though the device was reported online.
                    CardSource(
                        iconStatus = false,
                        background = onlineDrawable,
                        contentColor = R.color.descriptionText,
                        switchStatus = R.string.DEVICE_OFFLINE
                    )
                }
            }
        } else {
            // Multi-switch wording: the same cases as above, but the labels read ALL_ON and
            // ALL_OFF.
            when (status) {
                is String -> {
                    if (status == "on") {
                        CardSource(
                            iconStatus = true,
                            background = activeDrawable,
                            contentColor = R.color.titleText,
                            switchStatus = R.string.ALL_ON
                        )
                    } else {
                        CardSource(
                            iconStatus = false,
                            background = onlineDrawable,
                            contentColor = R.color.descriptionText,
                            switchStatus = R.string.ALL_OFF
                        )
                    }
                }

                is Boolean -> {
                    if (status) {
                        CardSource(
                            iconStatus = true,
                            background = activeDrawable,
                            contentColor = R.color.titleText,
                            switchStatus = R.string.ALL_ON
                        )
                    } else {
                        CardSource(
                            iconStatus = false,
                            background = onlineDrawable,
                            contentColor = R.color.descriptionText,
                            switchStatus = R.string.ALL_OFF
                        )
                    }
                }

                is List<*> -> {
                    val channels = status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                    val onChannels = channels.filter { it.switch == "on" }
                    val offChannels = channels.filter { it.switch == "off" }

                    Logger.d(TAG, "resolveSwitchCardSource onChannels=$onChannels offChannels=$offChannels")

                    when {
                        offChannels.isEmpty() -> {
                            CardSource(
                                iconStatus = true,
                                background = activeDrawable,
                                contentColor = R.color.titleText,
                                switchStatus = R.string.ALL_ON
                            )
                        }
                        onChannels.isEmpty() -> {
                            CardSource(
                                iconStatus = false,
                                background = onlineDrawable,
                                contentColor = R.color.descriptionText,
                                switchStatus = R.string.ALL_OFF
                            )
                        }
                        else -> {
                            Logger.d(TAG, "resolveSwitchCardSource onChannels=$onChannels")
                            val onText = onChannels
                                .sortedBy { it.outlet }
                                .joinToString("/") { (it.outlet + 1).toString() } // outlet -> 显示为 1/2/3...
                            Logger.d(TAG, "resolveSwitchCardSource onText=$onText")
                            val offText = offChannels
                                .sortedBy { it.outlet }
                                .joinToString("/") { (it.outlet + 1).toString() }
                            Logger.d(TAG, "resolveSwitchCardSource offText=$offText")
                            val text = "$onText On\n$offText Off"
                            Logger.d(TAG, "resolveSwitchCardSource text=$text")

                            // Unlike the single-switch branch, a mixed state here keeps the online
                            // background and description colour.
                            CardSource(
                                iconStatus = false,
                                background = onlineDrawable,
                                contentColor = R.color.descriptionText,
                                switchStatus = R.string.ALL_ON,
                                switchStatusText = text
                            )
                        }
                    }
                }

                else -> {
                    // Null or an unknown type falls back to the ALL_OFF look here, not to an
                    // offline label.
                    CardSource(
                        iconStatus = false,
                        background = onlineDrawable,
                        contentColor = R.color.descriptionText,
                        switchStatus = R.string.ALL_OFF
                    )
                }
            }
        }
    }


    /**
     * The detail listener is removed and the collector cancelled before the base class clears, so
     * no click or flow value reaches a holder that has been cleared.
     */
    override fun clear() {
        ivDetail.setOnClickListener(null)
        job?.cancel()
        job = null
        super.clear()
    }
}
