/*
 * Binds a simple card's name, icon, online colors and tap handling. bindName sets the text and
 * applies size styles for the current screen size. bindDeviceIcon acts only on "device" or "group"
 * items: it starts an icon job and then bindDeviceStatus. bindDeviceStatus merges two status flows
 * into one OnlineStatus and feeds each change to updateOnlineUI on the main thread. Taps go
 * through handleItemClick, which checks the PIN and that the device is fully online before running
 * the action. Subclasses can skip these checks, and clear cancels both background jobs.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.BaseCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Simple 卡片基类：名称、图标、在线状态与点击事件的通用绑定。
 */
open class BaseSimpleCardVH(itemView: View, context: Context) : BaseCardVH(itemView) {
    companion object {
        const val TAG = "BaseSimpleCardVH"

        /**
         * Computed once for the class through VersionUtils.inchHandler, with a 4-inch and a
         * 4.7-inch variant. If the handler returns null the map is empty and bindName applies no
         * styles. The keys must match the lookups in bindName.
         */
        private val versionStyles: Map<String, List<VersionViewStyle>> =
            VersionUtils.inchHandler<Map<String, List<VersionViewStyle>>>(
                handle4Inch = {
                mapOf(
                    "tvName" to listOf(
                        VersionViewStyle.TextStyle(
                            textSizeSp = 16f
                        )
                    ),
                    "ivType" to listOf(
                        VersionViewStyle.IconStyle(width = 40f, height = 40f)
                    ),
                    "card" to listOf(
                        VersionViewStyle.LayoutSizeStyle(height = 158f)
                    )
                )
            },
                handle47Inch = {
                    mapOf(
                        "tvName" to listOf(
                            VersionViewStyle.TextStyle(
                                textSizeSp = 20f
                            )
                        ),
                        "ivType" to listOf(
                            VersionViewStyle.IconStyle(width = 60f, height = 60f)
                        ),
                        "card" to listOf(
                            VersionViewStyle.LayoutSizeStyle(height = 163f)
                        )
                    )
                }
            ) ?: emptyMap()
    }

    /**
     * Kept so that a rebind or clear can cancel the previous collectors; otherwise an old card's
     * flows could keep writing into a recycled view.
     */
    private var iconJob: kotlinx.coroutines.Job? = null
    private var onlineJob: kotlinx.coroutines.Job? = null

    internal val tvName: TextView = itemView.findViewById(R.id.tvName)
    protected val ivType: ImageView = itemView.findViewById(R.id.ivType)
    open val mContext: Context = context
    /**
     * Set on each status bind and null until a device or group item is bound. It exposes the same
     * combined flow that drives the colors.
     */
    var mOnlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus?>? = null

    /**
     * 本地覆盖图标，默认为 null，子类可覆写提供。
     */
    protected open val iconOverrideFlow: Flow<Int?>? = null

    /**
     * 本地覆盖在线状态，默认为 null，子类可覆写提供。
     */
    protected open val statusOverrideFlow: Flow<Boolean?>? = null

    override fun bindName(item: CardItem) {
        super.bindName(item)
        Log.d(TAG, "绑定卡片数据: id=${item.id}, name=${item.name}")
        tvName.text = item.name
        
        // 应用版本特定样式
        versionStyles["tvName"]?.let { ViewStyleApplier.applyStyles(tvName, it) }
        // Styles are reapplied on every bind, so the sizes hold even if something else changed the
        // views in between.
        versionStyles["ivType"]?.let { ViewStyleApplier.applyStyles(ivType, it) }
        versionStyles["card"]?.let { ViewStyleApplier.applyStyles(itemView, it) }
    }

    override fun bindDeviceIcon(item: CardItem) {
        super.bindDeviceIcon(item)
        // Items of any other type get no icon or status binding from this class.
        val isDevice = item.type == "device"
        val isGroup = item.type == "group"

        if (isDevice || isGroup) {
            // Cancel before replacing, so only one icon collector runs per holder.
            iconJob?.cancel()
            iconJob = DeviceCardUtils.bindIconAuto(
                imageView = ivType,
                scope = CoroutineScope(Dispatchers.Default),
                context = mContext,
                uiId = item.uiId,
                deviceId = item.id,
                isClassicTheme = false,
                iconOverrideFlow = iconOverrideFlow,
                statusFlow = statusOverrideFlow,
            )
            // Status binding happens only through this path, so non-device cards never get online
            // colors or mOnlineStatusFlow.
            bindDeviceStatus(item)
        }
    }
    override fun bindEvents(item: CardItem) {
        super.bindEvents(item)
        itemView.setOnClickListener {
            // 点击前的预判逻辑（基类默认true，子类可覆写返回false跳过）
            if (shouldCheckBeforeClick()) {
                handleItemClick(item) { onClickItem(it) }
            } else {
                // 跳过预判，直接执行点击逻辑
                CoroutineScope(Dispatchers.IO).launch {
                    onClickItem(item)
                }
            }
        }
        // 长按事件处理
        itemView.setOnLongClickListener {
            if (shouldCheckBeforeLongClick()) {
                handleItemClick(item) { onLongClickItem(it) }
            } else {
                // 跳过预判，直接执行长按逻辑
                CoroutineScope(Dispatchers.IO).launch {
                    onLongClickItem(item)
                }
            }
            // Returns true at once in both branches, even though the work is async and the checks
            // may later reject it.
            true // 返回true表示已经处理了长按事件
        }
    }

