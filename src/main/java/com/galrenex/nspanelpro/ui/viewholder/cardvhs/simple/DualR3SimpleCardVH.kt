/*
 * Renders a device card whose behaviour depends on a numeric work mode read from the
 * UIID126Protocol delegate. In mode 1 the card shows the switch state and a detail button; in
 * every other mode the content line is blank and a tap opens a detail screen. bindOthers resets
 * the views and wires the detail button, and onClickItem either sends a toggle or navigates.
 * updateOnlineUI starts a coroutine that combines the work-mode and switch flows and re-renders on
 * each distinct pair. The job field holds that collector, and updateSwitchStatus maps a switch
 * value to colours, text and the statusOverrideFlow value.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID126Protocol
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.dual_r3.AmmeterActivity
import com.galrenex.nspanelpro.ui.details.dual_r3.CurtainActivity
import com.galrenex.nspanelpro.ui.details.switch_.MultiSwitchActivity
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
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf

/**
 * The delegate supplies the work mode, toggle parameters and flows, all keyed by card id, and
 * every decision here asks it again instead of caching the mode.
 */
class DualR3SimpleCardVH(itemView: View, context: Context, delegate: UIID126Protocol) : BaseSimpleCardVH(itemView, context) {

    /**
     * Set on every bind; updateSwitchStatus reads it to re-check the work mode, and it leaves the
     * override untouched while this is null.
     */
    var currentCard: CardItem? = null
    /**
     * The collector started by updateOnlineUI; it is cancelled and replaced on each online update
     * and cancelled and cleared when offline, so this field tracks at most one collector.
     */
    private var job: Job? = null

