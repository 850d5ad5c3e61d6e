/*
 * Shows a device card whose content line reflects the device's online state and a reported work
 * state. updateOnlineUI is the entry point. It records the online status and recolors the text and
 * card background on the main thread. It then applies the delegate's current work state and, while
 * the device is online, starts a background collector on the delegate's work-state flow that feeds
 * updateStatus. updateStatus switches back to the main thread and either publishes an icon
 * override for group devices or maps the state string to a label and color. The job field holds
 * the single live collector, which is cancelled on each updateOnlineUI call.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.animation.ObjectAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.galrenex.nspanelpro.utils.ImageResProvider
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

class StatusDetailSimpleCardVH(itemView: View, context: Context, delegate: InfoShowCardFunction) :
    BaseSimpleCardVH(itemView, context) {
    companion object {
        const val TAG = "StatusSimpleCardVH"

        /**
         * inchHandler picks one of two builders, and the second scales every text size by 1.25 (16
         * to 20, 32 to 40); a null result leaves an empty map.
         */
        private val versionStyles: Map<String, List<VersionViewStyle>> =
            VersionUtils.inchHandler({
                mapOf(
                    "content" to listOf(VersionViewStyle.TextStyle(16f)),
                    "topText" to listOf(VersionViewStyle.TextStyle(32f))
                )
            }, {
                mapOf(
                    "content" to listOf(VersionViewStyle.TextStyle(20f)),
                    "topText" to listOf(VersionViewStyle.TextStyle(40f))
                )
            }) ?: mapOf()
    }

    val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    private val temperatureAndHumidityWrapper: LinearLayout = itemView.findViewById(R.id.temperatureAndHumidityWrapper)
    private val topTextWrapper: LinearLayout = itemView.findViewById(R.id.topTextWrapper)
    private val topText: TextView = itemView.findViewById(R.id.topText)
    private val topTextTopDesc: TextView = itemView.findViewById(R.id.topTextTopDesc)
    private val topTextBottomDesc: TextView = itemView.findViewById(R.id.topTextBottomDesc)

    private val bottomTextWrapper: LinearLayout = itemView.findViewById(R.id.bottomTextWrapper)
    private val bottomText: TextView = itemView.findViewById(R.id.bottomText)
    private val bottomTextTopDesc: TextView = itemView.findViewById(R.id.bottomTextTopDesc)
    private val bottomTextBottomDesc: TextView = itemView.findViewById(R.id.bottomTextBottomDesc)

    /**
     * Starts as the offline color until updateOnlineUI overwrites it.
     */
    var defaultTextColor: Int = mContext.getColor(R.color.offLineText)
    /**
     * Collector of the work-state flow, running on Dispatchers.Default; it is cancelled on every
     * updateOnlineUI call and left null while offline.
     */
    var job: Job? = null
    val mDelegate: InfoShowCardFunction = delegate

    private var onlineStatus: DeviceStatusManager.OnlineStatus = DeviceStatusManager.OnlineStatus.Offline
    /**
     * Null means no icon override. updateStatus sets it for group devices and resetCardToOffline
     * clears it.
     */
    val _iconOverrideFlow = MutableStateFlow<Int?>(null)
    override val iconOverrideFlow: StateFlow<Int?> get() = _iconOverrideFlow
    private var animator: ObjectAnimator? = null

    /**
     * Hides the top text block and the bottom value and its upper description, leaving only the
     * content line, the type icon and the bottom lower description visible.
     */
    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        topTextWrapper.visibility = View.GONE
        bottomTextWrapper.visibility = View.VISIBLE
        tvContent.visibility = View.VISIBLE
        ivType.visibility = View.VISIBLE
        bottomText.visibility = View.GONE
        bottomTextTopDesc.visibility = View.GONE
    }

    override suspend fun onClickItem(card: CardItem) {
        try {
            // Any exception from opening the detail screen is logged and swallowed, so the click
            // handler itself does not throw.
            DeviceCardUtils.lunchDetailActivity(mContext, card)
        } catch (e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        this.onlineStatus = onlineStatus
        // Runs in a new Main-dispatcher scope, so the view changes below happen on the main thread
        // whatever thread calls this method.
        CoroutineScope(Dispatchers.Main).launch {
            // Every status other than Offline counts as online.
            val isOnline = onlineStatus != DeviceStatusManager.OnlineStatus.Offline
            val color = if (isOnline) R.color.white else R.color.offLineText
            defaultTextColor = mContext.getColor(color)
            tvContent.setTextColor(defaultTextColor)
            tvName.setTextColor(mContext.getColor(color))

            // Applies the current state at once, but only when online, so the card does not wait
            // for the flow's first emission.
            mDelegate.getWorkState(card.id)?.takeIf { isOnline }?.let {
                updateStatus(it, card, isOnline)
            }

            (itemView as? MaterialCardView)?.setCardBackgroundColor(
                mContext.getColor(
                    if (isOnline) R.color.online else R.color.offline
                )
            )
            // When offline, the content shows the offline string, the running collector stops, and
            // no new collector starts.
            if (!isOnline) {
                tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                tvContent.setTextColor(mContext.getColor(R.color.offLineText))
                job?.cancel()
                job = null
                return@launch
            }

            // Cancelling before relaunching keeps at most one collector per holder when this
            // method is called repeatedly.
            job?.cancel()
            job = CoroutineScope(Dispatchers.Default).launch {
                // distinctUntilChanged drops repeated equal states. If the delegate returns no
                // flow, nothing is collected and the job finishes at once.
                mDelegate.getWorkStateFlow(onlineStatus, card.id)?.distinctUntilChanged()?.collectLatest {
                    updateStatus(it, card, isOnline)
                }
            }
        }
    }

    /**
     * Clears the icon override, empties the content text, recolors both text views to the offline
     * color and stops the type icon's blink animation.
     */
    private fun resetCardToOffline(card: CardItem) {
        _iconOverrideFlow.value = null
        ContextCompat.getColor(mContext, R.color.offLineText).let { offlineTextColor ->
            tvContent.apply { setTextColor(offlineTextColor) }
            tvContent.text = ""
            tvName.setTextColor(offlineTextColor)
            DeviceCardUIDisplayUtil.stopBlinkAnimation(ivType, animator)
            animator = null
        }
    }


    fun updateStatus(status: Any?, card: CardItem, isOnline: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            // Only String states are handled. For example, an Int 1 ends the coroutine with no
            // change, while the string "1" proceeds.
            val workState = status as? String?:return@launch
            // The device is looked up again on every update to learn whether it is a group.
            val device = DeviceRepository.getInstance(mContext)
                .getDeviceById(card.id)
            // Groups show an icon override instead of the work-state text
            if (device?.type == "group") {
                _iconOverrideFlow.value = ImageResProvider.getSimpleDeviceIconResId(card.uiId, card.id, true)
            } else {
                val uiId = card.uiId
                Logger.d(TAG, "updateStatus workState:$workState  uiid:$uiId")
                // "1" gives HEATING in yellow. "0" and any other string, such as "2", give
                // INSULATION in green.
                val (textRes, colorRes) = when (workState) {
                    "0" -> R.string.INSULATION to R.color.greenStatus
                    "1" -> R.string.HEATING to R.color.yellowStatus
                    else -> R.string.INSULATION to R.color.greenStatus
                }
                tvContent.text = mContext.getString(textRes)
                tvContent.setTextColor(mContext.getColor(colorRes))
            }
        }
    }
}
