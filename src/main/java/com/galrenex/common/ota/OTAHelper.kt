/*
 * Performs an over-the-air update from files already on the device: a Z2M archive unpacked into
 * the cube service tree, a ROM zip and an APK, each handed off by broadcast or shell commands.
 * startInstallation runs installZ2M first and then installROM. installZ2M stops the cube service,
 * checks that the archive can be read, replaces the old contents and restarts the service. It then
 * reports the new cube version to the single registered listener. Each install method catches its
 * own errors and returns a Result instead of throwing.
 */
package com.galrenex.common.ota

import android.content.Context
import android.content.Intent
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.delay

/**
 * OTA 升级助手
 */
object OTAHelper {
    const val TAG = "OTAHelper"
    const val APK_PATH = "/storage/emulated/0/app-release.apk"
    const val DEFAULT_Z2M_PATH = "/sdcard/cube.tar.gz"

    /**
     * Holds at most one listener, and registering another replaces it. installZ2M calls it only
     * after a successful extraction, passing the version from getZ2MVersion.
     */
    private var onCubeVersionUpdated: ((String) -> Unit)? = null

    /**
     * 添加 cube 版本监听
     */
    fun addCubeVersionUpdated(callback: ((String) -> Unit)? = null) {
        // The parameter defaults to null, so calling this with no argument has the same effect as
        // removeCubeVersionUpdated.
        this.onCubeVersionUpdated = callback
    }

    fun removeCubeVersionUpdated() {
        this.onCubeVersionUpdated = null
    }

    /**
     * 获取 z2m 版本号
     */
    suspend fun getZ2MVersion(): String {
        // Returns an empty string rather than null when no cube version is stored, so listeners
        // always receive a String.
        return StaticDataManager.getCubeVersion() ?: ""
    }

    /**
     * 开始安装，包括 Z2M 和 ROM
     */
    suspend fun startInstallation(context: Context) {
        val needInstallApk = true
        val needInstallRom = true

        // The Result of installZ2M is not inspected, so the ROM step runs even when the Z2M
        // install fails.
        installZ2M(context)

        // rom的更新，所以肯定需要安装
        if (needInstallRom) {
            // Because needInstallRom is fixed to true, the method always returns here after the
            // ROM broadcast.
            installROM(context)
            return
        }

        // 只有不安装 ROM 时才安装 APK
        if (needInstallApk) {
            installApk(context)
        }
    }

    /**
     * 条件：是否需要安装 APK
     */
    fun shouldInstallAPK(): Boolean {
        return false
    }

    /**
     * 安装 APK
     */
    fun installApk(context: Context): Result<Unit> {
        Logger.i(TAG, "开始安装 APK")
        try {
            val file = File(APK_PATH)
            if (!file.exists()) {
                val errMsg = "APK文件不存在: $APK_PATH"
                Logger.e(TAG, errMsg)
                return Result.failure(FileNotFoundException(errMsg))
            }

            // Success only means the broadcast was sent; whether the install happened is not
            // reported back.
            val intent = Intent("com.smatek.silentInstall").apply {
                putExtra("com.smatek.silentInstall.path", APK_PATH)
                putExtra("com.smatek.silentInstall.packageName", context.packageName)
            }

            Logger.d(TAG, "发送 APK 静默安装广播")
            context.sendBroadcast(intent)
            Logger.i(TAG, "APK 安装广播已发送")
            return Result.success(Unit)
        } catch (e: Exception) {
            val errMsg = "APK 安装失败 ${e.message} --- $e"
            Logger.e(TAG, errMsg)
            return Result.failure(e)
        }
    }

    /**
     * 安装 ROM
     */
    fun installROM(context: Context): Result<Unit> {
        Logger.i(TAG, "开始安装 ROM")
        try {
            // 检查 ROM 文件
            val tempUpdateFile = File("/storage/emulated/0/temp_update.zip")
            val updateFile = File("/storage/emulated/0/update.zip")

            // The ROM is read from temp_update.zip and copied to update.zip, which is the path
            // named in the broadcast.
            if (tempUpdateFile.exists() == false) {
                val errMsg = "ROM 文件不存在: /storage/emulated/0/temp_update.zip"
                Logger.e(TAG, errMsg)
                return Result.failure(FileNotFoundException(errMsg))
            }

            Logger.d(TAG, "复制 ROM 文件到系统路径: /storage/emulated/0/update.zip")
            // With overwrite = true an existing update.zip is replaced; any copy error is caught
            // below and returned as a failure.
            tempUpdateFile.copyTo(updateFile, overwrite = true)

            val intent = Intent("com.smatek.ota.download.complete").apply {
                putExtra("com.smatek.ota.download.path", "/storage/emulated/0/update.zip")
            }

            Logger.d(TAG, "发送 ROM 安装广播")
            context.sendBroadcast(intent)
            Logger.i(TAG, "ROM 安装广播已发送")
            return Result.success(Unit)
        } catch (e: Exception) {
            val errMsg = "ROM 安装失败 ${e.message} --- $e"
            Logger.e(TAG, errMsg)
            return Result.failure(e)
        }
    }