    /**
     * Per-screen-size text size and detail button size, keyed by view name; if inchHandler returns
     * null the map is empty and bindOthers applies no styles.
     */
    private val versionStyles = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(66f, 66f))

            )
        },
        handle47Inch = {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(72f, 72f))
            )
        }
    ) ?: emptyMap()

    protected val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
    // 绑定子视图
    private val mDualR3Delegate = delegate

    protected val ivDetail = itemView.findViewById<MaterialCardView>(R.id.ivDetail)
    /**
     * The icon inside the detail card; updateOnlineUI swaps its drawable between the online and
     * offline versions.
     */
    val detailImageView = ivDetail.findViewById<ImageView>(R.id.detailImageView)

    companion object {
        private const val TAG = "DualR3SimpleCardVH"

        // Maps a work mode to a detail screen class name; callers fall back to key 2 when the mode
        // is null or not in this map.
        internal val workModeMap = mapOf(
            1 to MultiSwitchActivity::class.java.name,
            2 to CurtainActivity::class.java.name,
            3 to AmmeterActivity::class.java.name
        )
    }

    /**
     * Render inputs chosen by updateSwitchStatus: iconStatus feeds statusOverrideFlow in mode 1,
     * and both colour fields are resource ids resolved later with getColor, not colour values.
     */
    data class MulitCardSource(
        val iconStatus: Boolean,
        val backgroundColor: Int,
        val contentColor: Int,
        val switchStatus: String
    )

    // 多通道开关类卡片主UI可操作，其它曲线窗帘电表卡片主UI不可操作
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    /**
     * Stays null until the first offline or switch update; after that it is false whenever the
     * mode is not 1.
     */
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow

    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        currentCard = card

        tvContent.visibility = View.VISIBLE

        // 复位参数
        tvContent.setTextColor(mContext.getColor(R.color.titleText))

        versionStyles["tvContent"]?.let { ViewStyleApplier.applyStyles(tvContent, it) }

        // Uses the mode known at bind time; updateOnlineUI re-evaluates it when the flow emits.
        updateDetailVisibility(mDualR3Delegate.getWorkMode(card.id))

        versionStyles["ivDetail"]?.let { ViewStyleApplier.applyStyles(ivDetail, it) }
        // Flips the detail button horizontally in right-to-left layouts and resets it to 1
        // otherwise, so a previous value never carries over.
        ivDetail.scaleX = if (itemView.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f

        ivDetail.setOnClickListener {
            card?.let { card->
                CoroutineScope(Dispatchers.Main).launch {
                    // Navigation proceeds only when the base-class check passes, and
                    // handleItemClick receives handleGoDetailScreen as its action.
                    if (shouldCheckBeforeLongClick()) {
                        handleItemClick(card, { handleGoDetailScreen(it) })
                    }
                }
            }
        }
    }

    private fun updateDetailVisibility(workMode: Int?) {
        ivDetail.visibility = if (workMode == 1) View.VISIBLE else View.GONE
    }

    fun handleGoDetailScreen(card: CardItem) {
        // Example: mode 3 resolves to AmmeterActivity, while a null mode or mode 5 both end at
        // workModeMap[2], CurtainActivity.
        val name = mDualR3Delegate.getWorkMode(card.id)?.let { workModeMap[it] } ?: workModeMap[2]
        DeviceCardUtils.lunchDetailActivity(
            context = mContext,
            card = card,
            targetClass = name
        )
    }

    override suspend fun onClickItem(card: CardItem) {
        // An unknown mode is treated as 2, so only a confirmed mode 1 sends a toggle and every
        // other mode opens the detail screen.
        val workMode = mDualR3Delegate.getWorkMode(card.id) ?: 2
        if (workMode != 1) {
            handleGoDetailScreen(card)
            return
        }

        try {
            // The result is not used to change the UI here; the card repaints when the switch flow
            // reports the new state.
            val statusResult = DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                mContext,
                card.id,
                mDualR3Delegate.getToggleParams(card.id))

            when(statusResult) {
                else ->{}
            }
        } catch (e: Exception) {
            // A failed request is only logged at debug level, and the card text stays as it was.
            Log.d(TAG, "request status change fail : ${e}")
        }
    }

    override fun updateOnlineUI(onlineStatus: OnlineStatus, card: CardItem) {
        // Runs on Main because it touches views; visibility is set from the current mode before
        // branching, so the detail button is right even before the flow emits.
        CoroutineScope(Dispatchers.Main).launch {
            Logger.d(TAG, "${card.name} 在线状态变化: ${onlineStatus}")
            val workMode = mDualR3Delegate.getWorkMode(card.id)
            updateDetailVisibility(workMode)
            when (onlineStatus) {
                OnlineStatus.Offline -> {
                    tvName.setTextColor(mContext.getColor(R.color.offLineText))
                    (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.offline))
                    detailImageView.setImageResource(R.drawable.ic_detail_offline)
                    val workMode = mDualR3Delegate.getWorkMode(card.id)
                    // In mode 1 an offline card shows the offline label, while other modes blank
                    // the content and force the override to false.
                    if (workMode == 1) {
                        tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                        tvContent.setTextColor(mContext.getColor(R.color.offLineText))
                    } else {
                        tvContent.text = ""
                        _statusOverrideFlow.value = false
                    }
                    // Stopping the collector keeps late flow emissions from repainting an offline
                    // card with online colours.
                    job?.cancel()
                    job = null
                }

                else -> {
                    detailImageView.setImageResource(R.drawable.ic_detail)
                    tvName.setTextColor(mContext.getColor(R.color.white))
                    (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.online))
                    job?.cancel()
                    // The collector runs on Default, and each UI change hops back to Main through
                    // withContext.
                    job = CoroutineScope(Dispatchers.Default).launch {
                        // A missing flow becomes a single null so combine still emits; for
                        // example, with no switch flow and mode 1, updateSwitchStatus(null)
                        // renders the all-off state.
                        combine(
                            mDualR3Delegate.getWorkModeFlow(onlineStatus, card.id) ?: flowOf(null),
                            mDualR3Delegate.getSwitchFlow(onlineStatus, card.id) ?: flowOf(null)
                        ) { workMode, switchStatus ->
                            workMode to switchStatus
                        }
                            .distinctUntilChanged()
                            .collect { (workMode, switchStatus) ->
                                withContext(Dispatchers.Main) {
                                    Logger.d(
                                        TAG,
                                        "${card.name} 工作模式: $workMode 开关状态变化: $switchStatus"
                                    )
                                    updateDetailVisibility(workMode)
                                    if (workMode == 1) {
                                        updateSwitchStatus(switchStatus)
                                    } else {
                                        // Restores online colours because an earlier mode 1 render
                                        // may have applied switch-on or switch-off colours.
                                        tvName.setTextColor(mContext.getColor(R.color.white))
                                        (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.online))
                                        tvContent.text = ""
                                        _statusOverrideFlow.value = false
                                    }

                                }
                            }
                    }
                }
            }
        }
    }

    private fun updateSwitchStatus(status: Any?) {
        CoroutineScope(Dispatchers.Main).launch {
            // A String counts as all on only when it equals "on", a list is read channel by
            // channel, and any other value, null included, renders as all off.
            val statusSource = when (status) {
                is String -> {
                    if (status == "on") {
                        MulitCardSource(
                            true,
                            R.color.switchOn,
                            R.color.titleText,
                            mContext.getString(R.string.ALL_ON)
                        )
                    } else {
                        MulitCardSource(
                            false,
                            R.color.switchOff,
                            R.color.descriptionText,
                            mContext.getString(R.string.ALL_OFF)
                        )
                    }
                }

                is List<*> -> {

                    // List elements that are not channels are dropped, and a channel whose switch
                    // is neither "on" nor "off" is counted in neither group.
                    val switchChannels: List<MultiSwitchFunction.SwitchChannel> = status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                    val onlineChannels: List<MultiSwitchFunction.SwitchChannel> = switchChannels.filter {
                        it.switch == "on"
                    }
                    val offlineChannels: List<MultiSwitchFunction.SwitchChannel> = switchChannels.filter {
                        it.switch == "off"
                    }

                    // The order of checks matters: an empty list has no off channels, so it
                    // renders as all on.
                    if (offlineChannels.isEmpty()) {
                        MulitCardSource(
                            true,
                            R.color.switchOn,
                            R.color.titleText,
                            mContext.getString(R.string.ALL_ON)
                        )
                    } else if (onlineChannels.isEmpty()) {
                        MulitCardSource(
                            false,
                            R.color.switchOff,
                            R.color.descriptionText,
                            mContext.getString(R.string.ALL_OFF)
                        )
                    } else {
                        // Outlets are shown 1-based in ascending order; for example, outlet 0 on
                        // and outlets 1 and 2 off gives "1 On  2/3 Off", with two spaces from the
                        // concatenation.
                        val onlineOutlets = onlineChannels.sortedBy { it.outlet }.joinToString("/") { (it.outlet+1).toString() }
                        val offlineOutlets = offlineChannels.sortedBy { it.outlet }.joinToString("/") { (it.outlet+1).toString() }

                        val string = "$onlineOutlets On " +
                                " $offlineOutlets Off"
                        // A mixed state uses off styling and iconStatus false, so the override
                        // reads false.
                        MulitCardSource(
                            false,
                            R.color.switchOff,
                            R.color.descriptionText,
                            string
                        )
                    }
                }

                else -> {
                    MulitCardSource(
                        false,
                        R.color.switchOff,
                        R.color.descriptionText,
                        mContext.getString(R.string.ALL_OFF)
                    )
                }
            }

            // The mode is checked again at render time, so a mode change since the flow emitted
            // still forces the override to false.
            currentCard?.let {
                val workMode = mDualR3Delegate.getWorkMode(it.id)
                when (workMode) {
                    1 -> _statusOverrideFlow.value = statusSource.iconStatus
                    else -> _statusOverrideFlow.value = false
                }
            }

            (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(statusSource.backgroundColor))
            tvContent.setTextColor(mContext.getColor(statusSource.contentColor))
            tvContent.text = statusSource.switchStatus
        }
    }

    /**
     * Resolves the target the same way as handleGoDetailScreen but launches from the given context
     * instead of mContext.
     */
    private fun lunchDetailActivity(context: Context, card: CardItem) {
        val name = mDualR3Delegate.getWorkMode(card.id)?.let { workModeMap[it] } ?: workModeMap[2]
        DeviceCardUtils.lunchDetailActivity(
            context = context,
            card = card,
            targetClass = name
        )
    }
}
