/*
 * Keeps a writable local copy of a web bundle in step with a read-only system location, which
 * VersionUtils.is278() resolves to /odm/web or /oem/web. hasUpdate copies the bundle zip into
 * cacheDir with a root shell command, hashes it with SHA-256 and compares the hash with the one
 * stored in checksumFile. copyFromOem installs from the zip when it exists, by unzipping into
 * stagingDir and swapping directories with renames in atomicInstall. When there is no zip, it
 * copies the directory tree instead. A zip install records the zip's hash, a directory install
 * deletes that record, and all file work runs on Dispatchers.IO.
 */
package com.galrenex.localweb.init

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.utils.CommandUtils
import com.galrenex.common.utils.VersionUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Web 资源管理器。
 *
 * 职责：
 * 1. 检测本地 web 目录是否已初始化
 * 2. 检测远端 OEM 目录是否有更新（通过 SHA-256 校验值比对本地记录）
 * 3. 从 OEM 目录复制到本地可写目录（AtomicInstall）
 *
 * [bundleName] 同时作为本地目录名和 OEM zip 文件名使用。
 *
 * ZIP 路径：/oem/web/{bundleName}.zip（278 设备为 /odm/web/{bundleName}.zip）
 */
class WebAssetManager(private val context: Context, val bundleName: String = "web") {

    private val TAG = "LocalWebModule"

    /**
     * This is the source root: hasUpdate and copyFromOem probe it through CommandUtils, and the
     * directory fallback copies from it.
     */
    private fun getWebAssetPath(): String {
        return if (VersionUtils.is278()) "/odm/web" else "/oem/web"
    }

    /**
     * With the default bundleName "web" and is278() false, this yields /oem/web/web.zip.
     */
    private fun getOemWebZipPath():String{
        return "${getWebAssetPath()}/$bundleName.zip"
    }

    /** 外部私有可写目录，不可用时回退到 filesDir */
    private val externalFilesDir: File =
        context.getExternalFilesDir(null) ?: context.filesDir

    /** 本地可写的 web 根目录（按 bundleName 隔离） */
    val webDir: File = File(externalFilesDir, bundleName)

    /** 暂存目录：解压用，原子重命名前不接触正式 web 目录 */
    internal val stagingDir: File = File(externalFilesDir, "${bundleName}_staging")

    /** 本地记录的 SHA-256 校验值文件（按 bundleName 隔离） */
    private val checksumFile: File = File(externalFilesDir, "$bundleName.checksum")

    /** 检查本地 web 资源是否已经初始化（index.html 存在） */
    fun isInitialized(): Boolean {
        // Only index.html is checked, so any tree that contains it counts as installed, whatever
        // else is missing.
        return webDir.exists() && File(webDir, "index.html").exists()
    }

    /**
     * 检查 OEM web.zip 是否有更新：
     * - 远端不存在 -> 不更新
     * - 本地 index.html 不存在 -> 需要安装
     * - 校验值不一致 -> 有更新
     */
    suspend fun hasUpdate(): Boolean = withContext(Dispatchers.IO) {
        // Returns true before any remote check, even when no source exists; copyFromOem then
        // decides whether an install is possible.
        if (!isInitialized()) {
            Logger.d(TAG, "本地 web 资源未初始化，需要安装")
            return@withContext true
        }

        // Only the parent directory is probed here; if it exists without the zip, the cp below
        // produces nothing and the existence test returns false.
        if (!CommandUtils.isFileOrDirExists(getWebAssetPath())) {
            Logger.w(TAG, "远端 web.zip 不存在，跳过更新检查")
            return@withContext false
        }

        try {
            // 复制 web.zip 到 cacheDir 用于计算校验值
            val checkZip = File(context.cacheDir, "$bundleName-check.zip")
            // Deleting first ensures the existence test after cp reflects this copy and not a file
            // left from an earlier run.
            if (checkZip.exists()) checkZip.delete()
            // The copy runs through a root shell and is then made mode 644 so that the app process
            // can open it for hashing.
            val checkCmd = "cp \"${getOemWebZipPath()}\" \"${checkZip.absolutePath}\" && chmod 644 \"${checkZip.absolutePath}\""
            CommandUtils.execRootCommand(checkCmd)
            if (!checkZip.exists()) {
                Logger.w(TAG, "拷贝远端 zip 用于校验失败，跳过本次更新检查")
                return@withContext false
            }
            val remoteCS = getFileChecksum(checkZip)
            // A missing record yields null, which never equals a hex string, so any zip that can
            // be hashed then reports an update; trim drops trailing whitespace in the stored text.
            val localCS = if (checksumFile.exists()) checksumFile.readText().trim() else null
            val needUpdate = remoteCS != localCS
            Logger.d(TAG, "本地校验=$localCS 远端校验=$remoteCS 需要更新=$needUpdate")
            needUpdate
        } catch (e: Exception) {
            Logger.e(TAG, "检查 web.zip 更新失败: ${e.message}, error=$e")
            false // 检查失败不影响正常使用
        } finally {
            // 清理临时校验文件
            val checkZip = File(context.cacheDir, "$bundleName-check.zip")
            // The finally block runs on every return path, including the early false ones, so the
            // cache copy is always removed.
            checkZip.delete()
        }
    }

