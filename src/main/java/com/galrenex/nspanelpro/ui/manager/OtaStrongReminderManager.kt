/*
 * Reacts to events from the OTA service to remind the user about new firmware and app packages.
 * When the service binds, it registers for check-completion and upgrade-started events and then
 * asks the service to check for updates. A completed check with an available package, not already
 * reminded, opens the strong reminder activity at once, or posts it as a deferred foreground
 * action when the app is in the background. Once a download-completion listener is registered, the
 * first completion shows an install confirmation dialog on the top activity. The reminder history
 * and the three dispose handles are shared fields, and the handles are swapped under the object's
 * own lock.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.lifecycle.AppForegroundActionManager
import com.galrenex.common.ota.OtaInstallExecutor
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.ota.PackageType
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.utils.OtaUtils
import com.galrenex.nspanelpro.apis.cms.GetUpgradeCMSRequest
import com.galrenex.nspanelpro.ui.activity.ota.OtaStrongReminderActivity
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.utils.generateAppPublicVersion
import com.galrenex.nspanelpro.utils.isAppInBackground
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * OTA 服务绑定后监听 OTA 检测完成事件，检测到新版本时弹窗强提醒。
 * 同一版本只提醒一次，重要版本在上次提醒 3 天后会再次提醒。
 * 应用处在后台时，提醒会作为前台待办任务，开始升级后清除该待办。
 */
object OtaStrongReminderManager {
    private const val TAG = "OtaStrongReminderManager"
    /**
     * Deferred reminders are posted under this key, and the upgrade-started callback removes them
     * by it, so both calls must use exactly this string.
     */
    private const val OTA_STRONG_REMIND_ACTION_ID = "OTA_STRONG_REMIND_ACTION_ID "

    // 重要版本每隔 3 天（72小时）提醒一次
    private const val IMPORTANCE_VERSION_REMIND_INTERVAL = 1000 * 60 * 60 * 24 * 3

    /**
     * Together with the synchronized initialize, this makes the check-and-set atomic, so the bind
     * listener is registered at most once and any later call only logs.
     */
    @Volatile
    private var initialized = false
    /**
     * Zero means no reminder has been shown in this process. Because these fields live only in
     * memory, a new process starts reminding again.
     */
    private var lastRemindedTime: Long = 0
    private var lastRemindedVersion: String? = null
    /**
     * With a SupervisorJob, an exception in one launched job does not cancel the scope or the jobs
     * that run after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Each handle holds the unregister function returned by the OTA service. Invoking the old
     * handle before registering again keeps at most one callback per event if registration
     * repeats.
     */
    private var checkCompletionCallbackDispose: (() -> Unit)? = null
    private var downloadCompletionCallbackDispose: (() -> Unit)? = null
    private var upgradeStartedCallbackDispose: (() -> Unit)? = null

    @Synchronized
    fun initialize(context: Context) {
        if (initialized) {
            Logger.e(TAG, "UpgradeReminderManager 已经初始化，请勿重复初始化")
            return
        }

        initialized = true
        setupOTAServiceReadyListener(context)
    }

