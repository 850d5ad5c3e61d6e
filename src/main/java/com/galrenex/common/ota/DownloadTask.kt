/*
 * Downloads one over-the-air package (APK, ROM or CUBE) into app storage, resuming from a partial
 * temp file and retrying with backoff. Each call to active launches a coroutine that first cancels
 * and awaits the previous job, then loops: reuse a verified target file, otherwise request the
 * remaining bytes, append them to the `.tmp` file, verify its MD5 and rename it into place. Every
 * state change is published through one StateFlow of DownloadProgress, which also gates whether
 * active may start again. The optional listener hears about the start of byte transfer and about
 * completion.
 */
package com.galrenex.common.ota

import android.content.Context
import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * Owns one download at a time for a single package type; packageInfo may be replaced later via
 * updatePackageInfo, which restarts the work.
 */
class DownloadTask(
    val context: Context,
    val type: PackageType,
    var packageInfo: OtaPackageInfo,
    private val downloadCompletionListener: DownloadCompletionListener? = null
) {
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope; only destroy cancels it,
     * after which jobs launched here are cancelled.
     */
    private val _downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var downloadJob: Job? = null

    /**
     * Inited and Failed allow active to start a download; Requesting, Downloading and Downloaded
     * make it proceed only when forced by a package-info update.
     */
    enum class DownloadStatus {
        Inited,
        Requesting,
        Downloading,
        Downloaded,
        Failed
    }

    data class DownloadProgress(
        val progress: Long,
        val total: Long,
        val status: DownloadStatus,
    ) {
        /** Percentage done, or null while the total size is unknown. */
        val percent: Float? get() = if (total > 0) progress * 100f / total else null
    }

    /**
     * Single source of truth for progress and status, read by checkStatusBeforeActive and written
     * only from this class.
     */
    private val _downloadProgressFlow = MutableStateFlow(DownloadProgress(0, 0, DownloadStatus.Inited))
    val downloadProgressFlow: StateFlow<DownloadProgress> = _downloadProgressFlow.asStateFlow()

    /**
     * The event listener overrides nothing, so it has no effect; the timeouts bound each connect,
     * read and write step.
     */
    private var okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .eventListener(object : EventListener() {})
        .build()

    /**
     * Returns true when the comparison yields 0 or 1, meaning this task's version is equal to or
     * ahead of otherInfo; any other result, such as -1, gives false.
     */
    fun isNewest(otherInfo: OtaPackageInfo): Boolean {
        val comp = VersionUtils.compareVersionStr(packageInfo.externalVersion, otherInfo.externalVersion)
        return comp == 0 || comp == 1
    }

    /**
     * Passing true to active bypasses the status gate, so even a running or finished task restarts
     * for the new version.
     */
    fun updatePackageInfo(newPackageInfo: OtaPackageInfo) {
        packageInfo = newPackageInfo
        active(true)
    }

    fun active(updateInfo: Boolean = false) {
        if (!checkStatusBeforeActive(updateInfo)) {
            Logger.d(TAG, "当前状态不继续 ${_downloadProgressFlow.value}")
            return
        }
        // 获取目标文件路径
        val targetFile = getTargetFile(type, packageInfo.externalVersion)
        Logger.d(TAG, "下载目标文件: ${targetFile.absolutePath}")

        // 尝试从缓存获取大小
        val cachedSize = getCachedPackageSize(type)
        // The cached size only fills in a still-unknown total, so a total learned earlier from a
        // response is never overwritten.
        if (cachedSize > 0 && _downloadProgressFlow.value.total == 0L) {
            _downloadProgressFlow.value = _downloadProgressFlow.value.copy(total = cachedSize)
            Logger.d(TAG, "从缓存设置 total: type=$type, size=$cachedSize")
        }

        // Captured before reassignment so the new job can cancel and await exactly the job it
        // replaces.
        val previousJob = downloadJob
        downloadJob = _downloadScope.launch {
            // Awaiting the old job's cancellation keeps the two jobs from using the same temp and
            // target files at the same time.
            previousJob?.cancelAndJoin()
            var retryCount = 0
            var retryDelay = INITIAL_RETRY_DELAY
            do {
                try {
                    val retryPrefix = if (retryCount > 0) "(重试次数: $retryCount)" else ""
                    Logger.i(TAG, "开始下载文件$retryPrefix: url=${packageInfo.url}, target=${targetFile.absolutePath}, type=$type")
                    //目标文件存在且完整，跳过下载
                    if (targetFile.exists()) {
                        Logger.d(TAG, "目标文件已存在，验证完整性")
                        if (verifyFileIntegrity(targetFile, packageInfo.digest)) {
                            Logger.i(TAG, "文件完整性验证通过，跳过下载 ${targetFile.absolutePath}")
                            // This early return leaves the loop without calling
                            // onDownloadCompleted; only a fresh rename or markAsDownloaded
                            // notifies.
                            _downloadProgressFlow.value = DownloadProgress(targetFile.length(), targetFile.length(), DownloadStatus.Downloaded)
                            return@launch
                        } else {
                            val deleteRes = targetFile.delete()
                            Logger.w(TAG, "文件完整性验证失败，重新下载,删除文件 deleteRes=$deleteRes")
                        }
                    }
                    //临时文件 存在，断点续传
                    val tempFile = File(targetFile.parent, "${targetFile.name}.tmp")
                    Logger.d(TAG, "创建临时文件: ${tempFile.absolutePath}")
                    var downloadedSize: Long = 0
                    if (tempFile.exists()) {
                        Logger.d(TAG, "已经下载了文件，作为临时文件存储，文件大小是：${tempFile.length()}")
                        downloadedSize = tempFile.length()
                    }
                    val request = Request.Builder()
                        .url(packageInfo.url)
                        .addHeader("User-Agent", StaticDataManager.getDeviceID())
                        .apply {
                            // A non-empty temp file asks the server only for the bytes after what
                            // is already on disk.
                            if (downloadedSize > 0) {
                                header("Range", "bytes=$downloadedSize-")
                                Logger.d(TAG, "添加断点续传头: bytes=$downloadedSize-")
                            }
                        }
                        .build()
                    Logger.d(TAG, "发送下载请求")
                    // Requesting is published only for a fresh start; a resume keeps the previous
                    // status until the response arrives.
                    if (downloadedSize == 0L) {
                        _downloadProgressFlow.value = DownloadProgress(0, _downloadProgressFlow.value.total, DownloadStatus.Requesting)
                    }

                    val response = okHttpClient.newCall(request).execute()
                    if (!response.isSuccessful) {
                        response.close()
                        val errorMsg = "下载请求失败，状态码: ${response.code}"
                        // HTTP 416 means the requested range is not available, so the temp file is
                        // checked as it stands. On success the file is renamed and the listener is
                        // notified, but the IOException below is still thrown. The next attempt
                        // then finds the verified target and returns. If verification fails, the
                        // helper's own exception skips the log and goes straight to the retry
                        // handler.
                        if (response.code == 416){
                            handleRangeNotSatisfiable(tempFile, targetFile)
                        }
                        Log.e(TAG, errorMsg)
                        throw IOException(errorMsg)  // 重试机制
                    }
                    val totalSize = response.header("Content-Length")?.toLongOrNull() ?: 0
                    // With a range request, Content-Length covers only the remaining bytes.
                    // Example: 4,000 bytes on disk plus a Content-Length of 6,000 gives a total of
                    // 10,000. A missing header counts as 0.
                    val fileSize = if (downloadedSize > 0) downloadedSize + totalSize else totalSize // 总大小
                    Logger.d(TAG, "文件总大小: $fileSize 字节")
                    Logger.d(TAG, "请求成功,开始下载")
                    _downloadProgressFlow.value = DownloadProgress(downloadedSize, fileSize, DownloadStatus.Downloading)
                    downloadCompletionListener?.onDownloadStart(type)
                    val body = response.body ?: throw IOException("响应体为空")
                    // The callback runs once, on the first chunk written, and resets the backoff.
                    // A connection that delivers any data therefore starts the retry budget over.
                    writeToFile(body, tempFile) {
                        Logger.d(TAG, "开始写入文件数据")
                        retryDelay = INITIAL_RETRY_DELAY
                        retryCount = 0
                    }
                    Logger.d(TAG, "下载完成，验证文件完整性")
                    if (verifyFileIntegrity(tempFile, packageInfo.digest)) {
                        Logger.d(TAG, "文件完整性验证通过，重命名临时文件")
                        // If the rename fails, the temp file is dropped and the state reset, so
                        // the retry starts from byte zero.
                        if (!tempFile.renameTo(targetFile)) {
                            tempFile.delete()
                            _downloadProgressFlow.value = DownloadProgress(0, 0, DownloadStatus.Inited)
                            throw IOException("重命名临时文件失败")
                        }
                        _downloadProgressFlow.value = DownloadProgress(targetFile.length(), targetFile.length(), DownloadStatus.Downloaded)
                        Logger.i(TAG, "文件下载成功: ${_downloadProgressFlow.value}")
                        // 通知下载完成
                        downloadCompletionListener?.onDownloadCompleted(type)
                        break
                    } else {
                        // Records the mismatch before the temp file is deleted, since the actual
                        // MD5 can only be computed while the file exists.
                        OTADownloadFailReportManger.getInstance(context).recordFailure(type, 
                            packageInfo.externalVersion,
                            getFileMD5(tempFile),
                            packageInfo.digest,
                            targetFile.length(),
                            totalSize
                        )
                        Logger.e(TAG, "文件完整性验证失败，删除临时文件")
                        tempFile.delete()
                        _downloadProgressFlow.value = DownloadProgress(0, 0, DownloadStatus.Inited)
                        throw IOException("文件完整性校验失败")
                    }
                } catch (e: Exception) {
                    // The count is checked before it is incremented, so with MAX_RETRY_TIMES of 10
                    // there are up to 11 attempts before Failed.
                    if (retryCount >= MAX_RETRY_TIMES) {
                        Logger.e(TAG, "下载多次失败，最终失败")
                        // CRITICAL: Reset status to Failed on final failure
                        val totalSize = _downloadProgressFlow.value.total.takeIf { it > 0 } ?: getCachedPackageSize(type)
                        _downloadProgressFlow.value = _downloadProgressFlow.value.copy(
                            total = totalSize,
                            status = DownloadStatus.Failed
                        )
                        break
                    }
                    retryCount++
                    Logger.w(TAG, "下载失败，将在 ${retryDelay}ms 后进行第 $retryCount 次重试, ${e.message}")
                    // The delay sits outside the try, so cancellation during the wait ends the
                    // coroutine instead of being caught as a failure.
                    delay(retryDelay)
                    // Backoff runs 2,000, 4,000, 8,000, 16,000 ms, then stays capped at 30,000 ms.
                    retryDelay = (retryDelay * 2).coerceAtMost(MAX_RETRY_DELAY)
                }
            } while (true)
        }
    }

    //当前任务在这个状态下，调用active时，决定是否向下继续执行
    private fun checkStatusBeforeActive(updatePackageInfo: Boolean = false): Boolean {
        // Example: while Downloading, active() returns false and does nothing, but active(true)
        // proceeds.
        return when (_downloadProgressFlow.value.status) {
            DownloadStatus.Inited, DownloadStatus.Failed -> true
            DownloadStatus.Requesting, DownloadStatus.Downloading, DownloadStatus.Downloaded-> updatePackageInfo
        }
    }

    /**
     * 手动标记任务为下载完成状态
     */
    fun markAsDownloaded() {
        // Lets a caller confirm an already-present file without any network access. If
        // verification fails, the state is left unchanged.
        val targetFile = getTargetFile(type, packageInfo.externalVersion)
        if (targetFile.exists() && verifyFileIntegrity(targetFile, packageInfo.digest)) {
            _downloadProgressFlow.value = DownloadProgress(targetFile.length(), targetFile.length(), DownloadStatus.Downloaded)
            Log.i(TAG, "任务已标记为下载完成: ${targetFile.absolutePath}")
            // 通知下载完成
            downloadCompletionListener?.onDownloadCompleted(type)
        } else {
            Logger.w(TAG, "文件不存在或完整性验证失败，无法标记为已下载")
        }
    }


    /**
     * 将下载数据写入临时文件
     */
    private fun writeToFile(responseBody: ResponseBody, tempFile: File, onWriteStart: () -> Unit) {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        // Counting starts from the existing file length, so progress reflects the resumed total
        // rather than only this response.
        var downloadedBytes = tempFile.length()
        var firstWrite = false
        responseBody.byteStream().use { inputStream ->
            FileOutputStream(tempFile, tempFile.exists()).use { outputStream ->
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    outputStream.write(buffer, 0, read)
                    if (!firstWrite) {
                        onWriteStart()
                        firstWrite = true
                    }

                    downloadedBytes += read
                    // The total is reread on each chunk, so a value set in active before writing
                    // began carries through.
                    val total = _downloadProgressFlow.value.total
                    Log.d(TAG, "已下载文件大小 downloadedSize=$downloadedBytes total=$total progress=${downloadedBytes.toDouble() / total * 100}%")
                    _downloadProgressFlow.value = DownloadProgress(downloadedBytes, total, DownloadStatus.Downloading)
                }
            }
        }
    }

    /**
     * 验证文件完整性（MD5）
     */
    private fun verifyFileIntegrity(file: File, expectedDigest: String): Boolean {
        Logger.d(TAG, "开始验证文件完整性: ${file.absolutePath}")
        return try {
            // The comparison ignores case, so an upper-case expected digest matches the lower-case
            // hex produced by getFileMD5.
            val result = getFileMD5(file).equals(expectedDigest, ignoreCase = true)
            Logger.d(TAG, "文件完整性验证结果: $result")
            result
        } catch (e: Exception) {
            Logger.e(TAG, "文件完整性验证失败 ${e}")
            false
        }
    }

    //文件MD5
    private fun getFileMD5(file: File):String{
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { inputStream ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var bytesRead: Int
                while (true) {
                    bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) break
                    digest.update(buffer, 0, bytesRead)
                }
            }
            // Each of the 16 digest bytes becomes two lower-case hex digits, giving a 32-character
            // string.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // On any read error the string "error" is returned instead of a digest, so callers get
            // a mismatch rather than an exception.
            Logger.e(TAG, "文件完整性验证失败 ${e}")
            "error"
        }
    }

    /**
     * 获取目标文件路径
     */
    private fun getTargetFile(type: PackageType, version: String): File {
        // mkdirs also creates missing parent directories; files live under the app's private files
        // directory.
        val otaDir = File(context.filesDir, "ota")
        if (!otaDir.exists()) {
            otaDir.mkdirs()
            Log.d(TAG, "创建OTA目录: ${otaDir.absolutePath}")
        }
        
        // The version is put into the file name, so each package version has its own target and
        // temp file.
        val targetFile = when (type) {
            PackageType.APK -> File(otaDir, "app_${version}.apk")
            PackageType.ROM -> File(otaDir, "rom_${version}.zip")
            PackageType.CUBE -> File(otaDir, "cube_${version}.zip")
        }
        
        Log.d(TAG, "获取目标文件路径: ${targetFile.absolutePath}")
        return targetFile
    }

    /**
     * 从缓存获取包大小
     */
    private fun getCachedPackageSize(type: PackageType): Long {
        val key = when (type) {
            PackageType.APK -> "OTA_PACKAGE_SIZE_APK"
            PackageType.ROM -> "OTA_PACKAGE_SIZE_ROM"
            PackageType.CUBE -> "OTA_PACKAGE_SIZE_CUBE"
        }
        // Returns 0 when no size has been stored, which callers treat as an unknown size.
        return SecureConfigManager.getLong(key, 0L)
    }

    fun destroy() {
        // Cancels every job in the scope; active called after this launches nothing that runs.
        _downloadScope.cancel()
    }

    override fun toString(): String {
        return "type=$type packageInfo=$packageInfo downloadProgressFlow=${_downloadProgressFlow.value}"
    }

    companion object {
        /**
         * Counts retries after the first attempt.
         */
        const val MAX_RETRY_TIMES = 10
        const val INITIAL_RETRY_DELAY = 2000L  // 初始重试延迟：2秒
        const val MAX_RETRY_DELAY = 30000L     // 最大重试延迟：30秒
        const val TAG = "DownloadTask"
    }

    //Range头返回不支持 也按照临时文件校验来
    private fun handleRangeNotSatisfiable(tempFile: File, targetFile: File) {
        // Reached only from the 416 branch of active. It mirrors the normal verify-and-rename
        // steps so a complete temp file is not downloaded again.
        if (verifyFileIntegrity(tempFile, packageInfo.digest)) {
            Logger.d(TAG, "handleRangeNotSatisfiable 文件完整性验证通过，重命名临时文件")
            if (!tempFile.renameTo(targetFile)) {
                tempFile.delete()
                _downloadProgressFlow.value = DownloadProgress(0, 0, DownloadStatus.Inited)
                throw IOException("handleRangeNotSatisfiable 重命名临时文件失败")
            }
            _downloadProgressFlow.value = DownloadProgress(targetFile.length(), targetFile.length(), DownloadStatus.Downloaded)
            Logger.i(TAG, "handleRangeNotSatisfiable 文件下载成功: ${_downloadProgressFlow.value}")
            // 通知下载完成
            downloadCompletionListener?.onDownloadCompleted(type)
            return
        } else {
            Logger.e(TAG, "handleRangeNotSatisfiable 文件完整性验证失败，删除临时文件")
            // Deleting the temp file makes the next attempt send no Range header and start the
            // whole download over.
            tempFile.delete()
            _downloadProgressFlow.value = DownloadProgress(0, 0, DownloadStatus.Inited)
            throw IOException("handleRangeNotSatisfiable 文件完整性校验失败")
        }
    }
}
