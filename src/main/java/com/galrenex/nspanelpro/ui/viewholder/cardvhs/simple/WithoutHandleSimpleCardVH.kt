/*
 * Renders a simple card that has an icon, a name and a trailing status text but no control of its
 * own. bindOthers shows and styles the trailing text. updateOnlineUI sets the icon and colours
 * from the online status. When the card is online and mDelegate is set, updateOnlineUI starts a
 * background collector on the delegate's switch flow and passes each emitted value to
 * updateSwitchStatus, which repaints the card on the main thread. The job field links these calls,
 * so that going offline or rebinding stops the previous collector.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.SwitchSimpleCardVH.MulitCardSource
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 *  简单卡片（无被控功能）: 图标+文本
 */
class WithoutHandleSimpleCardVH(itemView: View,
                                context: Context,
                                val mDelegate: SwitchFunction? = null
)
    : BaseSimpleCardVH(itemView, context)  {

    /**
     * Holds the running switch-flow collector, or null when none is active. It is cancelled and
     * cleared when the card goes offline, and cancelled before a replacement starts.
     */
    var job: Job? = null


    companion object {
        const val TAG = "WithoutHandleSimpleCardVH"
    }

    // 尾部控件
    protected val tvContent: TextView
    /**
     * Runs during construction, so tvContent is set before any bind call reads it.
     */
    init {
        tvContent = itemView.findViewById(R.id.tvContent)
    }

    // 按屏幕尺寸选择的版本样式
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        handle4Inch = { mapOf("tvContent" to  listOf(VersionViewStyle.TextStyle(16f))) },
        handle47Inch = { mapOf("tvContent" to listOf(VersionViewStyle.TextStyle(20f))) }
    ) ?: emptyMap()

    /**
     * Calls super first and then overrides the trailing text's visibility and colour. If
     * inchHandler gives no map, the fallback is an empty map, so no size style is applied.
     */
    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)

        tvContent.apply {
            visibility = View.VISIBLE
            
            // 设置文字颜色
            setTextColor(mContext.getColor(R.color.titleText))
            // The text size is 16f on 4-inch screens and 20f on 4.7-inch screens, and it is
            // applied only when the key is present.
            versionStyles["tvContent"]?.let {
                ViewStyleApplier.applyStyles(this, it)
            }

        }
    }

    override fun updateOnlineUI(onlineStatus: OnlineStatus, card: CardItem) {

        // Launched on Main so that every view change runs on the UI thread, whichever thread calls
        // this method.
        CoroutineScope(Dispatchers.Main).launch {

            //切换状态图片
            val iconResId = ImageResProvider.getSimpleDeviceIconResId(card.uiId, card.id, onlineStatus != OnlineStatus.Offline)
            // Every status other than Offline gets the online colours.
            val background: Int = if (onlineStatus == OnlineStatus.Offline) {
                R.color.offline
            } else {
                R.color.online
            }

            val titleColor = if (onlineStatus == OnlineStatus.Offline) {
                R.color.offLineText
            } else {
                R.color.white
            }
            
            ivType.setImageResource(iconResId)

            // 设置卡片背景色
            tvName.setTextColor(mContext.getColor(titleColor))
            (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(background))

            // Stopping the collector here keeps late switch values from overwriting the offline
            // text.
            if (onlineStatus == OnlineStatus.Offline) {
                tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                tvContent.setTextColor(mContext.getColor(R.color.offLineText))
                job?.cancel()
                job = null
                
            } else {
                // The text stays empty until the flow emits, and it stays empty for good when
                // mDelegate is null.
                tvContent.text = ""

                if (mDelegate != null) {
                    // The previous collector is cancelled before a new one starts, so only one
                    // runs at a time.
                    job?.cancel()
                    job = CoroutineScope(Dispatchers.Default).launch {

                        // If getSwitchFlow returns null, nothing is collected and the job simply
                        // completes. collectLatest drops an unfinished handler when a newer value
                        // arrives.
                        mDelegate.getSwitchFlow(onlineStatus, card.id)?.collectLatest {
                            Log.d(TAG,"updateOnlineUI it=$it  onlineStatus=$onlineStatus")
                            // updateSwitchStatus moves itself onto Main, so calling it from the
                            // Default dispatcher is fine.
                            updateSwitchStatus(it)
                        }
                    }
                }
                 
            }
        }
    }



    // 根据开关状态更新卡片背景色、文字颜色和状态文字
    fun updateSwitchStatus(status: Any?) {
        // Turns a switch value of type String, Boolean or a list of channels into a background
        // colour, a text colour and a status text, then applies them on the main thread.
        CoroutineScope(Dispatchers.Main).launch {

            val cardSource = when (status) {

                is String -> {

                    // Only the exact string "on" counts as on, and every other string shows all
                    // off.
                    if (status == "on") {
                        MulitCardSource(true, R.color.switchOn, R.color.titleText,mContext.getString(R.string.ALL_ON) )
                    } else {
                        MulitCardSource(false, R.color.switchOff, R.color.descriptionText,  mContext.getString(R.string.ALL_OFF))
                    }
                }
                is Boolean -> {
                    if (status) {
                        MulitCardSource(true, R.color.switchOn, R.color.titleText,mContext.getString(R.string.ALL_ON))
                    } else {
                        MulitCardSource(false, R.color.switchOff, R.color.descriptionText,  mContext.getString(R.string.ALL_OFF))
                    }
                }
                is List<*> -> { //多控
                    // Elements that are not SwitchChannel are dropped, and a channel whose switch
                    // is neither "on" nor "off" falls into neither group.
                    val switches = status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()

                    val onSwitches = switches.filter { it.switch == "on" }
                    val offSwitches = switches.filter { it.switch == "off" }
                    // 格式化开关状态字符串
                    if (offSwitches.isEmpty()) {
                        MulitCardSource(true, R.color.switchOn, R.color.titleText,mContext.getString(R.string.ALL_ON) )
                    }else if (onSwitches.isEmpty()) {
                        MulitCardSource(false, R.color.switchOff, R.color.descriptionText,mContext.getString(R.string.ALL_OFF) )
                    }else {

                        // Outlets are shown 1-based and in ascending order. For example, outlets 0
                        // and 2 on with outlet 1 off give "1/3 On  2 Off".
                        val onOutlets = onSwitches.sortedBy { it.outlet }
                            .joinToString(separator = "/") { (it.outlet + 1).toString() }
                        val offOutlets = offSwitches.sortedBy { it.outlet }
                            .joinToString(separator = "/") { (it.outlet + 1).toString() }

                        val statusText = "$onOutlets On  $offOutlets Off"
                        // A mix of on and off channels is drawn with the off colours.
                        MulitCardSource(false, R.color.switchOff, R.color.descriptionText, statusText)
                    }
                }
                else -> {
                    // null and any unlisted type fall back to the all-off look.
                    MulitCardSource(false, R.color.switchOff, R.color.descriptionText,  mContext.getString(R.string.ALL_OFF))
                }
            }

            // 设置卡片背景色
            (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(cardSource.backgroundColor))
            tvContent.setTextColor(mContext.getColor(cardSource.contentColor))
            // 设置状态文字
            tvContent.text = cardSource.switchStatus
        }
    }

    /**
     * A click always opens the detail page for this card, whatever its online or switch state.
     */
    override suspend fun onClickItem(card: CardItem) {
        //点击进入二级交互页面
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }
}
