/*
 * Prepares the device at app start: it restores a Termux environment from a vendor archive through
 * root shell commands, installs a pending APK, checks the ROM version, drives ROM download and
 * install through the OTA service, and deletes the app's log directory. restoreTermuxEnv reports
 * progress through a suspend callback supplied by the caller. It counts the archive's entries
 * first so that extracted lines map onto 10–95%. The ROM path shares two mutable fields, romDialog
 * and backDownload, across checkVersion, restoreROM, clickBackDownload and downloadRomSuccess.
 * Dialog work switches to the main dispatcher while download progress is collected in the caller's
 * lifecycle scope.
 */
package com.galrenex.nspanelpro.manager

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.OTAHelper
import com.galrenex.common.ota.PackageType
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.activity.ROMDownloadDialogFragment
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.utils.SettingUtil
import com.galrenex.ota.domain.model.VersionManager
import com.galrenex.termux.TermuxService
import com.veltaFen.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

object EnvManager {

    /**
     * Archive used twice by restoreTermuxEnv: it is listed to count entries, then extracted into
     * /data/data/com.termux/files.
     */
    val TermuxPath = "/vendor/termux_backup.tar.gz"

    /**
     * Both conditions must hold. The file check runs first and returns early, so the stored flag
     * is read only when the bridge script exists. Only restoreTermuxEnv sets the flag, after an
     * accepted tar exit code.
     */
    suspend fun hasTermuxEnv(): Boolean {
        val hasZ2mFile = CommandUtils.isFileOrDirExists("/data/data/com.termux/files/usr/z2m/bridge-cube/dist/index.js")

        Logger.d("EnvManager", "Z2M 文件是否存在: $hasZ2mFile")

        if (!hasZ2mFile) {
            return false
        }

        val hasReady = SecureConfigManager.getBoolean("HAS_READY_TERMUX_ENV")
        Logger.d("EnvManager", "Termux 环境初始化状态: $hasReady")

        return hasReady
    }