    /**
     * 从 OEM 目录复制 web 资源到本地可写目录（原子安装）。
     *
     * fallback 策略：
     * 1. zip 存在 -> 原子安装
     * 2. zip 不存在 -> 先尝试 root cp 目录，再尝试 Java File.copyTo 复制（fallback）
     */
    suspend fun copyFromOem(): Boolean {
        return withContext(Dispatchers.IO) {
            Logger.d(TAG, "尝试从 zipPath 引导 Web 资源，路径=${getWebAssetPath()}")
            try {
                val webAssetPath = getWebAssetPath();
                // The zip takes priority; the plain directory copy is used only when the zip is
                // absent.
                val zipExists = CommandUtils.isFileOrDirExists(getOemWebZipPath());
                Logger.d(TAG, " web.zip 存在=${zipExists}")
                // This if/else is the last expression of the try, so its Boolean becomes the
                // result of withContext.
                if (zipExists) installFromOemZip() else {
                    val dirExists = CommandUtils.isFileOrDirExists(webAssetPath);
                    Logger.d(TAG, "web zip 目录存在=$dirExists");
                    if(!dirExists){
                        Logger.w(TAG, "web zip  路径缺失: $webAssetPath")
                        return@withContext false;
                    }else{
                        installFromOemDirectory()
                    }
                }
            } catch (e: Exception) {
                // Exceptions from either install path end here as false, so callers only ever
                // receive a Boolean.
                Logger.e(TAG, "从 web zip 引导失败: ${e.message}, error=$e")
                false
            }
        }
    }

    /** zip 优先路径：复制 OEM web.zip 到缓存目录，计算校验值后原子安装 */
    private suspend fun installFromOemZip(): Boolean {
        val localZip = File(context.cacheDir, "$bundleName-bootstrap.zip")
        // Removing a stale copy makes the existence check below reflect this cp alone.
        if (localZip.exists()) localZip.delete()
        val copyCmd = "cp \"${getOemWebZipPath()}\" \"${localZip.absolutePath}\" && chmod 644 \"${localZip.absolutePath}\""
        val copyRes = CommandUtils.execRootCommand(copyCmd)
        Log.d(TAG, "复制 Web zip 结果: $copyRes")
        if (!localZip.exists()) {
            Logger.e(TAG, "Web zip 复制失败: ${localZip.absolutePath}")
            return false
        }
        // The hash is taken before atomicInstall because atomicInstall deletes the zip on every
        // outcome.
        val checksum = try {
            getFileChecksum(localZip)
        } catch (e: Exception) {
            Logger.e(TAG, "计算 web.zip 校验值失败: ${e.message}")
            null
        }
        Log.d(TAG, "开始安装 Web zip，zip=${localZip.absolutePath}")
        val success = atomicInstall(localZip)
        Log.d(TAG, "安装 Web zip 完成，成功=$success")
        // The record is written only after a successful install, so a failed install leaves any
        // earlier record in place.
        if (success && checksum != null) {
            writeLocalChecksum(checksum)
        }
        return success
    }

    /** 目录回退路径：先 root cp，失败再 Java File.copyTo */
    private suspend fun installFromOemDirectory(): Boolean {
        Log.d(TAG, "开始从 OEM 目录回退复制")
        // Unlike the zip path, there is no staging or backup here: the current tree is removed
        // before copying starts.
        webDir.deleteRecursively()
        webDir.mkdirs()
        // The trailing "/." copies the directory's contents rather than the directory itself, so
        // files land directly under webDir.
        val copyCmd = "cp -rf \"${getWebAssetPath()}/.\" \"${webDir.absolutePath}\""
        val copyRes = CommandUtils.execRootCommand(copyCmd)
        Log.d(TAG, "复制 OEM 目录结果: $copyRes")
        // Success of the root copy is judged by index.html, not by copyRes.
        if (!isInitialized()) {
            Logger.w(TAG, "Root cp 未完成引导，尝试 Java 复制回退")
            val oemDir = File(getWebAssetPath())
            if (!oemDir.exists()) {
                Logger.e(TAG, "OEM 目录不可读，无法使用 Java 回退")
                return false
            }
            copyDirectory(oemDir, webDir)
        }
        if (!isInitialized()) {
            Logger.e(TAG, "从 OEM 目录引导失败，index.html 缺失")
            return false
        }
        // With no record, the next hasUpdate that can hash a zip returns true.
        if (checksumFile.exists()) checksumFile.delete()
        Logger.i(TAG, "从 OEM 目录引导成功")
        return true
    }

