/*
 * Binds one grid card to one device. bind loads the device record and its protocol, applies the
 * current online status, wires the card and detail-button clicks, starts the icon binding, and
 * then collects the device record from the repository. Each record update refreshes the name,
 * restarts the online-status collection and shows the card; a null record hides it. Online-status
 * updates set the card's alpha and offline text. The shared fields deviceEntity, protocol and
 * onlineStatus are filled by initThingData and initOnlineStatus, so bind runs those first. unbind
 * cancels the three jobs, and cleanup also cancels the scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device

import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.Throttler
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.UICoverUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig.ScreenType
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder.Options
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/*设备布局如下：
* container就是最外层的卡片
* detailIcon是设备detailIcon按钮
* */
abstract class BaseThingGridViewHolder(
    context: Context,
    container: View
) : BaseGridViewHolder(
    context,
    container
) {
    /**
     * Built from deviceEntity.uiId in initProtocol. Reading it before initThingData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var protocol: BaseProtocol
        protected set

    // 不同屏幕下的内容字体大小
    protected val StyleAdapter = UIAdapterMap(
        mapOf("contentTextSize" to 16f),
        mapOf("contentTextSize" to 20f),
        mapOf("contentTextSize" to 20f)
    )

    /**
     * Looked up once in init. It stays null when the lookup finds nothing or throws, and every
     * later use is null-safe.
     */
    protected var detailIcon: MaterialCardView? = null

    /**
     * job holds the device-record collection, iconJob the icon binding, and onlineStatusJob the
     * status collection; unbind cancels all three.
     */
    private var job: Job? = null
    private var iconJob: Job? = null
    /**
     * Runs on Main under a SupervisorJob, so one failing child does not cancel the others. The
     * scope lives until cleanup.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var onlineStatusJob: Job? = null

    /**
     * Written by setupDetailView. setupViews logs it before calling that method, so the log shows
     * the value left from the previous bind.
     */
    protected var isDetailIconVisible: Boolean = false
    lateinit var deviceEntity: DeviceEntity
        protected set
    protected var isOnline = false

    /**
     * Lazy, so the color is resolved only on first use.
     */
    protected val switchOnColor: Int by lazy {
        ContextCompat.getColor(context, R.color.switchOn)
    }

    protected val switchOffDrawable: Int by lazy {
        // Despite its name, this holds a color int from getColor, not a drawable.
        ContextCompat.getColor(context, R.color.smokyEmber)
    }

    protected lateinit var onlineStatus: OnlineStatus

    /**
     * Subclasses may override these two flows; both are passed to bindIconAuto and are null by
     * default.
     */
    protected open val statusOverrideFlow: Flow<Boolean?>? = null

    protected open val iconOverrideFlow: Flow<Int?>? = null

    protected fun getCardBackgroundColorInt(isActive: Boolean): Int {
        return if (isActive) switchOnColor else switchOffDrawable
    }

    /**
     * Limits container clicks to one per 1000 ms. The detail-button listener calls
     * navigateToDeviceDetail directly, without throttling.
     */
    protected val throttler = Throttler(1000L)

    init {
        try {
            detailIcon = container.findViewById(R.id.detailIcon)
        } catch (e: Exception) {
            Log.e(TAG, "获取节点失败: $e")
        }
    }

    /**
     * In RTL it flips the whole card view horizontally, contents included; in LTR scaleX is left
     * as it is.
     */
    fun MaterialCardView.mirrorCornersIfRtl() {
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            Log.i(TAG, "当前是rtl布局")
            scaleX = -1f
        }
    }

    // 图标尺寸配置矩阵
    protected fun getDetailIconSizeMatrix(
        screenType: ScreenType
    ): List<List<Float?>> = when (screenType) {
        // Sizes are in dp and indexed [rowSpan - 1][columnSpan - 1], so spans must be 1 to 3. A
        // null entry means no size is set here, and the caller falls back to 100.
        ScreenType.NsPanelPro120Vertical -> listOf(
            listOf(64f, 102f, 102f),
            listOf(102f, 128f, 128f),
            listOf(102f, null, null)
        )

        ScreenType.NsPanelPro120Landscape -> listOf(
            listOf(72f, 72f, 102f),
            listOf(102f, 128f, 128f),
            listOf(102f, null, null)
        )

        ScreenType.NsPanelPro195, ScreenType.NsPanelPro278 -> listOf(
            listOf(52f, 64f, 64f),
            listOf(64f, 102f, 128f),
            listOf(64f, null, null)
        )
    }

    override fun adaptViewToScreen(options: Options) {
        super.adaptViewToScreen(options)
        // Every screen type in StyleAdapter defines contentTextSize.
        val newContentSize: Float = VersionUtils.getAdapterKey<Float>(
            StyleAdapter,
            "contentTextSize"
        )!!
        contentText?.setTextSize(newContentSize)

        detailIcon?.let {
            // 如果是RTL布局，则镜像详情按钮
            it.mirrorCornersIfRtl()

            val params = it.layoutParams
            // Example: NsPanelPro120Vertical with rowSpan 2 and columnSpan 3 gives row 1, column
            // 2, which is 128 dp.
            val size = getDetailIconSizeMatrix(options.screenType)[options.rowSpan - 1][options.columnSpan - 1]
            // The fallback 100 is not passed through dpToPx, so it is 100 px. Example: rowSpan 3
            // with columnSpan 2 hits null and gives 100 px.
            params.width = (size?.let { UICoverUtils.dpToPx(it) } ?: 100).toInt()
            params.height = (size?.let { UICoverUtils.dpToPx(it) } ?: 100).toInt()
            it.layoutParams = params
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        if (payload == null) return
        // With a null payload or id, only super.bind runs, and no jobs or listeners are set up for
        // this bind.
        val deviceId = payload.id ?: return
        Log.d(TAG, "绑定设备视图 $payload $options")

        // The order matters: setupViews, observeDeviceIcon and the observers read deviceEntity and
        // isOnline, which these first two calls set.
        initThingData(deviceId, payload, options)
        initOnlineStatus(deviceId, payload, options)
        setupViews(payload, options)
        observeDeviceIcon(payload, options)
        observeThingData(deviceId, payload, options)
    }

    open protected suspend fun initThingData(
        deviceId: String,
        payload: Payload?,
        options: Options
    ) {
        // The !! throws NullPointerException when the repository has no device with this id, and
        // bind stops there.
        deviceEntity = DeviceRepository.getInstance(context).getDeviceById(deviceId)!!
        initProtocol()
        updateName(payload, options)
    }

    open protected fun initOnlineStatus(
        deviceId: String,
        payload: Payload?,
        options: Options
    ) {
        Log.d(TAG, "初始化设备在线状态")
        // This is a one-time snapshot. Live updates start only when observeThingData's first
        // record triggers observeOnlineStatus.
        val status = DeviceStatusManager.getDeviceStatus(deviceId)
        updateOnlineStatus(DeviceStatusManager.getOnlineStatus(status))
        handleOnlineStatusChange(payload, options)
    }

    private fun observeThingData(
        deviceId: String,
        payload: Payload?,
        options: Options
    ) {
        job = scope.launch {
            Log.d(TAG, "首页监听设备信息")
            // distinctUntilChanged drops emissions equal to the previous record, so an identical
            // record does not restart the status collection.
            DeviceRepository.getInstance(context).getDeviceFlowById(deviceId).distinctUntilChanged()
                .collectLatest { it: DeviceEntity? ->
                    Log.d(TAG, "设备信息更新 $it")
                    if (it == null) {
                        // The card is hidden but stays bound; a later non-null record makes it
                        // visible again.
                        container.visibility = View.GONE
                    } else {
                        deviceEntity = it
                        updateName(payload, options)
                        // Restarted on each record change so that the collection follows the
                        // current deviceEntity.deviceId.
                        observeOnlineStatus(payload, options)
                        container.visibility = View.VISIBLE
                    }
                }
        }
    }

    /**
     * 根据设备的uiId初始化协议
     */
    private fun initProtocol() {
        val uiId = deviceEntity.uiId
        protocol = UIIDCommonConfig.createProtocol(uiId)
    }

    protected fun observeOnlineStatus(
        payload: Payload?,
        options: Options
    ) {
        // The previous collector is cancelled first, so at most one status collection runs for
        // this holder.
        onlineStatusJob?.cancel()
        onlineStatusJob = null
        val deviceId = deviceEntity.deviceId
        onlineStatusJob = scope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest {
                Log.d(TAG, "设备在线状态更新 $it")
                updateOnlineStatus(it)
                handleOnlineStatusChange(payload, options)
            }
        }
    }

    protected fun updateOnlineStatus(onlineStatus: OnlineStatus) {
        this.onlineStatus = onlineStatus
        // Every status other than Offline counts as online, and that is what drives alpha, content
        // and the click gating.
        this.isOnline = onlineStatus != OnlineStatus.Offline
    }

    protected open fun handleOnlineStatusChange(payload: Payload?, options: Options) {
        // 在线状态发生变化时，处理UI变化
        // 默认逻辑：更新透明度和内容
        updateAlpha()
        // Subclasses that override this replace both steps unless they call super.
        updateContent()
    }

    protected open fun handleContainerClick(payload: Payload?, options: Options) {
        // 点击视图时，处理逻辑
        throttler.invoke {
            navigateToDeviceDetail()
        }
    }

    /**
     * 设置详情按钮的显示逻辑
     */
    protected open fun setupDetailView(
        detailView: MaterialCardView?,
        payload: Payload?,
        options: Options
    ) {
        // 获取显示详情按钮的标志
        isDetailIconVisible =
            (options.extra?.get("showDetailIcon") == true) && detailView != null

        // 设置可见性
        detailView?.visibility =
            if (isDetailIconVisible) View.VISIBLE else View.GONE
        // The enlarged touch area applies even when the button is GONE, but a gone view receives
        // no clicks.
        detailView?.expandTouchArea(20, 20)
        detailView?.setOnClickListener {
            navigateToDeviceDetail()
        }
    }

    /**
     * 设置视图逻辑，子类可重写
     * @param payload 设备负载
     * @param options 选项
     */
    protected open fun setupViews(payload: Payload?, options: Options) {
        Log.d(
            TAG, "绑定视图：payload=$payload isDetailIconVisible=${isDetailIconVisible}"
        )
        setupDetailView(detailIcon, payload, options)
        container.setOnClickListener {
            handleContainerClick(payload, options)
        }
    }

    fun updateAlpha() {
        // Example: an Offline status gives isOnline false, which sets alpha 0.5; any other status
        // gives 1.
        val alpha = if (isOnline) 1f else 0.5f
        container.alpha = alpha
    }

    fun updateContent() {
        if (!isOnline) {
            contentText?.text = context.getString(R.string.DEVICE_OFFLINE)
            contentText?.setTextColor(context.getColor(R.color.descriptionText))
        } else {
            // Only the text is cleared; the description color set in the offline branch is not
            // reset here.
            contentText?.text = ""
        }
    }

    protected open fun observeDeviceIcon(payload: Payload, options: Options) {
        val deviceId = deviceEntity.deviceId
        // A numeric outlet forces uiId 1 for the icon, while the protocol still comes from
        // deviceEntity.uiId.
        val uiId = if (payload.outlet is Number) {
            // outlet为数字时使用uiid 1
            1
        } else {
            deviceEntity.uiId
        }
        centerIcon?.let {
            iconJob?.cancel()
            // The scope passed here is a fresh Default scope, separate from scope. cleanup's
            // scope.cancel does not reach it; only cancelling the returned iconJob does.
            iconJob = DeviceCardUtils.bindIconAuto(
                it,
                CoroutineScope(Dispatchers.Default),
                context,
                uiId,
                deviceId,
                false,
                iconOverrideFlow,
                statusOverrideFlow
            )
        }
    }

    /**
     * 更新设备名称，子类可重写
     */
    open fun updateName(payload: Payload?, options: Options) {
        val name = deviceEntity.name
        titleText?.text = name
    }

    /**
     * UI操作 -----------------------------------------------
     */
    /**
     * 跳转到设备详情页，子类可重写
     */
    open fun navigateToDeviceDetail() {
        Log.d(TAG, "navigateToDeviceDetail isOnline=$isOnline")

        // The pin check runs first and the online check inside it, so an offline device shows the
        // offline toast only after the pin step passes.
        pinCodeVerified {
            ifThingOnline {
                DeviceUtils.startDeviceDetailActivity(context, deviceEntity)
            }
        }
    }

    /**
     * 设备操作 -----------------------------------------------
     */
    /**
     * 通用 修改设备状态并处理错误的方法
     * @param deviceId 设备ID
     * @param newStatus 新状态
     * @return 错误码
     */
    suspend fun changeDeviceStatusWithErrorHandle(
        deviceId: String,
        newStatus: Map<String, Any?>
    ): Int {
        Log.d(TAG, "changeDeviceStatusWithErrorHandle: $deviceId")
        val errorCode = OperatorUtil.changeDeviceStatus(
            context,
            deviceId,
            newStatus
        )
        // Zero counts as success. Any other code goes to the error interceptor and is returned to
        // the caller either way.
        if (errorCode != 0) {
            // 有错误拦截一下
            OperatorErrorManager.interceptResponse(context, errorCode)
        }
        return errorCode
    }

    /**
     * 判断设备是否在线，如果不在线则弹出提示框
     * @param action 符合条件后的操作函数
     */
    protected fun ifThingOnline(action: () -> Unit) {
        // isOnline reflects the last status applied through updateOnlineStatus, not a fresh query.
        if (!isOnline) {
            // 如果设备不在线，则弹出提示框
            GlobalToasty.getInstance(context).showNormalWithoutIcon(
                context.getString(R.string.DEVICE_OFFLINE_TEXT)
            )
            return
        }
        action()
    }

    override fun unbind() {
        Log.d(TAG, "解绑BaseThingGridViewHolder资源")
        // Clears the title so that a reused card does not show the previous device name before the
        // next bind.
        titleText?.text = null
        job?.cancel()
        job = null
        iconJob?.cancel()
        iconJob = null
        onlineStatusJob?.cancel()
        onlineStatusJob = null
        // The detail button's click listener is left in place; setupDetailView replaces it on the
        // next bind.
        container.setOnClickListener(null) // 清除容器的点击事件
    }

    companion object {
        private const val TAG = "BaseThingGridViewHolder"
    }

    override fun cleanup() {
        Log.d(TAG, "清理BaseThingGridViewHolder资源")
        unbind()
        // After cancel, coroutines launched from scope no longer run, so a cleaned-up holder
        // cannot observe again.
        scope.cancel()
    }
}