    /**
     * Termux 环境还原
     */
    suspend fun restoreTermuxEnv(context: Context, updateProgress: suspend (Int) -> Unit) {
        // Without the archive nothing is extracted and the callback is never called, so the caller
        // gets no progress at all.
        if (!CommandUtils.isFileOrDirExists(TermuxPath)) {
            Logger.d("EnvManager", "TermuxPath 不存在，无法恢复环境。")
            return
        }

        // 创建解压根目录
        val mkFile = CommandUtils.execRootCommand("mkdir -p /data/data/com.termux/files")
        Logger.d("EnvManager", "mkFile > $mkFile")

        // 进度条补缺填满（10% - 95%）
        val fileCount = fakeProgressDuringCounting(updateProgress)

        val tarCode = CommandUtils.execRootCommandWithLineCallback("tar -zxvf $TermuxPath -C /data/data/com.termux/files") { line, count ->
            updateProgress(10 + (count * 85 / fileCount))
        }
        Logger.d("EnvManager", "tar > $tarCode")
        updateProgress(95)

        // 修改目录所有者
        val termuxFileOwner = CommandUtils.execRootCommand("stat -c '%U' /data/data/com.termux/cache")
        val change = CommandUtils.changeTermuxFileOwner(termuxFileOwner, "/data/data/com.termux/files")
        Logger.d("EnvManager", "修改 owner > $change   userID: $termuxFileOwner")
        updateProgress(96)

        Logger.d("EnvManager", "开始迁移 Termux 所需Acme中间件的文件...")

        // 迁移 siliconlabs_host 目录至 Termux/data/zgateway
        if (CommandUtils.isFileOrDirExists("/data/vendor/siliconlabs_host/")) {
            Logger.d("EnvManager", "开始迁移 /data/vendor/siliconlabs_host...")

            val slzbBackupFileCmd = "mkdir -p /data/data/com.termux/files/home/data/zgateway"
            val slzbBackupFileResult = CommandUtils.execRootCommand(slzbBackupFileCmd)
            Logger.d("EnvManager", "创建存放中间件数据的目录 > $slzbBackupFileResult")

            val slzbBackupCmd = "cp -r /data/vendor/siliconlabs_host/* /data/data/com.termux/files/home/data/zgateway"
            val slzbBackupResult = CommandUtils.execRootCommand(slzbBackupCmd)
            Logger.d("EnvManager", "迁移 /data/vendor/siliconlabs_host/ 完成 > $slzbBackupResult")
            updateProgress(98)

            // 迁移 /metadata/constant_netinfo 至 Termux/data/zgateway
            if (CommandUtils.isFileOrDirExists("/metadata/constant_netinfo")) {
                Logger.d("EnvManager", "开始迁移 /metadata/constant_netinfo...")

                val zgNetInfoCmd = "cp /metadata/constant_netinfo /data/data/com.termux/files/home/data/zgateway/meta_json"
                val zgNetInfoResult = CommandUtils.execRootCommand(zgNetInfoCmd)
                Logger.d("EnvManager", "迁移 /metadata/constant_netinfo 完成 > $zgNetInfoResult")
            }

            // 修改迁移后的中间件文件 owner
            val zgatewayDataDirChangeRes = CommandUtils.changeTermuxFileOwner(termuxFileOwner, "/data/data/com.termux/files/home/data")
            Logger.d("EnvManager", "修改迁移后的中间件文件 owner > $zgatewayDataDirChangeRes")
        }
        updateProgress(99)

        // 拉起 boot
        Logger.d("EnvManager", "拉起 termux boot app...")
        // The boot service is started whether or not extraction succeeded.
        CommandUtils.execRootCommand("am start-foreground-service -n com.termux.boot/.BootBackgroundService")
        Logger.d("EnvManager", "BootBackgroundService startService")
        updateProgress(100)

        // 解压且迁移成功后，拉起服务
        if (tarCode == 0 || tarCode == 1) {
            Logger.d("EnvManager", "解压且迁移顺利完成")
            SecureConfigManager.putBoolean("HAS_READY_TERMUX_ENV", true)
            TermuxService.startTermuxService(context)
        }
        Logger.d("EnvManager", "boot 已拉起...")
    }

    /**
     * Returns false only when a pending APK installs successfully. A failed install is logged and
     * returns true so the current app keeps running, and true is also returned when no APK is
     * pending.
     */
    suspend fun processEnv(context: Context): Boolean {
        if (OTAHelper.shouldInstallAPK()) {
            val result = OTAHelper.installApk(context)
            if (result.isSuccess) {
                return false
            }
            result.exceptionOrNull()?.let { e ->
                Logger.e("EnvManager", "安装 APK 失败也没必要卡住用户正常使用老 App: ${e.message} ")
            }
        }
        return true
    }

    /**
     * Counts the archive's entries (the total for the extract progress) while the bar creeps up to
     * 10%.
     */
    private suspend fun fakeProgressDuringCounting(updateProgress: suspend (Int) -> Unit): Int = coroutineScope {
        // While the archive is listed, this coroutine raises the bar by one each second up to 9.
        // It is cancelled as soon as the count returns.
        val creep = launch {
            for (progress in 1..9) {
                updateProgress(progress)
                delay(1000)
            }
        }
        // Empty or non-numeric output counts as 0, which is raised to 1 at the end.
        val count = CommandUtils.execRootCommand("tar -tzf $TermuxPath | wc -l").trim().toIntOrNull() ?: 0
        creep.cancel()
        updateProgress(10)
        count.coerceAtLeast(1)
    }

    /**
     * Shared dialog instance: showROMDialog creates it lazily, setROMProgress and
     * downloadRomSuccess update it, and dismissROMDialog clears it.
     */
    private var romDialog: ROMDownloadDialogFragment? = null

