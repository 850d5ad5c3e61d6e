/*
 * Gathers the version strings that describe this device. The app version comes from
 * PackageManager, the ROM version from StaticDataManager with the Android release as fallback, the
 * Cube version from OTAHelper, and the Zigbee module version is a fixed string. The object keeps
 * no state, so its calls can be made in any order; only getCubeVersion must run inside a
 * coroutine.
 */
package com.galrenex.ota.domain.model

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.galrenex.common.ota.OTAHelper
import com.galrenex.common.static_message.StaticDataManager

object VersionManager {
    private val TAG = "VersionManager"

    init {
        Log.i(TAG, "版本管理器初始化")
    }

    /**
     * 从应用程序包获取版本名称
     * @param context 应用上下文
     * @return 应用版本名称
     */
    fun getAppVersion(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // versionName may be null, and it then falls back to "1.0.0", the same value returned
            // when the package lookup fails.
            val version = packageInfo.versionName ?: "1.0.0"
            Log.d(TAG, "获取APP版本: $version")
            version
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "获取APP版本失败", e)
            "1.0.0"
        }
    }

    /**
     * 获取ROM版本，优先使用StaticDataManager中的值，否则使用系统版本
     * @return ROM版本
     */
    fun getRomVersion(): String {
        val androidVersion = Build.VERSION.RELEASE
        Log.d(TAG, "获取ROM版本: $androidVersion")
        // The Android release is used only when StaticDataManager returns null; an empty string
        // would be returned as it is.
        return StaticDataManager.getRomVersion()?: androidVersion
    }

    /**
     * 获取Cube版本(Z2M版本)
     * @return Cube版本
     */
    suspend fun getCubeVersion(): String {
        return OTAHelper.getZ2MVersion()
    }

    /**
     * 获取Zigbee模块版本
     * @return Zigbee模块版本
     */
    fun getZigbeeModuleVersion(): String {
        // A constant is returned; no module is queried.
        val version = "20211216V1.0.0"
        Log.d(TAG, "获取Zigbee模块版本: $version")
        return version
    }
}
