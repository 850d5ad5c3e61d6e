/*
 * Builds a string map of storage details on the IO dispatcher. It starts from the partition maps
 * held by SystemSettingManager. When a context exists, it adds readable sizes for three app data
 * folders and shared storage, measured concurrently with getDirSize.
 */
package com.galrenex.common.setting_config

import com.galrenex.common.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

private const val TAG = "SystemSettingManager"

suspend fun getStorageInfo(): Map<String, String> = withContext(Dispatchers.IO) {
    val result = mutableMapOf<String, String>()
    try {
        result.putAll(SystemSettingManager.fSInfo)
        // The raw partition entries overwrite any fSInfo entry with the same key.
        result.putAll(SystemSettingManager.rawPartitions)
        // 没有 Context 时只返回分区信息
        SystemSettingManager.mContext?.let { context ->
            val pkgDir = context.applicationInfo.dataDir
            // 目录大小统计
            val txt = listOf("$pkgDir/databases", "$pkgDir/files", "$pkgDir/shared_prefs", "/storage/emulated/0")
                .map { async { getDirSize(it) } }
                .awaitAll()
            // The results keep list order, and each map includes per-file paths plus the directory
            // total under the directory's own path.
            txt.forEach { it ->
                it.forEach { (path, size) ->
                    result[path] = SystemSettingManager.bytesToReadable(size)
                }
            }

        } ?: return@withContext result

        Logger.d(TAG, "完整存储信息获取完成：${result.size} 项")
    } catch (e: Exception) {
        // On failure, whatever was put into the result before the exception is still returned.
        Logger.e(TAG, "获取存储信息失败: ${e.message}")
    }


    return@withContext result
}
