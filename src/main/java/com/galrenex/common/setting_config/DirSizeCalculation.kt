/*
 * Measures a directory tree on the IO dispatcher and returns a map from each visited file's path
 * to its byte size. The directory path itself is the last entry and holds the sum of those sizes.
 * Files that cannot be visited are logged and skipped. Any other failure is logged, and whatever
 * was gathered so far is returned.
 */
package com.galrenex.common.setting_config

import com.galrenex.common.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

private const val TAG = "SystemSettingManager"

/**
 * The linked map keeps visiting order, so the total is always the last entry. For example, files a
 * (10) and b (20) give {a=10, b=20, dirPath=30}.
 */
suspend fun getDirSize(dirPath: String): Map<String, Long> = withContext(Dispatchers.IO) {
    val map = linkedMapOf<String, Long>()
    try {
        val dir = File(dirPath)
        // A missing path or a plain file returns an empty map, with no total entry.
        if (!dir.exists() || !dir.isDirectory) return@withContext map

        // The visitor callbacks run on this coroutine's thread during walkFileTree, so this plain
        // var can collect their sizes.
        var totalSize = 0L
        Files.walkFileTree(
            dir.toPath(),      // 起点目录
            object : SimpleFileVisitor<Path>() {
                // 访问到文件时的回调
                override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
                    try {
                        val fileSize = attrs.size()
                        totalSize += fileSize

                        // Keys come from dir.toPath(), so a relative dirPath produces relative
                        // file keys.
                        map[file.toString()] = fileSize

                    } catch (e: Exception) {
                        Logger.e(TAG, "访问文件失败: $file, ${e.message}")
                    }
                    return FileVisitResult.CONTINUE // 继续访问其他文件
                }

                // Files that fail here appear neither in the map nor in the total, so the result
                // can undercount.
                override fun visitFileFailed(file: Path, exc: IOException?): FileVisitResult {
                    Logger.e(TAG, "访问文件失败: $file, ${exc?.message}")
                    return FileVisitResult.CONTINUE // 跳过失败文件，不影响整体结果
                }
            }
        )

        // This runs only after the walk finishes.
        map[dirPath] = totalSize
        Logger.d(TAG, "计算目录大小完成: $dirPath = ${SystemSettingManager.bytesToReadable(totalSize)}")
        return@withContext map
    } catch (e: Exception) {
        // If the walk throws, the map keeps the per-file entries found so far but has no total
        // under dirPath.
        Logger.e(TAG, "计算目录大小失败: $dirPath, ${e.message}")
    }

    return@withContext map
}
