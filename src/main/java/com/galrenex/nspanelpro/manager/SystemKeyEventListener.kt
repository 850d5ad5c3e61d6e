/*
 * Registers, in the app's main process only, a listener for hardware key events through
 * StaticDataManager, and answers Home and Back presses by launching the configured home app. Home
 * always launches it. Back launches it only when this app is in the background and the focused app
 * is already the configured home app, or when the focused package cannot be read. After each
 * launch, a delayed check reads the focused window's package through a root shell and launches
 * once more if it differs from the configured home app. checkJob is shared, so only the most
 * recent check keeps running.
 */
package com.galrenex.nspanelpro.manager

import android.app.ActivityManager
import android.app.CallbackInfo
import android.app.ISmatekListener
import android.content.Context
import android.util.Log
import android.view.KeyEvent
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.toplayer.app_list.LaunchAppSelectFragment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SystemKeyEventListener {
    internal const val TAG = "SystemKeyEventListener"

    private lateinit var smatekListener: ISmatekListener

    /**
     * Replaced on every check, and the previous job is cancelled first, so rapid key presses leave
     * a single pending check.
     */
    private var checkJob: Job? = null

    fun init(context: Context) {
        val appContext = context.applicationContext
        // Other processes return here, which leaves smatekListener uninitialized in them.
        if (!isMainProcess(appContext)) {
            Log.d(TAG, "不在主进程，不启动监听")
            return
        }
        Log.d(TAG, "init")

        smatekListener = object : ISmatekListener.Stub() {
            override fun onKeyEvent(keyCode: Int, actionCode: Int) {
                // Any action code other than ACTION_DOWN is logged as UP.
                val action = if (actionCode == KeyEvent.ACTION_DOWN) "DOWN" else "UP"
                Log.d(TAG, "key=$keyCode action=$action")

                // 只处理按下，不处理抬起
                if (actionCode != KeyEvent.ACTION_DOWN) return

                when (keyCode) {
                    KeyEvent.KEYCODE_HOME -> onHomeClick(context)
                    KeyEvent.KEYCODE_BACK -> onBackClick(context)
                    else -> Log.d(TAG, "未处理按键 keyCode=$keyCode")
                }
            }

            override fun ethernetLinkState(state: Int) {

            }

            override fun dateTimeUseCallBack(callbackInfo: CallbackInfo?) {}

        }

        StaticDataManager.removeSmatekListener(smatekListener)// 防止重复添加
        StaticDataManager.addSmatekListener(smatekListener)
    }

    // Back 键：在某些情况下启动 launcher
    internal fun onBackClick(context: Context) {
        val packageName = getTopPackageNameByRoot()
        Log.d(TAG, "点击了 Back 键  当前应用是否在后台： " + MainApplication.isAppInBackground + " " + packageName)


        val launcherPackageName = context.packageName
        // The setting falls back to this app's own package when LAUNCHABLE_HOME_APP is not set.
        val currentPackageName = SecureConfigManager.getString("LAUNCHABLE_HOME_APP", launcherPackageName)

        // && binds tighter than ||, so a null package launches regardless of background state,
        // while a non-null one needs both background and a match.
        if (MainApplication.isAppInBackground && currentPackageName == packageName || packageName == null/* 部分系统可能无法获取到包名 */) {
            LaunchAppSelectFragment.launchAppSet(context, CoroutineScope(Dispatchers.Main + SupervisorJob()))
            // Back waits 300 ms before checking, Home uses the 100 ms default.
            checkLaunchSuccess(context, 300)
        }
    }

    // Home 键：启动 launcher 并检测是否成功
    internal fun onHomeClick(context: Context) {
        Log.d(TAG, "点击了 Home 键 ")
        LaunchAppSelectFragment.launchAppSet(context, CoroutineScope(Dispatchers.Main + SupervisorJob()))
        checkLaunchSuccess(context)
    }

    // 延迟检测是否跳转到指定的 Launcher，失败则再次调起
    private fun checkLaunchSuccess(context: Context, checkMS: Long = 100) {
        checkJob?.cancel()

        checkJob = CoroutineScope(Dispatchers.Main).launch {
            delay(checkMS)

            val launcherPackageName = context.packageName
            val currentPackageName = SecureConfigManager.getString("LAUNCHABLE_HOME_APP", launcherPackageName)
            val launchSucceeded = withContext(Dispatchers.IO) { getTopPackageNameByRoot() } == currentPackageName

            Log.d(TAG, "检测是否跳转成功 $launchSucceeded")
            if (!launchSucceeded) {
                // The retry happens once, and no further check follows it.
                LaunchAppSelectFragment.launchAppSet(context, this@launch)  // 如果检测失败，则尝试再调起
            }
        }

    }

    fun getTopPackageNameByRoot(): String? {
        try {
            val commands = listOf(
                "dumpsys window displays | grep mCurrentFocus",
                "dumpsys window windows | grep mCurrentFocus"
            )

            // Both commands go to a single su shell, so their outputs arrive concatenated in one
            // stdout.
            val process = Runtime.getRuntime().exec("su")

            // 写命令
            val os = process.outputStream.bufferedWriter()
            for (cmd in commands) {
                os.write(cmd); os.newLine()
            }
            os.write("exit"); os.newLine(); os.flush(); os.close()

            // 等待（防止卡死）
            process.waitFor(3, TimeUnit.SECONDS)

            // 读 stdout（把返回值存变量）
            val stdout = process.inputStream.bufferedReader().readText()
            Log.d(TAG, "stdout: '$stdout'")

            // 提取包名
            val pattern = Regex("u0 ([^/}\\s]+)")
            for (line in stdout.lines()) {
                val packageName = pattern.find(line)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
                if (packageName != null) return packageName
            }

            return null

        } catch (e: Exception) {
            Log.e(TAG, "error", e)
            return null
        }
    }

    private fun isMainProcess(context: Context): Boolean {
        val packageName = context.packageName
        val processName = getCurrentProcessName(context)
        // Secondary processes are named "package:suffix", so they do not match, and neither does
        // an empty name.
        return packageName == processName
    }

    private fun getCurrentProcessName(context: Context): String {
        var pid = android.os.Process.myPid()
        var processName = ""
        var manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If the list is null or holds no entry for this pid, the name stays empty.
        for (process in manager.runningAppProcesses ?: emptyList()) {
            if (process.pid == pid) {
                processName = process.processName
                break
            }
        }
        return processName
    }
}
