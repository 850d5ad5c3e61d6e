/*
 * Checks for a device license by reading through Ioctrl. When none is found, it finishes every
 * activity in the top activity's affinity and launches the production test app in a fresh task.
 * checkDeviceLicense returns false only when that redirect happens; licensed devices, and devices
 * without the test app, get true.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.content.Intent
import android.util.Log

import com.galrenex.common.static_message.jni.Ioctrl
import com.galrenex.nspanelpro.ui.base.ActivityCollector

fun hasLicense(): Boolean {
    Log.d("MainApplication", "中控屏激活开始 hasLicense 判断")
    // A result of -1 from canWrite calls changeMode before the read is tried.
    if (Ioctrl.canWrite() == -1) {
        Ioctrl.changeMode()
    }
    val licenseInfo: String? = Ioctrl.safeRead(7)
    Log.d("MainApplication", "中控屏激活检测 hasLicense：$licenseInfo ${licenseInfo.isNullOrEmpty()}")
    // A null or empty read counts as unlicensed.
    return !licenseInfo.isNullOrEmpty()
}

fun checkDeviceLicense(context: Context): Boolean {
    Log.d("MainApplication", "开始中控屏激活检测")
    if (!hasLicense()) {
        Log.d("MainApplication", "中控屏未激活")
        return redirectToProductionTestApp(context)
    } else {
        Log.d("MainApplication", "中控屏已激活")
        return true
    }
}

private fun redirectToProductionTestApp(context: Context): Boolean {
    val targetAppPackage = "com.eWeLinkNSPro.dev"
    val intent: Intent? = context.packageManager.getLaunchIntentForPackage(targetAppPackage)?.apply {
        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
    }

    if (intent != null) {
        ActivityCollector.getTopActivity()?.finishAffinity() // 关闭所有界面
        Log.d("MainApplication", "跳转到生产测试应用")
        context.startActivity(intent)
        return false
    } else {
        Log.e("MainApplication", "产测应用未安装")
        // Without the test app, the caller is told to carry on.
        return true
    }
}
