/*
 * Decides whether installed apps count as F-Droid apps by comparing each package's recorded
 * installer name on the IO dispatcher. getPackagesFromFDroid runs that check on every installed
 * package, and failures are logged and turned into false or an empty list.
 */
package com.galrenex.common.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FDroidUtils {
    private const val TAG = "FDroidUtils"

    const val F_DROID_PACKAGE_NAME = "org.fdroid.fdroid"
    /**
     * The check also accepts this installer name, so apps installed through it count as F-Droid
     * apps too.
     */
    const val DEFAULT_PACKAGE_NAME = "com.android.packageinstaller"

    // 判断应用是否由 F-Droid 安装
    suspend fun isInstalledFromFDroid(context: Context, packageInfo: PackageInfo): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                val packageName = packageInfo.packageName
                // 检查是否为 F-Droid 本身
                val isFDroidPackage = packageInfo.packageName == F_DROID_PACKAGE_NAME
                // F-Droid itself matches here whatever its installer was.
                if (isFDroidPackage) {
                    return@withContext true
                }
                val installingPackageName =
                    context.packageManager.getInstallerPackageName(packageName)
                // A null installer name equals neither constant, so the result is false.
                installingPackageName == F_DROID_PACKAGE_NAME || installingPackageName == DEFAULT_PACKAGE_NAME
            }
        } catch (e: Exception) {
            Log.e(TAG, "判断是否 F-Droid 应用失败", e)
            return false
        }
    }

    // 读取所有属于 F-Droid 的应用
    suspend fun getPackagesFromFDroid(context: Context): List<PackageInfo> {
        return try {
            withContext(Dispatchers.IO) {
                // Each package is checked one after another inside the same IO context.
                context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA).filter {
                    isInstalledFromFDroid(context, it)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载 F-Droid 应用失败", e)
            return listOf()
        }
    }

}