    /**
     * PIN unlock is checked first, then online state, and only then the action. Everything runs on
     * IO, so the action must switch to Main for any view work.
     */
    fun handleItemClick(card: CardItem, action: suspend (CardItem) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // 点击前的预判：校验 PIN 解锁
            if(!PinCodeHelper.pinCodeUnlockedHandle(mContext)){
                return@launch
            }
            
            // 检查设备离线情况
            if (!DeviceStatusManager.isDeviceAllOnline(card.id)) {
                // The offline error is shown on Main because the check runs on IO.
                CoroutineScope(Dispatchers.Main).launch {
                    OperatorErrorManager.interceptResponse(mContext, OperatorUtil.DEVICE_IS_OFFLINE)
                }
                return@launch
            }

            action(card)
        }
    }

    private fun bindDeviceStatus(card: CardItem) {
        Log.i(TAG, "start")
        // combine emits only once both flows have emitted, and then on each change of either. LAN
        // wins over cloud: (online=false, lan=true) gives LanOnline, (true, false) gives Online,
        // and (false, false) gives Offline.
        val onlineFlow = combine(
            DeviceStatusManager.observeOnlineStatus(card.id),
            DeviceStatusManager.observeLanOnlineStatus(card.id)
            ) { online, lan ->
                Log.i(TAG, "online:$online, lanOnline: $lan")
                when {
                    lan -> DeviceStatusManager.OnlineStatus.LanOnline
                    online -> DeviceStatusManager.OnlineStatus.Online
                    else -> DeviceStatusManager.OnlineStatus.Offline
                }
            }.also { mOnlineStatusFlow = it }
        // Cancelling the old collector stops a previous card's status from repainting this holder
        // after a rebind.
        onlineJob?.cancel()
        onlineJob = CoroutineScope(Dispatchers.Default).launch {
            Logger.d(TAG,"准备监听在线离线状态 ${card.id}_${card.uiId}")
            // distinctUntilChanged drops repeats, so a second Online in a row does not repaint.
            // Each distinct value is passed to updateOnlineUI.
            onlineFlow.distinctUntilChanged().collectLatest { status ->
                updateOnlineUI(status, card)
            }
        }
    }

    open fun updateDeviceStatus(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        card: CardItem
    ) {
    }

    open fun updateOnlineUI(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        card: CardItem
    ) {
        // Called from the Default collector, so the view updates are sent to Main.
        CoroutineScope(Dispatchers.Main).launch {
            // Only Offline changes the look. Online and LanOnline both get the online background
            // and white text.
            val bgResId = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                R.color.offline
            } else {
                R.color.online
            }
            val textColorId = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                R.color.offLineText
            } else {
                R.color.white
            }
            tvName.setTextColor(mContext.getColor(textColorId))
            (itemView as? MaterialCardView)?.setCardBackgroundColor(mContext.getColor(bgResId))
        }
    }

    /**
     * 单击卡片触发
     *
     * @param card The CardItem that was clicked
     */
    open suspend fun onClickItem(card: CardItem) {
        // The default only logs; subclasses override it. It is called from an IO coroutine.
        Log.d(TAG, "onClickItem card : $card ")
    }

    /**
     * 长按卡片触发
     *
     * @param card The CardItem that was long-pressed
     */
    open suspend fun onLongClickItem(card: CardItem) {
        // Same as onClickItem: log only by default, and it runs on IO.
        Log.d(TAG, "onLongClickItem card : $card ")
    }

    override fun clear(){
        // 取消在线状态监听协程
        onlineJob?.cancel()
        // Nulling the fields means a later clear or rebind does not cancel an already finished job
        // again.
        onlineJob = null
        // 取消图标状态监听协程
        iconJob?.cancel()
        iconJob = null
        // Own jobs are stopped before the base class clears.
        super.clear()
    }

    /**
     * 是否在点击前进行预判处理（设备在线检查、PIN码解锁检查等）
     * 默认为true，子类可以覆写返回false来跳过预判逻辑
     */
    open fun shouldCheckBeforeClick(): Boolean = true

    /**
     * 是否在长按前进行预判处理（设备在线检查、PIN码解锁检查等）
     * 默认为true，子类可以覆写返回false来跳过预判逻辑
     */
    open fun shouldCheckBeforeLongClick(): Boolean = true
}
