/*
 * Drives a switch-type status card in the simple layout on top of StatusSimpleCardVH. bindOthers
 * stores the bound card and, for single-switch cards, shows and styles a detail button that opens
 * the device's detail screen. updateOnlineUI starts a background collector on the delegate's
 * switch flow, and each value is turned on the Main thread into a background colour and an on/off
 * value published through statusOverrideFlow. Only one collector runs at a time: a new online
 * update or clear() cancels the previous one.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.StatusSwitchFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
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

class StatusSwitchSimpleCardVH(itemView: View, context: Context, delegate: StatusSwitchFunction, statusType: UIIDCommonConfig.StatusCardType, val isSingleSwitch: Boolean = false) : StatusSimpleCardVH(itemView, context,
    delegate as InfoShowCardFunction,statusType) {

    private var currentCard: CardItem? = null

    /**
     * The detail button gets a 66 or a 72 layout size depending on which builder
     * VersionUtils.inchHandler uses; a null result becomes an empty map, so no size style is
     * applied.
     */
    private val versionStyles = VersionUtils.inchHandler(
        {
            mapOf(
                "ivDetail" to listOf(
                    VersionViewStyle.LayoutSizeStyle(66f, 66f)
                )
            )
        },
        {
            mapOf(
                "ivDetail" to listOf(
                    VersionViewStyle.LayoutSizeStyle(72f, 72f)
                )
            )
        }
    ) ?: emptyMap()

    private var switchJob: Job? = null

    /**
     * Keeps the delegate with its StatusSwitchFunction type, since the superclass only receives it
     * cast to InfoShowCardFunction.
     */
    private val mdelegate: StatusSwitchFunction = delegate

    protected val ivDetail = itemView.findViewById<MaterialCardView>(R.id.ivDetail)
    protected val detailImageView = ivDetail.findViewById<ImageView>(R.id.detailImageView)

    companion object {
        const val TAG = "TempHumiSimpleCardVH"
    }

    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        // The detail button's listener below checks this field and does nothing until a card has
        // been bound.
        currentCard = card
        if (isSingleSwitch) {
            // Show detail button
            ivDetail.visibility = View.VISIBLE
            versionStyles["ivDetail"]?.let { ViewStyleApplier.applyStyles(ivDetail, it) }
            // For RTL layouts, mirror the detail icon horizontally
            val isRTL = itemView.resources.configuration.layoutDirection == android.util.LayoutDirection.RTL
            ivDetail.scaleX =  if (isRTL) -1f else 1f

            // The detail screen opens only when shouldCheckBeforeLongClick returns true;
            // handleItemClick then passes the card on to handleGoDetailScreen.
            ivDetail.setOnClickListener {
                if (currentCard != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        if (shouldCheckBeforeLongClick()) {
                            handleItemClick(card) {
                                handleGoDetailScreen(it)
                            }
                        }
                    }
                }
            }
        }
    }

    fun handleGoDetailScreen(card: CardItem) {
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }

    /**
     * Only single-switch cards send a toggle, built by the delegate for card.id. A failed request
     * is logged and swallowed, so the card keeps its current look until the switch flow emits
     * again.
     */
    override suspend fun onClickItem(card: CardItem) {
        if (isSingleSwitch) {
            try {
                DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, card.id, mdelegate.getToggleParams(card.id))
            } catch (e: Exception) {
                Log.d("SwitchSimpleCardVH", "request status change fail : $e")
            }
        }
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        super.updateOnlineUI(onlineStatus, card)
        // Cancelling first stops a second collector from piling up on the same view when the
        // online status is reported more than once.
        switchJob?.cancel()
        if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline) {
            switchJob = CoroutineScope(Dispatchers.Default).launch {
                mdelegate.getSwitchFlow(
                    onlineStatus,
                    card.id
                )?.distinctUntilChanged()?.collectLatest {
                    updateSwitchStatus(it)
                }
            }
            detailImageView.setImageResource(R.drawable.ic_detail)
        } else {
            detailImageView.setImageResource(R.drawable.ic_detail_offline)
        }
    }

    /**
     * Maps a switch value to a colour and an on flag. The string "on" gives switchOn/true, and any
     * other string gives switchOff/false. A channel list containing any channel whose switch is
     * "off" gives switchOff/false, e.g. [on, off]; an empty list gives switchOn/true. Any other
     * value, including null, gives the offline colour and false.
     */
    private fun updateSwitchStatus(status: Any?) {
        CoroutineScope(Dispatchers.Main).launch {
            val (color, isOn) = when (status) {
                is String -> {
                    if (status == "on") {
                        R.color.switchOn to true
                    } else {
                        R.color.switchOff to false
                    }
                }

                is List<*> -> {
                    if (status.any { it is MultiSwitchFunction.SwitchChannel && it.switch == "off" }) {
                        R.color.switchOff to false
                    } else {
                        R.color.switchOn to true
                    }
                }

                else -> {
                    R.color.offline to false
                }
            }
            // Publishes the on/off state through statusOverrideFlow for the superclass, with null
            // until the first value arrives.
            _statusOverrideFlow.value = isOn
            (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(color))
        }
    }

    private val _statusOverrideFlow: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow


    /**
     * Stops the switch collector before the superclass clears its own state, so no late update can
     * recolour a recycled view.
     */
    override fun clear() {
        switchJob?.cancel()
        switchJob = null
        super.clear()
    }
}
