/*
 * Drives a simple switch card in a list. bindOthers shows a status line and, only for cards whose
 * id differs from this panel's own device id, a detail button that opens a detail screen.
 * onClickItem sends the delegate's toggle parameters through DeviceCardUtils. Each non-offline
 * online-status update starts a new background collector on the delegate's switch flow and passes
 * every distinct value to updateSwitchStatus, which sets colours, text and the icon state in
 * statusOverrideFlow on the main thread. The job field holds that collector; an offline update or
 * clear cancels it, so a reused holder stops reacting to its previous card.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The delegate supplies both the toggle parameters and the status flow. isSingleSwitch is fixed at
 * construction and chooses between on/off wording and multi-channel wording (all on, all off, or
 * per-outlet lists) in updateSwitchStatus.
 */
@SuppressLint("SetTextI18n")
open class SwitchSimpleCardVH(
    itemView: View,
    context: Context,
    delegate: SwitchFunction, isSingleSwitch: Boolean = false
) : BaseSimpleCardVH(itemView, context) {

    /**
     * VersionUtils.inchHandler picks one of two style sets, keyed by view name: text size 16 with
     * a 66 by 66 detail button, or text size 20 with 72 by 72. A null result falls back to an
     * empty map, and bindOthers then applies no extra style.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler({
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(66f, 66f))
            )
        }, {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(72f, 72f))
            )
        }) ?: emptyMap()

    /**
     * Used for toggle parameters in onClickItem and for the status flow in updateOnlineUI.
     */
    protected val mSwitchDelegate = delegate

    protected val tvContent: TextView = itemView.findViewById(R.id.tvContent)

    // 详情跳转区域
    protected val ivDetail: com.google.android.material.card.MaterialCardView = itemView.findViewById(R.id.ivDetail)
    /**
     * Swapped between the normal and offline detail icons by updateOnlineUI.
     */
    protected val detailImageView: ImageView = ivDetail.findViewById(R.id.detailImageView)
    /**
     * Null until the first status arrives. After that it holds the icon state chosen by
     * updateSwitchStatus, and other code reads it through statusOverrideFlow.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    val isSingleSwitch = isSingleSwitch
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow
    companion object {
        const val TAG = "SwitchSimpleCardVH"
    }

    /**
     * The base bind runs first, then the content line is reset to visible with the title colour.
     * Because holders are reused, the previous card's offline or off styling must not carry over.
     */
    override fun bindOthers(card: CardItem) {
        Log.e(TAG, "bindOthers called, ivType=${ivType}")
        super.bindOthers(card)
        tvContent.visibility = View.VISIBLE
        tvContent.setTextColor(mContext.getColor(R.color.titleText))
        // 加载 tvContent 的版本样式
        versionStyles["tvContent"]?.let {
            ViewStyleApplier.applyStyles(tvContent, it)
        }
        // Stored so the detail click listener can confirm that a card is still bound when it
        // fires.
        currentCard = card

        val deviceid = StaticDataManager.getDeviceID()
        Log.d(TAG, "bindOthers deviceid=$deviceid, card.id=${card.id}, card.uiid=${card.uiId}, ivDetail=${ivDetail.visibility}")
        // A card for this panel's own device id gets no detail button. The else branch also clears
        // the listener, so a reused view cannot open a detail screen for an earlier card.
        if (card.id != deviceid) {
            ivDetail.visibility = View.VISIBLE
            versionStyles["ivDetail"]?.let {
                ViewStyleApplier.applyStyles(ivDetail, it)
            }
            // The button is mirrored (scaleX -1) in right-to-left layouts. It is set back to 1
            // otherwise, because the view may have been mirrored by an earlier bind.
            val isRtl = itemView.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
            ivDetail.scaleX = if (isRtl) -1f else 1f
            ivDetail.setOnClickListener {
                currentCard?.let {
                    // The click work runs in a main-thread coroutine. The check call and
                    // handleItemClick run there, and the detail screen opens only through
                    // handleItemClick's callback.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (shouldCheckBeforeLongClick()) {
                            handleItemClick(card) { handleGoDetailScreen(it) }
                        }

                    }
                }

            }
        }else{
            ivDetail.visibility = View.GONE
            ivDetail.setOnClickListener(null)
        }

    }

    /**
     * Builds the toggle request from the delegate for this card id and sends it through
     * changeDeviceStatusWithErrorHandle. Any exception is logged and swallowed, so the card's look
     * changes only when the status flow reports a new state.
     */
    override suspend fun onClickItem(card: CardItem) {
        try {
            val code = DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, card.id, mSwitchDelegate.getToggleParams(card.id))
        } catch (e: Exception) {
            Log.d("SwitchSimpleCardVH", "request status change fail : $e")
        }
    }

    /**
     * 需要响应点击打开详情事件吗？
     */
    private fun needAnswerClickEvent(ui: String): Boolean {
        // Returns true only when the delegate is a MultiSwitchFunction reporting exactly one
        // switch for the given ui. For example, a count of 4, or any other kind of delegate, gives
        // false.
        Log.i(TAG, "needAnswerClickEvent()")
        val delegate = mSwitchDelegate
        if (delegate is MultiSwitchFunction) {
            val size = delegate.getSwitchCount(ui)
            Log.i(TAG, "needAnswerClickEvent() size: $size")
            if (size == 1) {
                return true
            }
        }
        return false
    }

    /**
     * Open so subclasses can change where the detail button leads. By default it launches the
     * detail activity for the card.
     */
    open suspend fun handleGoDetailScreen(card: CardItem) {
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }

    var currentCard: CardItem? = null
    /**
     * The coroutine collecting the switch flow. Every assignment first cancels the previous one,
     * so one holder runs at most one collector.
     */
    private var job: Job? = null
    /**
     * View changes run on the main thread. The offline branch shows the offline colours, text and
     * icon. The other branch restores the online colours and starts a fresh collector.
     */
    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        CoroutineScope(Dispatchers.Main).launch {
            Logger.d("SwitchSimpleCardVH", "${card.name} 在线状态变化: $onlineStatus   isSingleSwitch:${isSingleSwitch}")
            when (onlineStatus) {
                DeviceStatusManager.OnlineStatus.Offline -> {
                    (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.offline))
                    tvName.setTextColor(mContext.getColor(R.color.offLineText))
                    tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                    tvContent.setTextColor(mContext.getColor(R.color.offLineText))
                    detailImageView.setImageResource(R.drawable.ic_detail_offline)
                    // The collector is stopped while offline, so a late switch emission cannot
                    // overwrite the offline text.
                    job?.cancel()
                    job = null
                }
                else -> {
                    (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(R.color.online))
                    tvName.setTextColor(mContext.getColor(R.color.white))
                    detailImageView.setImageResource(R.drawable.ic_detail)

                    job?.cancel()
                    // The flow is collected on Default. distinctUntilChanged drops repeated
                    // states, and collectLatest abandons handling of an older value when a newer
                    // one arrives. updateSwitchStatus moves back to the main thread itself. If
                    // getSwitchFlow returns null, no collector runs and the content text stays as
                    // it was.
                    job = CoroutineScope(Dispatchers.Default).launch {
                        mSwitchDelegate.getSwitchFlow(onlineStatus, card.id)
                            ?.distinctUntilChanged()
                            ?.collectLatest { status ->
                                Logger.d("SwitchSimpleCardVH", "${card.name} 开关状态变化: $status  isSingleSwitch:${isSingleSwitch}")
                                updateSwitchStatus(status)
                            }
                    }
                }
            }
        }
    }

    /**
     * Single-switch look: resource ids only, since the status text is always a fixed string
     * resource.
     */
    data class CardSource(
        val iconStatus: Boolean,
        @ColorRes val backgroundColor: Int,
        @ColorRes val contentColor: Int,
        @StringRes val switchStatus: Int
    )

    /**
     * Multi-switch look: the status text is a ready string, because the mixed per-outlet text is
     * built at runtime.
     */
    data class MulitCardSource(
        val iconStatus: Boolean,
        @ColorRes val backgroundColor: Int,
        @ColorRes val contentColor: Int,
        val switchStatus: String
    )

    /**
     * Accepts a String, a Boolean, or a list whose SwitchChannel entries carry per-outlet states.
     * Anything else, including null, falls into the else branches.
     */
    open fun updateSwitchStatus(status: Any?) {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                if (isSingleSwitch) {
                    Logger.d("SwitchSimpleCardVH", "updateSwitchStatus isSingleSwitch=$isSingleSwitch status=$status")

                    // Single-switch mapping: "on" or true means on, and any other string or false
                    // means off. For a list, a single "off" channel makes it off, so [on, off]
                    // shows off and an empty list shows on. Other types use off colours with the
                    // offline text.
                    val result = when (status) {
                        is String -> {
                            when (status) {
                                "on" -> CardSource(
                                    iconStatus = true,
                                    backgroundColor = R.color.switchOn,
                                    contentColor = R.color.titleText,
                                    switchStatus = R.string.SWITCH_ON
                                )

                                else -> CardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = R.string.SWITCH_OFF
                                )
                            }
                        }

                        is Boolean -> {
                            when (status) {
                                true -> CardSource(
                                    iconStatus = true,
                                    backgroundColor = R.color.switchOn,
                                    contentColor = R.color.titleText,
                                    switchStatus = R.string.SWITCH_ON
                                )

                                false -> CardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = R.string.SWITCH_OFF
                                )
                            }
                        }

                        is List<*> -> {
                            val list = status
                            val isOff = list.any { it is MultiSwitchFunction.SwitchChannel && it.switch == "off" }
                            if (isOff) {
                                CardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = R.string.SWITCH_OFF
                                )
                            } else {
                                CardSource(
                                    iconStatus = true,
                                    backgroundColor = R.color.switchOn,
                                    contentColor = R.color.titleText,
                                    switchStatus = R.string.SWITCH_ON
                                )
                            }
                        }

                        else -> {
                            CardSource(
                                iconStatus = false,
                                backgroundColor = R.color.switchOff,
                                contentColor = R.color.descriptionText,
                                switchStatus = R.string.DEVICE_OFFLINE
                            )
                        }
                    }
                    (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(result.backgroundColor))
                    // Publishes the icon state, so collectors of statusOverrideFlow follow the
                    // same on/off decision as the colours and text.
                    _statusOverrideFlow.value = result.iconStatus
                    tvContent.text = mContext.getString(result.switchStatus)
                    tvContent.setTextColor(mContext.getColor(result.contentColor))
                } else {
                    // Multi-switch mapping: a String or Boolean status is read as all on or all
                    // off, and null or other types show all off.
                    val result = when (status) {
                        is String -> {
                            when (status) {
                                "on" -> MulitCardSource(
                                    iconStatus = true,
                                    backgroundColor = R.color.switchOn,
                                    contentColor = R.color.titleText,
                                    switchStatus = mContext.getString(R.string.ALL_ON)

                                )

                                else -> MulitCardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = mContext.getString(R.string.ALL_OFF)
                                )
                            }
                        }

                        is Boolean -> {
                            when (status) {
                                true -> MulitCardSource(
                                    iconStatus = true,
                                    backgroundColor = R.color.switchOn,
                                    contentColor = R.color.titleText,
                                    switchStatus = mContext.getString(R.string.ALL_ON)
                                )

                                false -> MulitCardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = mContext.getString(R.string.ALL_OFF)
                                )
                            }
                        }

                        is List<*> -> {
                            // 拆 "on" 和 "off" 的 outlet
                            val switchList: List<MultiSwitchFunction.SwitchChannel> = status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                            // Only SwitchChannel entries count. A channel whose state is neither
                            // "on" nor "off" lands in neither list.
                            val onOutlets = switchList.filter { it.switch == "on" }
                            val offOutlets = switchList.filter { it.switch == "off" }
                            // No off outlets means all on, which also covers an empty list. No on
                            // outlets means all off. Only a real mix builds the per-outlet text.
                            if (offOutlets.isEmpty()) {
                                MulitCardSource(
                                    iconStatus = true,
                                    backgroundColor = R.color.switchOn,
                                    contentColor = R.color.titleText,
                                    switchStatus = mContext.getString(R.string.ALL_ON)
                                )
                            } else if (onOutlets.isEmpty()) {
                                MulitCardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = mContext.getString(R.string.ALL_OFF)
                                )
                            } else {
                                // 构造 "1/2 On  3/4 Off" 字串
                                val onStr = onOutlets
                                    .sortedBy { it.outlet }
                                    .joinToString("/") { "${it.outlet + 1}" }
                                val offStr = offOutlets
                                    .sortedBy { it.outlet }
                                    .joinToString("/") { "${it.outlet + 1}" }
                                // Outlets are zero-based and shown one-based, in ascending order.
                                // For example, outlets 0 and 1 on with 2 off give "1/2 On  3 Off".
                                // A mixed state uses the off colours and an off icon.
                                val all = "${onStr} On  ${offStr} Off"

                                MulitCardSource(
                                    iconStatus = false,
                                    backgroundColor = R.color.switchOff,
                                    contentColor = R.color.descriptionText,
                                    switchStatus = all
                                )
                            }
                        }

                        else -> {
                            MulitCardSource(
                                iconStatus = false,
                                backgroundColor = R.color.switchOff,
                                contentColor = R.color.descriptionText,
                                switchStatus = mContext.getString(R.string.ALL_OFF)
                            )
                        }
                    }
                    (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(result.backgroundColor))
                    _statusOverrideFlow.value = result.iconStatus
                    tvContent.setTextColor(mContext.getColor(result.contentColor))
                    tvContent.text = result.switchStatus

                }
            }
        }catch (e:Exception){
            // Failures while launching the update are logged and otherwise ignored.
            Logger.d("SwitchSimpleCardVH", "updateSwitchStatus fail")

        }
    }


    /**
     * The detail listener is detached and the collector stopped before the base clear, so a
     * recycled holder neither opens nor updates for its old card.
     */
    override fun clear() {
        Log.e("SwitchSimpleCardVH", "clear called, ivType=$ivType")
        ivDetail.setOnClickListener(null)
        job?.cancel()
        job = null
        super.clear()
    }
}