    /** 用 Java File.copyTo 递归复制目录（root cp 失败时的 fallback） */
    private fun copyDirectory(src: File, dest: File) {
        // A non-directory src is ignored, and a null from listFiles skips the level without error.
        if (src.isDirectory) {
            dest.mkdirs()
            src.listFiles()?.forEach { file ->
                val destFile = File(dest, file.name)
                if (file.isDirectory) copyDirectory(file, destFile)
                else file.copyTo(destFile, overwrite = true)
            }
        }
    }

    /** 原子安装：解压到 staging，再原子重命名切换，避免中途失败损坏现有 web 目录 */
    suspend fun atomicInstall(zipFile: File): Boolean = withContext(Dispatchers.IO) {
        Log.d(TAG, "原子安装开始，zip=${zipFile.name}")
        // 清理旧的 staging 目录
        stagingDir.deleteRecursively()
        // Clearing staging first stops leftovers from an interrupted run from being merged into
        // the new tree.
        stagingDir.mkdirs()
        try {
            unzip(zipFile, stagingDir)
        } catch (e: Exception) {
            Logger.e(TAG, "解压失败: ${e.message}, error=$e")
            // The renames have not happened yet, so webDir is still untouched at this point.
            stagingDir.deleteRecursively()
            zipFile.delete()
            return@withContext false
        }
        // The backup is a sibling of webDir inside externalFilesDir, so renameTo stays within one
        // directory.
        val backupDir = File(webDir.parent, "${bundleName}_backup")
        // 清理旧备份
        backupDir.deleteRecursively()
        // 重命名当前 web -> backup（原子操作）
        if (webDir.exists()) {
            // The result is only logged; the outcome is decided by the staging rename below.
            val backedUp = webDir.renameTo(backupDir)
            Log.d(TAG, "重命名当前 web 目录为备份，成功=$backedUp")
        }
        // 重命名 staging -> web（原子操作）
        val renamed = stagingDir.renameTo(webDir)
        Log.d(TAG, "重命名 staging 为 web 目录，成功=$renamed")
        if (!renamed) {
            Logger.e(TAG, "原子安装失败，尝试恢复备份")
            // The backup is restored only when webDir is missing, meaning the backup rename above
            // had moved it away.
            if (!webDir.exists() && backupDir.exists()) backupDir.renameTo(webDir)
            zipFile.delete()
            return@withContext false
        }
        // 清理备份（此时 staging 已成为新 web，backup 可删除）
        if (backupDir.exists()) backupDir.deleteRecursively()
        // The zip is deleted on every outcome, which is why installFromOemZip hashes it
        // beforehand.
        zipFile.delete()
        Logger.i(TAG, "原子安装完成")
        renamed
    }

    /**
     * 解压 zip 到目标目录。
     *
     * 通过目录校验防止 Zip Slip 路径逃逸。
     */
    internal fun unzip(zip: File, destDir: File) {
        java.util.zip.ZipInputStream(FileInputStream(zip)).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                // Entry names are resolved relative to destDir, so a name such as "../x" resolves
                // outside it.
                val outFile = File(destDir, entry.name)
                // canonicalPath 校验：防止 entry.name 含 ../ 导致路径逃逸
                val canonPath = outFile.canonicalPath
                // The separator matters: with destDir /d/web_staging, the entry
                // "../web_stagingX/a" resolves to /d/web_stagingX/a, which shares the bare prefix
                // but fails this check.
                if (!canonPath.startsWith(destDir.canonicalPath + File.separator)) {
                    // The exception aborts the whole extraction; atomicInstall catches it and
                    // discards staging.
                    throw SecurityException("Zip Slip detected: ${entry.name}")
                }
                if (entry.isDirectory) outFile.mkdirs()
                else {
                    // Parents are created here because a zip may list files before, or without,
                    // their directory entries.
                    outFile.parentFile?.mkdirs()
                    // zis.copyTo reads only up to the end of the current entry, so each file gets
                    // just its own bytes.
                    FileOutputStream(outFile).use { fos -> zis.copyTo(fos) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }

    /** 计算文件的 SHA-256 校验值 */
    private fun getFileChecksum(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { fis ->
            val buffer = ByteArray(8192)
            // The file is streamed in 8 KiB blocks, so large zips are never held in memory.
            var bytesRead = fis.read(buffer)
            while (bytesRead != -1) {
                md.update(buffer, 0, bytesRead)
                bytesRead = fis.read(buffer)
            }
        }
        // Each byte becomes two lowercase hex digits, giving a 64-character string in the same
        // format that hasUpdate compares with the stored text.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /** 将校验值写入本地记录文件 */
    private fun writeLocalChecksum(checksum: String) {
        try {
            // A failed write is only logged and the install still counts as successful, so a later
            // hasUpdate compares against whatever record remains.
            checksumFile.writeText(checksum)
        } catch (e: Exception) {
            Logger.e(TAG, "写入本地校验记录失败: ${e.message}")
        }
    }
}
