/*
 * A card view holder that adds switch behaviour to the classic status card. Tapping the card
 * toggles the device with the delegate's toggle params, but only in single-switch mode. While the
 * device is not offline, updateOnlineUI collects the delegate's switch flow and passes each new
 * value to updateSwitchStatus. That method picks the card background and publishes an on/off
 * override through statusOverrideFlow. In single-switch mode bindOthers also shows a detail button
 * that opens the device detail screen, and clear cancels the collector so a recycled holder stops
 * tracking the old device.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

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
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class StatusSwitchClassicCardVH(
    itemView: View,
    context: Context,
    delegate: StatusSwitchFunction,
    statusType: UIIDCommonConfig.StatusCardType,
    val isSingleSwitch: Boolean = false,
) : StatusClassicCardVH(itemView, context, delegate as InfoShowCardFunction, statusType) {

    companion object {
        const val TAG = "StatusSwitchClassicCardVH"
    }

    val ivDetail: MaterialCardView
    val detailImageView: ImageView
    private var currentCard: CardItem? = null
    private var switchJob: Job? = null

    /**
     * VersionUtils.inchHandler picks one of the two lambdas, giving the detail button 60x60 or
     * 68x68. If it returns null the map is empty and bindOthers applies no size style.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {
            mapOf(
                "ivDetail" to listOf(
                    VersionViewStyle.LayoutSizeStyle(60f, 60f)
                )
            )
        },
        {
            mapOf(
                "ivDetail" to listOf(
                    VersionViewStyle.LayoutSizeStyle(68f, 68f)
                )
            )
        }
    ) ?: emptyMap()

    /**
     * Keeps the StatusSwitchFunction type so getToggleParams and getSwitchFlow can be called
     * without a cast.
     */
    private val mdelegate: StatusSwitchFunction

    init {
        mdelegate = delegate
        ivDetail = itemView.findViewById(R.id.ivClassicDetail)
        detailImageView = ivDetail.findViewById(R.id.detailImageView)
    }

    /**
     * Null until the first switch value arrives, then true or false depending on the value
     * received.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    override val statusOverrideFlow: StateFlow<Boolean?>
        get() = _statusOverrideFlow

    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        // The click listener reads currentCard when it fires, so it always acts on the card bound
        // most recently.
        currentCard = card
        if (isSingleSwitch) {
            versionStyles["ivDetail"]?.let { styles ->
                ViewStyleApplier.applyStyles(ivDetail, styles)
            }
            ivDetail.visibility = View.VISIBLE
            // Flip drawable for RTL
            val isRtl = itemView.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
            ivDetail.scaleX = if (isRtl) -1f else 1f
            ivDetail.setOnClickListener {
                currentCard?.let { targetCard ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // Only navigates when shouldCheckBeforeLongClick returns true.
                        if (shouldCheckBeforeLongClick()) {
                            handleItemClick(targetCard) {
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

    override suspend fun onClickItem(card: CardItem) {
        // Multi-switch cards ignore taps here.
        if (!isSingleSwitch) {
            // not support the multi switch
            return
        }
        try {
            // The result is unused, and a thrown exception is only logged, so a failed toggle
            // leaves the card unchanged.
            val res = DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, card.id, mdelegate.getToggleParams(card.id))
        } catch (ex: Exception) {
            Log.d(TAG, "request status change fail : " + ex)
        }
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        super.updateOnlineUI(onlineStatus, card)
        // Cancels the previous collector first, so repeated status updates never leave two flows
        // writing to the same card.
        switchJob?.cancel()
        when(onlineStatus) {
            DeviceStatusManager.OnlineStatus.Offline -> {
                detailImageView.setImageResource(R.drawable.ic_detail_offline)
            }
            else -> {
                switchJob = CoroutineScope(Dispatchers.Default).launch {
                    // If getSwitchFlow returns null, nothing is collected and the job ends at
                    // once. distinctUntilChanged skips repeated values.
                    mdelegate.getSwitchFlow(onlineStatus, card.id)?.distinctUntilChanged()?.collectLatest {
                        updateSwitchStatus(it)
                    }
                }

                detailImageView.setImageResource(R.drawable.ic_detail)
            }
        }
    }

    private fun updateSwitchStatus(value: Any?) {
        CoroutineScope(Dispatchers.Main).launch {
            // For example, "on" gives (activeDrawable, true) and "off" gives (onlineDrawable,
            // false). A list with any channel whose switch is "off" counts as off. An empty list
            // counts as on, because any() is false on an empty list. A null or any other type
            // gives offlineDrawable.
            val res = when (value) {
                is String -> {
                    if (value == "on") {
                        Pair(activeDrawable, true)
                    } else {
                        Pair(onlineDrawable, false)
                    }
                }

                is List<*> -> {
                    if (value.any { it is MultiSwitchFunction.SwitchChannel && it.switch == "off" }) {
                        // change to the another background
                        Pair(onlineDrawable, false)
                    } else {
                        // change to the another background
                        Pair(activeDrawable, true)
                    }
                }

                else -> {
                    Pair(offlineDrawable, false)
                }
            }
            val backgroundDrawable = res.first
            val status = res.second
            // Runs on the Main dispatcher, so the override and background change together on the
            // UI thread.
            _statusOverrideFlow.value = status
            (itemView as? MaterialCardView)?.background = backgroundDrawable
        }
    }

    override fun clear() {
        super.clear()
        // Stops the collector, so the recycled holder no longer receives switch values for its
        // previous card.
        switchJob?.cancel()
        switchJob = null
    }
}
