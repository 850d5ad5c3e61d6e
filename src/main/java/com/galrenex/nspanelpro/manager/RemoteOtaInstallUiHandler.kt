package com.galrenex.nspanelpro.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.RemoteInstallUiListener
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.nspanelpro.ui.activity.screensaver.ScreenSaverActivity
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 接收 OtaService 远程升级 UI 通知
 */
object RemoteOtaInstallUiHandler : RemoteInstallUiListener {
    private const val TAG = "RemoteOtaUiHandler"

    /**
     * Main-thread handler, because every touch of activities and the global loading view below is
     * posted through it.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Background scope for waiting on the OTA service bind; SupervisorJob keeps one failing child
     * from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * With no replay and a one-slot buffer that drops the oldest value, tryEmit always succeeds,
     * and only collectors active at emit time see a finish.
     */
    private val _remoteInstallFinishFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val remoteInstallFinishFlow: SharedFlow<Unit> = _remoteInstallFinishFlow.asSharedFlow()

    @Volatile
    private var isRegistered = false

    /**
     * Set on the callback thread as soon as an install starts or ends, so the posted UI tasks read
     * the latest state.
     */
    @Volatile
    private var isRemoteInstallInProgress = false

    /**
     * Records that the loading view was skipped because the screensaver was on top and should be
     * shown once it closes.
     */
    @Volatile
    private var shouldShowLoadingAfterScreenSaver = false

    fun init(context: Context) {
        Logger.d(TAG, "初始化 RemoteOtaInstallUiHandler")
        scope.launch {
            val type = ServiceType.OtaService
            val service = ServiceManager.otaService
            Logger.i("ServiceManager", "获取的 Service 类型 ${IOtaService::class.java}")
            if (service != null) {
                Logger.i("ServiceManager", "直接执行")
                registerListenerIfPossible()
            } else {
                // 等待服务绑定完成，最多 10 秒
                withTimeoutOrNull(10 * 1000L) {
                    // Suspends until the service reports bound; if the 10-second timeout cancels
                    // it, the listener is removed and registration is not attempted.
                    suspendCancellableCoroutine<Unit> { cont ->
                        val listener = object : ServiceBindStateListener {
                            override fun onBound() {
                                // The listener removes itself before resuming, so it cannot resume
                                // the continuation a second time.
                                ServiceManager.unregisterServiceBindStateListener(type, this)
                                cont.resume(Unit)
                            }
                        }
                        ServiceManager.registerServiceBindStateListener(type, listener)
                        cont.invokeOnCancellation {
                            Logger.i("ServiceManager", "超时")
                            ServiceManager.unregisterServiceBindStateListener(type, listener)
                        }
                    }
                    Logger.i("ServiceManager", "绑定成功后执行")
                    registerListenerIfPossible()
                }
            }
        }
    }

    /**
     * Returns quietly while the service is missing, so it can be called again later; isRegistered
     * turns true only after a successful call, which lets a failed attempt be retried.
     */
    fun registerListenerIfPossible() {
        val otaService = ServiceManager.otaService
        if (otaService == null) {
            return
        }
        if (isRegistered) {
            Logger.d(TAG, "已注册远程安装监听，跳过")
            return
        }
        runCatching {
            otaService.registerRemoteInstallListener(this)
            isRegistered = true
            Logger.d(TAG, "注册远程安装监听成功")
        }.onFailure {
            Logger.e(TAG, "注册远程安装监听失败: ${it.message}")
        }
    }

    /**
     * The flag is set right away, but the activity check waits for the main thread.
     */
    override fun onRemoteInstallStart() {
        isRemoteInstallInProgress = true
        uiHandler.post {
            val topActivity = ActivityCollector.getTopActivity()
            // Showing loading over the screensaver is deferred; onScreenSaverDismissed picks it
            // up.
            if (topActivity is ScreenSaverActivity) {
                Logger.d(TAG, "当前在屏保界面，延迟展示全局 Loading")
                shouldShowLoadingAfterScreenSaver = true
                return@post
            }
            shouldShowLoadingAfterScreenSaver = false
            showLoadingIfPossible(topActivity)
        }
    }

    override fun onRemoteInstallFinish() {
        // Clearing both flags also cancels any deferred loading, so a later screensaver dismissal
        // shows nothing.
        isRemoteInstallInProgress = false
        shouldShowLoadingAfterScreenSaver = false
        uiHandler.post {
            // The view is dismissed before subscribers hear of the finish, both on the main
            // thread.
            GlobalLoading.dismiss()
            _remoteInstallFinishFlow.tryEmit(Unit)
        }
    }

    /**
     * 屏保退出后调用，若远程升级仍在进行则重新展示 Loading
     */
    fun onScreenSaverDismissed() {
        uiHandler.post {
            // Proceeds only if an install is still running and a deferral was recorded, e.g. an
            // install that finished under the screensaver leaves both flags false.
            if (!isRemoteInstallInProgress || !shouldShowLoadingAfterScreenSaver) {
                return@post
            }
            val shown = showLoadingIfPossible(ActivityCollector.getTopActivity())
            // The deferral flag stays set when no activity was available, so the next dismissal
            // tries again.
            if (shown) {
                shouldShowLoadingAfterScreenSaver = false
            } else {
                Logger.w(TAG, "屏保退出但尚无可用 Activity 展示 Loading，等待下一次回调")
            }
        }
    }

    /**
     * Returns whether the loading view was actually shown, which callers use to decide whether to
     * keep retrying.
     */
    private fun showLoadingIfPossible(activity: Activity?): Boolean {
        if (activity == null) {
            Logger.w(TAG, "当前无前台 Activity，无法展示 Loading")
            return false
        }
        GlobalLoading.show(activity)
        return true
    }
}
