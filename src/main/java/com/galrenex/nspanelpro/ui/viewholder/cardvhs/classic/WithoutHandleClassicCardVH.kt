/*
 * A classic device card view holder that shows a content line under the device name and hands the
 * card to DeviceCardUtils.lunchDetailActivity when its mode icon or the item is clicked.
 * bindOthers shows the content text, applies the screen-size text style, widens the icon's touch
 * area and wires the click. updateOnlineUI repaints the card on the main thread. Offline cards get
 * the offline label and lose their switch collector. Online cards with a SwitchFunction start a
 * background collector whose values go through updateSwitchBgColor. The one shared piece of state
 * is that collector's Job, cancelled on each new online update, on going offline and in clear.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * mDelegate is optional; when it is null an online card keeps the plain online background with
 * empty content text and never starts a collector.
 */
class WithoutHandleClassicCardVH(
    itemView: View,
    context: Context,
    private val mDelegate: SwitchFunction? = null
) : BaseClassicCardVH(itemView, context) {

    companion object {
        const val TAG = "WithoutHandleClassicCardVH"
    }

    protected val tvContent: TextView = itemView.findViewById(R.id.tvContent)

    // Text size of tvContent depends on the screen size variant
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {
            // If inchHandler returns null, the map falls back to empty and bindOthers applies no
            // style to tvContent.
            mapOf(
                "tvContent" to listOf(
                    VersionViewStyle.TextStyle(16f)
                )
            )
        },
        {
            mapOf(
                "tvContent" to listOf(
                    VersionViewStyle.TextStyle(20f)
                )
            )
        }
    ) ?: emptyMap()

    private val ivModeIcon: ImageView = itemView.findViewById(R.id.ivModeIcon)
    private val tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
    /**
     * Holds the running switch collector so it can be cancelled before a new one starts, when the
     * device goes offline, or when the holder is cleared.
     */
    private var job: Job? = null

    /**
     * 绑定其他视图特定项
     */
    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)

        // Set on every bind, so a recycled view always shows the content line.
        tvContent.visibility = View.VISIBLE

        versionStyles["tvContent"]?.let { styles ->
            ViewStyleApplier.applyStyles(tvContent, styles)
        }
        (itemView as? ViewGroup)?.let {
            // Enlarges ivModeIcon's touch area inside the card, passing 12 to the extension, so
            // the small icon is easier to hit.
            with(ViewExtensions) { it.expandChildTouchArea(ivModeIcon, 12) }
        }

        ivModeIcon.setOnClickListener {
            // The click goes through the base class's handleItemClick, which passes the card into
            // the lambda that opens the detail screen.
            handleItemClick(card) {
                DeviceCardUtils.lunchDetailActivity(mContext, it)
            }
        }
    }

    override suspend fun onClickItem(card: CardItem) {
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        // Launched on Main so the view changes run on the UI thread whatever thread reports the
        // status; each call makes its own scope.
        CoroutineScope(Dispatchers.Main).launch {
            // Any status other than Offline is treated as online.
            val isOnline = onlineStatus != DeviceStatusManager.OnlineStatus.Offline
            val descColor: Int
            val pointDrawableId: Int

            if (isOnline) {
                descColor = R.color.white
                pointDrawableId = R.drawable.suspension_point
            } else {
                // 显示 Offline
                descColor = R.color.classicOffLineText
                pointDrawableId = R.drawable.suspension_point_offline
            }

            ivModeIcon.setImageResource(pointDrawableId)
            tvDeviceName.setTextColor(mContext.getColor(descColor))

            if (!isOnline) {
                tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                tvContent.setTextColor(mContext.getColor(R.color.classicOffLineText))
                (itemView as? MaterialCardView)?.background = offlineDrawable
                // Cancelled so a late switch value cannot overwrite the offline label and
                // background.
                job?.cancel()
                job = null
                return@launch
            }

            // Cleared until the collector delivers its first switch value.
            tvContent.text = ""

            if (mDelegate == null) {
                (itemView as? MaterialCardView)?.background = onlineDrawable
                return@launch
            }

            // Collect the switch state and reflect it on the card
            job?.cancel()
            // The collector runs on Default, and updateSwitchBgColor moves back to Main for the
            // view work. If getSwitchFlow returns null, nothing is collected and the job just
            // ends.
            job = CoroutineScope(Dispatchers.Default).launch {
                mDelegate.getSwitchFlow(onlineStatus, card.id)?.collectLatest {
                    updateSwitchBgColor(it)
                }
            }
        }
    }

    /**
     * Groups the background, the text color resource and the status text chosen for one switch
     * value.
     */
    data class MulitCardSource(val backgroundColor: Drawable?, val contentColor: Int, val switchStatus: String)

    /**
     * Accepts a String ("on" means on), a Boolean, or a list of multi-switch channels. Any other
     * value, null included, gives the offline background with the ALL_OFF text.
     */
    private fun updateSwitchBgColor(switchFunction: Any?) {
        CoroutineScope(Dispatchers.Main).launch {
            val mulitCardSource = when (switchFunction) {
                is String -> {
                    // single route
                    if (switchFunction == "on") {
                        MulitCardSource(activeDrawable, R.color.titleText, mContext.getString(R.string.ALL_ON))
                    } else {
                        MulitCardSource(onlineDrawable, R.color.descriptionText, mContext.getString(R.string.ALL_OFF))
                    }
                }

                is Boolean -> {
                    // single route
                    if (switchFunction) {
                        MulitCardSource(activeDrawable, R.color.titleText, mContext.getString(R.string.ALL_ON))
                    } else {
                        MulitCardSource(onlineDrawable, R.color.descriptionText, mContext.getString(R.string.ALL_OFF))
                    }
                }

                is List<*> -> {
                    // List elements that are not SwitchChannel are dropped. A channel whose switch
                    // is neither "on" nor "off" counts in neither group, and an empty list has no
                    // off channels, so it shows ALL_ON.
                    val switchChannels = switchFunction.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                    val onChannels = switchChannels.filter { it.switch == "on" }
                    val offChannels = switchChannels.filter { it.switch == "off" }

                    if (offChannels.isEmpty()) {
                        // multi route -> on
                        MulitCardSource(activeDrawable, R.color.titleText, mContext.getString(R.string.ALL_ON))
                    } else if (onChannels.isEmpty()) {
                        // multi route -> off
                        MulitCardSource(
                            onlineDrawable, R.color.descriptionText, mContext.getString(R.string.ALL_OFF)
                        )
                    } else {
                        // multi route -> on/off
                        val onOutletsString = onChannels.sortedBy { it.outlet }.joinToString("/") {
                            (it.outlet + 1).toString()
                        }
                        val offOutletsString = offChannels.sortedBy { it.outlet }.joinToString("/") {
                            (it.outlet + 1).toString()
                        }
                        // Outlets are zero-based, so each is shown plus one. For example, outlets
                        // 0 and 2 on and outlet 1 off give "1/3 On  2 Off".
                        val showTextStr = "$onOutletsString On  $offOutletsString Off"
                        // show content
                        MulitCardSource(onlineDrawable, R.color.descriptionText, showTextStr)
                    }
                }

                else -> {
                    // 离线
                    MulitCardSource(offlineDrawable, R.color.descriptionText, mContext.getString(R.string.ALL_OFF))
                }
            }

            tvContent.text = mulitCardSource.switchStatus
            // A failing getColor is only logged. The text and background are still updated.
            runCatching {
                tvContent.setTextColor(mContext.getColor(mulitCardSource.contentColor))
            }.onFailure {
                Log.e(TAG, "setTextColor failed", it)
            }
            (itemView as? MaterialCardView)?.background = mulitCardSource.backgroundColor
        }
    }

    override fun clear() {
        // Stops the switch collector, so a recycled view is not repainted by its old card.
        job?.cancel()
        job = null
        super.clear()
    }
}