    /**
     * Returns checkROM's result at once while any restore runs asynchronously. If the OTA service
     * is not bound yet, restoreROM waits for the onBound callback; otherwise it starts
     * immediately.
     */
    fun checkVersion(context: MainActivity, fm: FragmentManager, scope: LifecycleCoroutineScope): Boolean {
        val ready = checkROM()
        Logger.d("EnvManager", "当前 ROM 环境是否 ready: $ready")
        if (!ready) {
            if (ServiceManager.otaService == null) {
                ServiceManager.registerServiceBindStateListener(ServiceType.OtaService, object : ServiceBindStateListener {
                    override fun onBound() {
                        restoreROM(context, fm, scope)
                    }

                    override fun onUnbound() {
                        Logger.d("EnvManager", "预期不会走到 onUnbound")
                    }

                })
            } else {
                restoreROM(context, fm, scope)
            }
        }
        return ready
    }

    /**
     * 检查版本是否正确
     */
    fun checkROM(): Boolean {
        val romVersion = VersionManager.getRomVersion()
        Logger.d("EnvManager", "当前 ROM 版本: $romVersion")
        val compare = VersionUtils.compareVersionStr(romVersion, "4.0.0")
        // Only compare results of 0 and 1 pass. Negative results and results of 2 or more fail.
        return (compare >= 0 && compare < 2)
    }

    fun restoreROM(context: MainActivity, fm: FragmentManager, scope: LifecycleCoroutineScope) {
        scope.launch {
            // A cached OTA entry marked as downloaded skips the download path. Its JSON is passed
            // unchanged to handleRNVersionUpdateRom when the user confirms.
            val (hasDownloaded, romInfo) = hasDownloadedROM()
            if (hasDownloaded) {
                Logger.d("EnvManager", " 已经下载过 ROM 了，直接弹窗安装...")
                showUpdateROMDialog(context, fm) {
                    scope.launch {
                        GlobalLoading.show(context)
                        delay(1000)
                        ServiceManager.otaService?.handleRNVersionUpdateRom(romInfo)
                        // The loading overlay is held for a fixed 15 seconds after the request
                        // instead of waiting for a result.
                        delay(15 * 1000)
                        GlobalLoading.dismiss()
                    }
                }
                return@launch
            }

            // checkUpdate runs before the task list is read, and only the first ROM-type task is
            // tracked. When there is none, no dialog is shown.
            ServiceManager.otaService!!.checkUpdate()
            val romTask = ServiceManager.otaService!!.getAllDownloadTask().firstOrNull {
                it.type == PackageType.ROM
            }

            Logger.d("EnvManager", " romTask: $romTask")
            if (romTask == null) {
                Logger.d("EnvManager", " 未拿到最新 ROM 下载任务。")
                return@launch
            }

            showROMDialog(fm)
            Logger.d("EnvManager", " 监听 downloadProgressFlow... ")
            // Downloaded triggers the install. Other states that are not Downloading, and a
            // progress of zero, are ignored.
            romTask.downloadProgressFlow.collectLatest { value ->
                if (value.status == DownloadTask.DownloadStatus.Downloaded) {
                    downloadRomSuccess(context, fm, scope)
                    return@collectLatest
                }
                if (value.status != DownloadTask.DownloadStatus.Downloading) {
                    return@collectLatest
                }
                if (value.progress.toInt() == 0) {
                    return@collectLatest
                }
                // Converts to Double before dividing, so large byte counts keep their precision:
                // 52,428,800 of 104,857,600 gives 50.
                val progress = (value.progress.toDouble() / value.total * 100).toInt()
                setROMProgress(context, progress)
            }
        }
    }

    /**
     * An empty cache string means nothing is downloaded. Otherwise the flag is true only for a
     * stored isDownloaded of true, and a missing key gives false. The parsed object is returned
     * either way.
     */
    private fun hasDownloadedROM(): Pair<Boolean, JsonObject> {
        val json = SecureConfigManager.getString("OTA_INFO_CACHE_romSoftware")
        if (json == "") {
            return Pair(false, JsonObject())
        }

        val obj = Gson().fromJson(json, JsonObject::class.java)
        Log.d("EnvManager", "hasDownloadedROM: $obj")
        val isDownloaded = obj["isDownloaded"]?.asBoolean
        return Pair(isDownloaded == true, obj)
    }