    /**
     * Any failure is only logged, including a missing service, so the manager simply stays silent
     * about check results.
     */
    private fun setupCheckCompletionCallback(context: Context) {
        Logger.d(TAG, "开始监听 OTA 检测完成事件")
        try {
            val otaService = ServiceManager.otaService
                ?: throw IllegalStateException("找不到 OtaService")
            synchronized(this) {
                checkCompletionCallbackDispose?.invoke()
                // The callback only launches a coroutine, so the suspend handler runs on the IO
                // scope and not on the service's calling thread.
                checkCompletionCallbackDispose = otaService.setupCheckCompletionCallback { otaResponse ->
                    scope.launch(Dispatchers.IO) {
                        onOtaCheckCompletion(context, otaResponse)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "setupCheckCompletionCallback Failed: $e")
        }
    }

    /**
     * This is public and is not called from inside this object. The install dialog appears only
     * after a caller subscribes, and only once per subscription.
     */
    fun setupDownloadCompletionCallback() {
        Logger.d(TAG, "开始监听 OTA 下载完成事件，将在下载完成后弹窗提醒")
        try {
            val otaService = ServiceManager.otaService
                ?: throw IllegalStateException("找不到 OtaService")
            synchronized(this){
                downloadCompletionCallbackDispose?.invoke()
                downloadCompletionCallbackDispose = otaService.setupDownloadCompletionCallback {
                    onDownloadCompletion()
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "setupDownloadCompletionCallback Failed: $e")
        }
    }

    // 如果开始升级，就没必要再弹窗提醒
    private fun setupUpgradeStartedCallback() {
        Logger.d(TAG, "开始监听 OTA 开始升级事件")
        try {
            val otaService = ServiceManager.otaService
                ?: throw IllegalStateException("找不到 OtaService")
            synchronized(this){
                upgradeStartedCallbackDispose?.invoke()
                upgradeStartedCallbackDispose = otaService.setupUpgradeStartedCallback {
                    Logger.d(TAG, "开始升级，清除 OTA 强提醒弹窗待办")
                    AppForegroundActionManager.remove(OTA_STRONG_REMIND_ACTION_ID)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "setupUpgradeStartedCallback Failed: $e")
        }
    }

    /**
     * A null response or a null package gives false. Any one of the three packages being flagged
     * is enough to return true.
     */
    private fun OtaResponse?.isImportantReminder(): Boolean {
        return this?.apk?.isImportantReminder == true
                || this?.rom?.isImportantReminder == true
                || this?.cube?.isImportantReminder == true
    }

    /**
     * For example, if version V was reminded at time T, a later check that finds V again is
     * skipped. If V is flagged important and more than three days have passed since T, it is
     * reminded again. A different version is always reminded.
     */
    private fun shouldSkipReminder(version: String?, isImportantReminder: Boolean): Boolean {
        if (lastRemindedTime == 0L) {
            Logger.d(TAG, "开机首次检测到新版本，需要提醒")
            return false
        }

        if (version != lastRemindedVersion) {
            Logger.d(TAG, "检测到的新版本号变更，需要提醒")
            return false
        }

        val offset = System.currentTimeMillis() - lastRemindedTime
        if (isImportantReminder &&
            offset > IMPORTANCE_VERSION_REMIND_INTERVAL) {
            Logger.d(TAG, "重要版本的提醒冷却时间结束，需要提醒")
            return false
        }

        return true
    }

    private suspend fun onOtaCheckCompletion(context: Context, otaResponse: OtaResponse?) {
        Logger.d(TAG, "OTA 检查完成，检查结果：$otaResponse")

        // 检查是否有新版本
        val isUpdate = OtaUtils.hasAvailableOta(otaResponse)
        val isImportantUpdate = otaResponse.isImportantReminder()
        if (!isUpdate) {
            Logger.d(TAG, "无新版本")
            return
        }

        // 判断是否应该提醒
        val currentVersion = generateAppPublicVersion(context, otaResponse!!, "-")
        if (shouldSkipReminder(currentVersion, isImportantUpdate)) {
            Logger.d(TAG, "不满足强提醒条件")
            return
        }

        // The history is updated inside the lambda, so a deferred reminder counts only once it has
        // actually started the activity.
        val showDialogFunc: suspend () -> Unit = {
            // 弹窗提醒
            OtaStrongReminderActivity.start(context, otaResponse)

            // 更新记录
            lastRemindedTime = System.currentTimeMillis()
            lastRemindedVersion = currentVersion
        }

        if (isAppInBackground(context)) {
            Logger.d(TAG, "应用处在后台，创建前台待办任务")
            // 如果在后台，则创建前台待办任务
            AppForegroundActionManager.post(OTA_STRONG_REMIND_ACTION_ID, showDialogFunc)
        }else {
            Logger.d(TAG, "应用处在前台，弹窗提醒新版本升级")
            // 直接弹窗提醒
            showDialogFunc()
        }
    }

    /**
     * The handle is disposed before the dialog is launched, so only the first completion event
     * after subscribing shows the dialog.
     */
    private fun onDownloadCompletion() {
        // 已经下载完成，不需要再监听
        synchronized(this) {
            downloadCompletionCallbackDispose?.invoke()
            downloadCompletionCallbackDispose = null
        }

        scope.launch {
            showInstallConfirmDialog()
        }
    }

    private fun setupOTAServiceReadyListener(context: Context) {
        ServiceManager.registerServiceBindStateListener(
            ServiceType.OtaService,
            object : ServiceBindStateListener {
                // Each bind repeats the registrations, relying on the dispose handles to replace
                // earlier callbacks, and then starts a fresh check.
                override fun onBound() {
                    // 检查更新
                    setupCheckCompletionCallback(context)
                    setupUpgradeStartedCallback()
                    scope.launch(Dispatchers.IO) {
                        ServiceManager.otaService!!.checkUpdate()
                    }
                }
            }
        )
    }

    /**
     * The dialog is shown only when the top activity is a BaseActivity and not the reminder screen
     * itself; otherwise the method logs and returns.
     */
    private suspend fun showInstallConfirmDialog() {
        val activity = ActivityCollector.getTopActivity() as? BaseActivity ?: run {
            Logger.e(TAG, "未找到顶层 Activity")
            return
        }
        // 已经在升级页面，不需要弹窗
        if (activity is OtaStrongReminderActivity) {
            Logger.e(TAG, "顶层 Activity 是 UpgradeReminderActivity")
            return
        }

        // 从记录中恢复 response，应该只需要 Apk,Rom,Cube 即可
        val tasks = ServiceManager.otaService?.getAllDownloadTask()
        // Only the first task of each type is used. A missing type leaves that package null in the
        // rebuilt response, which then only feeds the version text.
        val apkTask = tasks?.firstOrNull { it.type == PackageType.APK }
        val romTask = tasks?.firstOrNull { it.type == PackageType.ROM }
        val cubeTask = tasks?.firstOrNull { it.type == PackageType.CUBE }
        val otaResponse = OtaResponse(
            apkTask?.packageInfo,
            romTask?.packageInfo,
            cubeTask?.packageInfo,
        )

        val message = activity.getString(
            R.string.OTA_DOWNLOADED_NOTIFY,
            generateAppPublicVersion(activity, otaResponse, "-")
        )

        val info = GlobalDialog.NormalDialogConfigInfo(
            message,
            R.drawable.dialog_warn_origin,
            false,
            confirmText = activity.getString(R.string.INSTALL_NOW),
            cancelText = activity.getString(R.string.LATER),
            firstDescText = "*" + activity.getString(R.string.OTA_INSTALL_LATER_FROM_SETTINGS),
            firstDescTextColor = R.color.yellowStatus
        )

        val dialogEvent = GlobalDialog.NormalDialogEvent(null) {
            onConfirmInstall()
        }
        // Fragment transactions must run on the main thread. commitAllowingStateLoss avoids an
        // exception if the activity has already saved its state.
        withContext(Dispatchers.Main){
            val fragment = GlobalDialog.NormalDialogFragment(info, dialogEvent)
            activity.supportFragmentManager.beginTransaction()
                .add(fragment, null)
                .commitAllowingStateLoss()
        }
    }

    /**
     * The install runs on the manager's scope, so it is not tied to the dialog's lifecycle after
     * the user confirms.
     */
    private fun onConfirmInstall() {
        scope.launch(Dispatchers.IO){
            OtaInstallExecutor.execute(TAG)
        }
    }

    /**
     * Asks only for the "newchangelog" field. A failed result, a missing field or any exception
     * all return null, so callers must handle null.
     */
    suspend fun requestUpgradeCMS(context: Context): String? {
        try {
            // 请求更新日志
            val request = GetUpgradeCMSRequest(context, listOf("newchangelog"))
            val response = HttpClient.getInstance().execute(request).getOrNull()
            Logger.d(TAG, "请求更新日志响应：$response")
            return response?.newChangelog?.content
        } catch (e: Exception) {
            Logger.e(TAG, "请求更新日志失败", e)
            return null
        }
    }
}
