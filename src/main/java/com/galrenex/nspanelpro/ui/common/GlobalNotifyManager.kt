package com.galrenex.nspanelpro.ui.common

import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrenex.common.ble.provider.UiThreadUtil
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

object GlobalNotifyManager {
    private const val TAG = "GlobalNotifyManager"
    private const val DURATION_TIME = 5000L

    private var context: Application? = null
    private var floatingView: View? = null
    private var windowManager: WindowManager? = null
    var currentMsg: NotifyInfo? = null
        private set
    private var delayRunnable: Runnable? = null
    private val _newMessageFlag = MutableLiveData(false)
    internal val newMessage: LiveData<Boolean> = _newMessageFlag
    var isNewMessage = false
    fun getNewMessage(): LiveData<Boolean> = newMessage
    fun markAsRead(){
        _newMessageFlag.value = false
        isNewMessage = false
    }

    /**
     * Notifications of these types do not set the new-message red dot.
     */
    private val notNeedRedDotType = listOf(
        NotificationType.DEVICE,
        NotificationType.UPGRADE,
        NotificationType.RECEIVE_UPGRADE
    )

    private val clockNotificationType = listOf(
        NotificationType.CLOCK,
        NotificationType.COUNT_DOWN,
        NotificationType.RECEIVE_UPGRADE
    )
    /**
     * 初始化
     * @param application 应用上下文
     */
    fun init(application: Application) {
        this.context = application
        windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private val callbackManager = NotificationCallbackManager()
    
    // 用于延迟任务的Handler
    private val handler = Handler(Looper.getMainLooper())
    
    // 启动完成前暂存的通知队列
    private val pendingNotifications = mutableListOf<PendingNotification>()

    private data class PendingNotification(
        val notifyInfo: NotifyInfo,
        val listener: NotificationListener?
    )


    /**
     * inchHandler may return null, for example for screen sizes without overrides. The empty map
     * then leaves the layout's default styles untouched.
     */
    private val versionStyles = VersionUtils.inchHandler({
        mapOf(
            "bannerContainer" to listOf(
                VersionViewStyle.PaddingStyle(rightDp = 20f, topDp = 8f, bottomDp = 8f)
            ),
            "bannerIcon" to listOf(
                VersionViewStyle.IconStyle(
                    width = 48f, 
                    height = 48f
                )
            ),
            "bannerMessage" to listOf(
                VersionViewStyle.MarginStyle(
                    leftDp = 11
                ),
                VersionViewStyle.TextStyle(
                    textSizeSp = 24f
                )
            ),
            "bannerClose" to listOf(
                VersionViewStyle.IconStyle(
                    width = 32f, 
                    height = 32f
                ),
                VersionViewStyle.MarginStyle(
                    topDp = 10
                )
            )
        )
    }) ?: emptyMap()


    fun setCurrentMsg(notifyInfo: NotifyInfo, listener: NotificationListener? = null) {
        Log.d(TAG, "setCurrentMsg: $notifyInfo, isLaunchFinished: $isLaunchFinished")

        // Until setLaunchFinished runs, notifications are queued, not shown. On release of the
        // queue only the last queued entry is displayed; earlier entries and their listeners are
        // dropped.
        if (!isLaunchFinished) {
            synchronized(pendingNotificationsLock) {
                pendingNotifications.add(PendingNotification(notifyInfo, listener))
                Log.d(TAG, "启动未完成，通知已加入延迟队列，当前队列大小: ${pendingNotifications.size}")
            }
            return
        }
        displayNotification(notifyInfo, listener)
    }

    private fun displayNotification(notifyInfo: NotifyInfo, listener: NotificationListener? = null) {
        Log.d(TAG, "displayNotification: $notifyInfo")

        // The listener is registered before any close or click event is dispatched for this
        // notification, so it receives them.
        listener?.let { callbackManager.addListener(it) }

        if (shouldShowBanner(notifyInfo)) {
            Log.d(TAG, "showGlobalNotification")
            showGlobalNotification(notifyInfo)
        }

        // Runs even when no banner is shown, so the red-dot flag follows every notification that
        // reaches display.
        processNotificationLogic(notifyInfo)
        // currentMsg is updated last. The close event dispatched inside showGlobalNotification
        // therefore still refers to the previous message.
        currentMsg = notifyInfo
    }

    @Volatile
    private var isLaunchFinished = false
    /**
     * Guards pendingNotifications. isLaunchFinished is volatile so the fast-path check in
     * setCurrentMsg can read it without locking.
     */
    private val pendingNotificationsLock = Any()

    fun setLaunchFinished() {
        if (isLaunchFinished) {
            Log.d(TAG, "启动已完成，无需重复设置")
            return
        }
        Log.d(TAG, "标记启动完成，开始显示延迟队列中的通知")

        // The flag is set before the queue is drained, so a concurrent setCurrentMsg that sees
        // true displays directly instead of adding to a list that is about to be cleared.
        isLaunchFinished = true

        synchronized(pendingNotificationsLock) {
            if (pendingNotifications.isNotEmpty()) {
                Log.d(TAG, "延迟队列中有 ${pendingNotifications.size} 条通知，显示最后一条")
                val lastNotification = pendingNotifications.last()
                pendingNotifications.clear()

                // Display is posted to the main looper so the lock is not held while views are
                // inflated and listeners run.
                handler.post {
                    displayNotification(lastNotification.notifyInfo, lastNotification.listener)
                }
            } else {
                Log.d(TAG, "延迟队列为空，无需显示通知")
            }
        }
    }

    fun resetLaunchState() {
        synchronized(pendingNotificationsLock) {
            // Clearing happens under the same lock as enqueueing, so no entry added by
            // setCurrentMsg survives a reset.
            isLaunchFinished = false
            pendingNotifications.clear()
            Log.d(TAG, "重置启动状态，清空延迟通知队列")
        }
    }

    /**
     * 显示全局通知
     * @param notifyInfo 通知信息
     */
    private fun showGlobalNotification(notifyInfo: NotifyInfo) {
        try {
            Log.d(TAG, "关闭上一次的通知，并执行回调")
            // The previous message's close callback fires before the new banner replaces it, from
            // the calling thread rather than the UI thread.
            callbackManager.dispatchCloseEvent(currentMsg)
            UiThreadUtil.runOnUiThread {
                // Only one banner exists at a time. The old view is removed and its pending
                // auto-dismiss is cancelled before a new one is inflated.
                removeFloatingView()
                cancelAutoDismiss()

                floatingView =
                    LayoutInflater.from(context).inflate(R.layout.notification_banner, null)
                floatingView?.let { view ->
                    val tvMessage: TextView = view.findViewById(R.id.bannerMessage)
                    val ivIcon: ImageView = view.findViewById(R.id.bannerIcon)
                    tvMessage.text = notifyInfo.message
                    // leftIconKey is converted with toString, so a null key is looked up as the
                    // string "null".
                    val res = NotifyManagerUtils.getNotifyIcon(notifyInfo.leftIconKey.toString())
                    ivIcon.setImageResource(res)

                    val container: ConstraintLayout = view.findViewById(R.id.bannerContainer)
                    val messageBlock: LinearLayout = view.findViewById(R.id.messageBlock)
                    val ivClose: ImageView = view.findViewById(R.id.bannerClose)

                    versionStyles["bannerMessage"]?.let { ViewStyleApplier.applyStyles(tvMessage, it) }
                    versionStyles["bannerIcon"]?.let { ViewStyleApplier.applyStyles(ivIcon, it) }
                    versionStyles["bannerContainer"]?.let { ViewStyleApplier.applyStyles(container, it) }
                    versionStyles["bannerClose"]?.let { ViewStyleApplier.applyStyles(ivClose, it) }

                    // INVISIBLE rather than GONE keeps the close button's space in the layout. A
                    // non-staying banner instead stretches the message block to the parent end and
                    // drops start padding.
                    ivClose.visibility = if (notifyInfo.staying) View.VISIBLE else View.INVISIBLE
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(container)

                    if (notifyInfo.staying) {
                        constraintSet.clear(messageBlock.id, ConstraintSet.END)
                        ivClose.setOnClickListener {
                            removeFloatingView()
                            callbackManager.dispatchCloseEvent(currentMsg)
                            callbackManager.removeAllListener()
                            cancelAutoDismiss()
                        }

                    } else {
                        constraintSet.connect(
                            messageBlock.id, ConstraintSet.END,
                            ConstraintSet.PARENT_ID, ConstraintSet.END
                        )
                        container.setPaddingRelative(
                            0,
                            container.paddingTop,
                            container.paddingEnd,
                            container.paddingBottom
                        )
                    }
                    constraintSet.applyTo(container)

                    // Tapping the banner body fires the click event, then the close event for
                    // currentMsg, then drops all listeners. By this time currentMsg is normally
                    // this notification.
                    view.setOnClickListener {
                        callbackManager.dispatchClickEvent(notifyInfo)
                        removeFloatingView()
                        callbackManager.dispatchCloseEvent(currentMsg)
                        callbackManager.removeAllListener()
                        cancelAutoDismiss()
                    }
                }

                val windowLayoutParams = WindowManager.LayoutParams()
                windowLayoutParams.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.TOP
                    flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    format = PixelFormat.TRANSLUCENT
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                windowManager?.addView(floatingView, windowLayoutParams)
                // Staying banners have no timer. They close only by tap, close button or
                // removeAllNotification.
                if (notifyInfo.staying) return@runOnUiThread
                scheduleDelayedTask()
            }
        } catch (e: Exception) {
            Log.e(TAG, "showGlobalNotification error: ${e.message}")
        }
    }

    /**
     * 设置延迟任务
     */
    private fun scheduleDelayedTask() {
        // Auto-dismiss after DURATION_TIME (5000 ms). The runnable reads currentMsg when it fires,
        // not when it is scheduled.
        delayRunnable = Runnable {
            removeFloatingView()
            callbackManager.dispatchCloseEvent(currentMsg)
            callbackManager.removeAllListener()
            Log.d(TAG, "scheduleDelayedTask: 自动关闭通知")
        }
        // Only the latest runnable is tracked. Every display path calls cancelAutoDismiss first,
        // so at most one is pending.
        handler.postDelayed(delayRunnable!!, DURATION_TIME)
    }

    /**
     * 取消自动关闭
     */
    private fun cancelAutoDismiss() {
        delayRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 移除悬浮窗视图
     */
    private fun removeFloatingView() {
        try {
            // removeViewImmediate can throw if the view is already detached. The finally block
            // clears the reference either way, so a second call does nothing.
            floatingView?.let { windowManager?.removeViewImmediate(it) }
        } catch (e: Exception) {
            Log.e(TAG, "removeFloatingView failed", e)
        } finally {
            floatingView = null
        }
    }

    /**
     * 移除所有通知
     */
    fun removeAllNotification() {
        // Unlike the tap paths, listeners are kept registered here.
        callbackManager.dispatchCloseEvent(currentMsg)
        removeFloatingView()
        cancelAutoDismiss()
    }

    /**
     * 添加通知监听器
     * @param listener 通知监听器
     */
    fun addNotificationListener(listener: NotificationListener) {
        callbackManager.addListener(listener)
    }

    /**
     * 移除通知监听器
     * @param listener 通知监听器
     */
    fun removeNotificationListener(listener: NotificationListener) {
        callbackManager.removeListener(listener.listenerId)
    }
    
    /**
     * 显示一个简单通知
     * 使用 notification_simple.xml 布局
     * 
     * @param key 消息key
     * @param message 要显示的消息
     * @param desc 可选的描述信息
     * @param showIcon 是否显示图标，默认为false（不显示）
     * @param onClose 关闭按钮点击回调
     */
    fun showSimpleNotification(
        key: String,
        message: String,
        desc: String? = null,
        showIcon: Boolean = false,
        onClose: (() -> Unit)? = null
    ) {
        try {

            Log.d(TAG, "showSimpleNotification: key=$key, message=$message, desc=$desc")

            // This uses the same floatingView slot as the banner, so showing it replaces any
            // global notification without dispatching that notification's close event. It never
            // schedules auto-dismiss.
            UiThreadUtil.runOnUiThread {
                removeFloatingView()
                cancelAutoDismiss()

                floatingView = LayoutInflater.from(context).inflate(R.layout.notification_simple, null)
                floatingView?.let { view ->
                    val tvMessage: TextView = view.findViewById(R.id.bannerMessage)
                    val tvDesc: TextView = view.findViewById(R.id.bannerDesc)
                    val ivIcon: ImageView = view.findViewById(R.id.bannerIcon)
                    val ivClose: ImageView = view.findViewById(R.id.bannerClose)
                    val container: ConstraintLayout = view.findViewById(R.id.bannerContainer)
                    
                    tvMessage.text = message

                    if (desc != null) {
                        tvDesc.text = desc
                        tvDesc.visibility = View.VISIBLE
                    } else {
                        tvDesc.visibility = View.GONE
                    }

                    ivIcon.isVisible = showIcon

                    ivClose.visibility = View.VISIBLE
                    // Enlarges the close button's hit area by 50, in ViewExtensions' units, beyond
                    // its drawn size.
                    with(ViewExtensions) { ivClose.expandTouchArea(50) }
                    ivClose.setOnClickListener {
                        // The caller's callback runs before the view is removed.
                        onClose?.invoke()
                        removeFloatingView()
                        cancelAutoDismiss()
                    }

                    versionStyles["bannerMessage"]?.let { ViewStyleApplier.applyStyles(tvMessage, it) }
                    versionStyles["bannerContainer"]?.let { ViewStyleApplier.applyStyles(container, it) }
                    versionStyles["bannerClose"]?.let { ViewStyleApplier.applyStyles(ivClose, it) }

                }
                
                val windowLayoutParams = WindowManager.LayoutParams()
                windowLayoutParams.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.TOP
                    flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    format = PixelFormat.TRANSLUCENT
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                windowManager?.addView(floatingView, windowLayoutParams)
            }
        } catch (e: Exception) {
            Log.e(TAG, "showSimpleNotification error: ${e.message}")
        }
    }
    
    /**
     * 取消通知
     */
    fun dismissSimpleNotification() {
        removeFloatingView()
        cancelAutoDismiss()
    }


    fun processNotificationLogic(notifyInfo: NotifyInfo) {
        // This assumes the top activity exists and is a BaseActivity. Otherwise the cast throws.
        val clz = ActivityCollector.getTopActivity() as BaseActivity
        if (clz.featureConfig.isNotifyPushSupported) {
            // postValue is used so this may be called off the main thread. Types in
            // notNeedRedDotType clear the flag instead of leaving it unchanged.
            _newMessageFlag.postValue(!notNeedRedDotType.contains(notifyInfo.type))
        }
        // isNewMessage is set whether or not push is supported, so it can disagree with the
        // LiveData flag.
        isNewMessage = !notNeedRedDotType.contains(notifyInfo.type)
        // This compares against the previous message, because currentMsg is not yet updated at
        // this point.
        if (
            clockNotificationType.contains(currentMsg?.type) &&
            clockNotificationType.contains(notifyInfo.type)
        ) {
            // 连续的闹钟类通知目前没有额外处理
        }
    }

    private fun shouldShowBanner(notify: NotifyInfo): Boolean {
        // 未配置推送功能时，弹框不显示banner
        val clz = ActivityCollector.getTopActivity() as BaseActivity
        // Same top-activity cast as processNotificationLogic. When push is unsupported, no banner
        // is shown at all.
        if (!clz.featureConfig.isNotifyPushSupported) return false
        // NO_PUSH 类型不显示通知
        if (notify.type == NotificationType.NO_PUSH) return false
        return true
    }
}
