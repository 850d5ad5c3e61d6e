/*
 * Stages update files at fixed storage paths and announces each one with a broadcast intent.
 * installRom moves the ROM to update.zip, runs the caller's hook, then broadcasts that path.
 * installApk copies the APK to OTAHelper.APK_PATH and broadcasts the path together with the target
 * package name. Both catch any exception and return it as a Result failure instead of throwing.
 * installCube hands the file to OTAHelper.installZ2M on the IO dispatcher.
 */
package com.galrenex.ota.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OTAHelper
import com.galrenex.ota.data.repository.OtaRepository
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OtaInstaller(
    private val context: Context,
    private val mOtaRepository: OtaRepository
) {
    private val TAG: String = "OtaInstaller"

    init {
        Log.i("OtaInstaller", "OTA安装器初始化")
    }

    /**
     * 安装ROM文件
     * @param filePath ROM文件路径
     * @param beforeSendBroadcast 发送广播前的回调
     * @return 安装结果
     */
    fun installRom(filePath: String, beforeSendBroadcast: () -> Unit = {}): Result<Unit> {
        Logger.i(TAG, "开始安装ROM: $filePath")

        try {
            val file = File(filePath)
            // A missing source returns a FileNotFoundException failure before any file at the
            // target path is touched.
            if (!file.exists()) {
                val error = "ROM文件不存在: $filePath"
                Logger.e(TAG, error)
                return Result.failure(FileNotFoundException(error))
            }
            val targetPath = "/storage/emulated/0/update.zip"
            Logger.d(TAG, "移动ROM文件到系统路径: $targetPath")
            // The file is moved, not copied, so the source path is gone afterwards, and
            // REPLACE_EXISTING overwrites any earlier update.zip.
            Files.move(
                Paths.get(filePath),
                Paths.get(targetPath),
                StandardCopyOption.REPLACE_EXISTING
            )

            Logger.d(TAG, "文件移动成功")

            // The hook runs only after a successful move and before the broadcast; if it throws,
            // the catch returns a failure and no intent is sent.
            beforeSendBroadcast()

            // 发送升级广播
            val intent = Intent("com.smatek.ota.download.complete").apply {
                putExtra("com.smatek.ota.download.path", targetPath)
            }
            Logger.d(TAG, "发送ROM安装广播")
            context.sendBroadcast(intent)
            Logger.i(TAG, "ROM安装广播已发送")
            return Result.success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "ROM安装失败", e)
            return Result.failure(e)
        }
    }

    /**
     * 安装APK
     * @param filePath APK文件路径
     * @param packageName 目标包名
     * @return 安装结果
     */
    fun installApk(filePath: String, packageName: String): Result<Unit> {
        Logger.i(TAG, "开始安装APK: $filePath, 包名: $packageName")
        try {
            val file = File(filePath)
            if (!file.exists()) {
                val error = "APK文件不存在: $filePath"
                Logger.e(TAG, error)
                return Result.failure(FileNotFoundException(error))
            }

            val destFile = File(OTAHelper.APK_PATH)
            if (destFile.exists()) {
                // A failed delete is only logged, because copyTo with overwrite set still replaces
                // the file or throws into the catch.
                val deleteSuccess = destFile.delete()
                Logger.d(TAG, "删除已存在文件成功 $deleteSuccess")
            }
            Logger.d(TAG, "复制APK文件到系统路径: ${destFile.absolutePath}")
            // Unlike installRom, this copies, so the source APK stays in place.
            file.copyTo(destFile, overwrite = true)

            // 发送静默安装广播
            val intent = Intent("com.smatek.silentInstall").apply {
                putExtra("com.smatek.silentInstall.path", OTAHelper.APK_PATH)
                putExtra("com.smatek.silentInstall.packageName", packageName)
            }
            Logger.d(TAG, "发送APK静默安装广播")
            context.sendBroadcast(intent)
            Logger.i(TAG, "APK安装广播已发送")

            return Result.success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "APK安装失败", e)
            return Result.failure(e)
        }
    }

    /**
     * 通过OTAHelper在IO线程安装Cube固件
     * @param filePath 固件文件路径
     * @param needRestart 安装后是否需要重启
     * @return 安装结果
     */
    suspend fun installCube(filePath: String, needRestart: Boolean): Result<Unit> =
        withContext(Dispatchers.IO) {
            // No try here, so exceptions from installZ2M propagate to the caller, and its Result
            // is returned as is.
            OTAHelper.installZ2M(context, filePath, needRestart)
        }
}