    /**
     * Set when the user picks background download. downloadRomSuccess then asks for confirmation
     * instead of installing at once.
     */
    private var backDownload = false
    suspend fun clickBackDownload(context: Context) {
        backDownload = true
        dismissROMDialog()
        // handleLoginNotify
        SettingUtil.handleLoginNotify(context)
    }

    private suspend fun downloadRomSuccess(context: MainActivity, fm: FragmentManager, scope: LifecycleCoroutineScope) {
        // Background case: the progress dialog was already dismissed, so a confirm dialog is shown
        // and installLatestOta runs only after the user accepts.
        if (backDownload) {
            Logger.d("EnvManager", " 点击过后台下载按钮，下载完成后弹窗安装...")
            showUpdateROMDialog(context, fm) {
                scope.launch {
                    GlobalLoading.show(context)
                    ServiceManager.otaService?.installLatestOta()
                    delay(15 * 1000)
                    GlobalLoading.dismiss()
                }
            }
            return
        }
        Logger.d("EnvManager", " downloadRomSuccess 开始安装...")
        // 直接进度到 100%，然后安装
        withContext(Dispatchers.Main) {
            romDialog?.setProgress(context, 100)
            ServiceManager.otaService?.installLatestOta()
        }
    }

    private fun showUpdateROMDialog(context: MainActivity, fm: FragmentManager, confirmCallback: () -> Unit) {
        // The first handler is empty, so only the second handler acts, by running confirmCallback.
        val dialog = GlobalDialog.NormalDialogEvent(
            {}, { confirmCallback() }
        )
        
        val dialogTips = context.getString(R.string.BACK_DOWNLOAD_SUCCESS_TIPS)
        val confirmText = context.getString(R.string.BACK_DOWNLOAD_SUCCESS_BTN)
        val config = GlobalDialog.NormalDialogConfigInfo(
            title = dialogTips,
            headerImageId = R.drawable.dialog_warn_origin,
            false,
            confirmText = confirmText,
        )

        GlobalDialog.NormalDialogFragment(
            config,
            dialog
        ).show(fm, "")
    }

    suspend fun showROMDialog(fm: FragmentManager) {
        withContext(Dispatchers.Main) {
            // One instance is reused and shown only when not already added, so repeated calls do
            // not stack dialogs.
            if (romDialog == null) {
                romDialog = ROMDownloadDialogFragment()
            }

            if (!romDialog!!.isAdded) {
                romDialog!!.show(fm,  "ROMDownloadDialogFragment")
            }
        }
    }

    private suspend fun setROMProgress(context: MainActivity, percent: Int) {
        withContext(Dispatchers.Main) {
            romDialog?.setProgress(context, percent)
        }
    }

    private suspend fun dismissROMDialog() {
        withContext(Dispatchers.Main) {
            romDialog?.dismiss()
            // Clearing the reference makes the next showROMDialog build a fresh instance.
            romDialog = null
        }
    }

    /**
     * Deletes the app's log directory on the IO dispatcher, in the activity's lifecycle scope.
     */
    fun checkOldFile(context: MainActivity) {
        context.lifecycleScope.launch(Dispatchers.IO) {
            clearLogFile(context)
        }
    }

    /**
     * Removes filesDir/log and everything under it. A missing directory is logged and skipped, and
     * a failed deletion is logged rather than thrown.
     */
    private fun clearLogFile(context: Context) {
        val logDir = File(context.filesDir, "log")
        if (!logDir.exists()) {
            Logger.d("EnvManager", "log 目录不存在")
            return
        }

        try {
            Logger.d("EnvManager", "开始删除 log 目录 $logDir")
            val deleted = logDir.deleteRecursively()
            Logger.d("EnvManager", "clearLogFile 删除 ${if (deleted) "成功" else "失败"}")
        } catch (e: Exception) {
            Logger.e("EnvManager", "clearLogFile 删除失败: ${e.message}")
        }
    }
}
