/*
 * At boot, compares the package that resolves the HOME intent with this app. If they differ, a
 * root shell command sets MainActivity as the home activity and the app is then started; otherwise
 * the app is only started. The work runs in an IO coroutine while goAsync keeps the broadcast open
 * until finish. Starting tries MainActivity.start first and falls back to an "am start" root
 * command.
 */
package com.galrenex.nspanelpro.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.galrenex.common.utils.CommandUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * After boot: makes this app the system's HOME app when another one is set, then starts it.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // goAsync lets onReceive return while the coroutine runs; the finally block must call
        // finish on every path, or the broadcast stays pending.
        val pending = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val packageName = appContext.packageName
                // A null result, from no match or a caught exception, also differs from the
                // package name and so takes the root path.
                if (getDefaultHomePackage(appContext) != packageName) {
                    forceSetSystemHomeApp(appContext, packageName)
                } else {
                    launchMyApp(appContext, packageName)
                }
            } finally {
                pending.finish()
            }
        }
    }
}

// 获取系统默认的 Home 应用包名
fun getDefaultHomePackage(context: Context): String? {
    return try {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }
        val resolveInfo = context.packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // Either link in this chain may be null, which yields null.
        resolveInfo?.activityInfo?.packageName
    } catch (e: Exception) {
        Log.e("BootReceiver", "获取默认 Home 包名失败", e)
        null
    }
}

suspend fun forceSetSystemHomeApp(context: Context, packageName: String) {
    try {
        // 使用完整的组件名格式（包名/ Activity全限定名）
        val component =
            "$packageName/com.galrenex.nspanelpro.ui.activity.MainActivity"

        // 使用系统级命令设置 Home app
        val result =
            CommandUtils.execRootCommand("cmd package set-home-activity $component")
        Log.d("BootReceiver", "设置系统级 Home App 结果: $result")

        // 然后启动应用
        launchMyApp(context, packageName)

    } catch (e: Exception) {
        Log.e("BootReceiver", "强制设置系统级 Home App 失败", e)
    }
}

// 启动应用的函数
suspend fun launchMyApp(context: Context, packageName: String) {
    try {
        // 方法1: 使用 Intent 启动
        MainActivity.start(context = context)
        Log.d("BootReceiver", "已通过 Intent 启动 MainActivity")

    } catch (e: Exception) {
        Log.w("BootReceiver", "Intent 启动失败，尝试备用方案", e)

        // 方法2: 使用命令行启动（备用方案）
        try {
            val startCommand =
                "am start -n $packageName/com.galrenex.nspanelpro.ui.activity.MainActivity -a android.intent.action.MAIN -c android.intent.category.HOME"
            val result = CommandUtils.execRootCommand(startCommand)
            Log.d("BootReceiver", "已通过命令启动应用，结果: $result")
        } catch (e2: Exception) {
            Log.e("BootReceiver", "所有启动方案均失败", e2)
        }
    }
}