    /**
     * 安装 Z2M。
     * @param z2mTar Z2M 安装包路径，默认为DEFAULT_Z2M_PATH
     * @param needRestart Termux cube 服务启动
     */
    suspend fun installZ2M(context: Context, z2mTar: String = DEFAULT_Z2M_PATH, needRestart: Boolean = true): Result<Unit> {
        Logger.d(TAG, "开始安装 Z2M path=$z2mTar")

        try {
            val isExist = CommandUtils.isFileOrDirExists(z2mTar)
            if (!isExist) {
                Logger.d(TAG, "file $z2mTar not exist")
                return Result.failure(Exception("z2mTar 不存在"))
            }

            // The owner name of the cache directory is used to run the Termux commands and to hand
            // back ownership of the extracted files.
            val userID = CommandUtils.execRootCommand("stat -c '%U' /data/data/com.termux/cache")
            Logger.d(TAG, "userID: $userID")

            val customizeService = "/data/data/com.termux/files/usr/var/service/cube"

            val ret1 = CommandUtils.execTermuxCommand(context, userID, listOf("sv down $customizeService"))
            Logger.d(TAG, "sv down 成功 $ret1")

            // Waits 2 s after stopping the service before listing node processes; that listing is
            // only logged and never checked.
            delay(2000)
            val checkDown = CommandUtils.execTermuxCommand(context, userID, listOf("ps -A | grep node"))
            Logger.d(TAG, "checkDown 空数组代表进程 kill 掉了 $checkDown")

            // tar lists the archive and echo prints ok only if tar exits with 0. If no output line
            // equals ok, the old z2m files are left in place and the service is restarted when
            // needRestart is set.
            val verify = CommandUtils.execRootCommand("tar -tzf $z2mTar > /dev/null && echo ok")
            if (verify.lines().none { it.trim() == "ok" }) {
                Logger.e(TAG, "z2m 包校验失败 > $verify")
                if (needRestart) {
                    CommandUtils.execTermuxCommand(context, userID, listOf("sv up $customizeService"))
                }
                return Result.failure(Exception("z2mTar 无法解压"))
            }

            // The old code is deleted only after the archive has passed the check above.
            val ret = CommandUtils.execRootCommand("rm -rf /data/data/com.termux/files/usr/z2m/*")
            Logger.d(TAG, "删除 z2m 老代码 > $ret")

            val res = CommandUtils.execRootCommand("tar -zxf $z2mTar -C /data/data/com.termux/files/usr/z2m")
            Logger.d(TAG, "解压新 z2m 包 > $res")

            // Extraction runs as root, so ownership is reset to the Termux user.
            val changeOwner = CommandUtils.changeTermuxFileOwner(userID, "/data/data/com.termux/files/usr/z2m")
            Logger.d(TAG, "修改 z2m owner > $changeOwner")

            // When needRestart is false the service stays down after the install, and the caller
            // must start it.
            if (needRestart) {
                val ret2 = CommandUtils.execTermuxCommand(context, userID, listOf("sv up $customizeService"))
                Logger.d(TAG, "sv up 成功 $ret2")

                val checkUp = CommandUtils.execTermuxCommand(context, userID, listOf("ps -A | grep node"))
                Logger.d(TAG, "checkUp 数组是否包含 node $checkUp")
            }

            // 更新 cube 版本号
            onCubeVersionUpdated?.invoke(getZ2MVersion())

            // 安装完成以后，删除 Z2M 安装包
            try {
                // A failure while deleting the archive is only logged; the install still returns
                // success.
                val ret = CommandUtils.execRootCommand("rm -f $z2mTar")
                if (ret.isNotEmpty() && ret.contains("No such file")) {
                    Logger.w(TAG, "z2mTar 文件不存在或已被删除: $z2mTar")
                } else {
                    Logger.d(TAG, "成功删除 z2mTar 文件: $z2mTar")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "删除 z2mTar 文件失败: ${e.message}")
            }

            return Result.success(Unit)
        } catch (e: Exception) {
            // Any exception thrown by a command step ends the install and is returned inside the
            // Result.
            val errMsg = "Z2M 安装失败 ${e.message} --- $e"
            Logger.e(TAG, errMsg)
            return Result.failure(e)
        }
    }
}
