/*
 * Decides whether the app has room to download a set of OTA packages. evaluate sends one HEAD
 * request per package in parallel, caches each returned size by type, and compares the total plus
 * a safety buffer with available storage. The verdict and any shortfall are stored in
 * SecureConfigManager and also returned as an EvaluationResult.
 */
package com.galrenex.common.ota

import android.content.Context
import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * OTA 存储空间评估工具
 */
object OtaStorageEvaluator {
    private const val TAG = "OtaStorageEvaluator"

    /**
     * This 30 MiB floor wins until the packages total more than 300 MiB, where ten percent of the
     * total becomes larger.
     */
    private const val MIN_BUFFER_BYTES = 30L * 1024L * 1024L
    private const val BUFFER_PERCENT = 0.10

    data class EvaluationResult(
        val shortageBytes: Long,
        val code: EvaluationResultCode
    )

    enum class EvaluationResultCode {
        SUCCESS,
        GET_CONTENT_LENGTH_FAILED,
        INSUFFICIENT_STORAGE_SPACE,
    }

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
            .build()
    }

    suspend fun evaluate(
        context: Context,
        packages: Map<PackageType, OtaPackageInfo>
    ): EvaluationResult = withContext(Dispatchers.IO) {
        // An empty map counts as fitting, and the stored flag and shortfall are overwritten with
        // that result.
        if (packages.isEmpty()) {
            SecureConfigManager.putBoolean("OTA_STORAGE_ENOUGH", true)
            SecureConfigManager.putLong("OTA_STORAGE_LACK_BYTES", 0L)
            return@withContext EvaluationResult(0L, EvaluationResultCode.SUCCESS)
        }

        // Each async runs a blocking HEAD call on the IO dispatcher at the same time as the
        // others, and awaitAll waits for every one of them.
        val contentSizeResults = packages.map { (type, packageInfo) ->
            async {
                val size = requestContentLength(packageInfo.url)
                type to size
            }
        }.awaitAll()

        // A single -1 aborts the run before anything is stored, so the previous stored verdict and
        // shortfall stay as they were.
        val allSuccessful = contentSizeResults.all { it.second != -1L }
        if (!allSuccessful) {
            Logger.e(TAG, "evaluate: some package request failed")
            return@withContext EvaluationResult(0L, EvaluationResultCode.GET_CONTENT_LENGTH_FAILED)
        }

        contentSizeResults.forEach { (type, size) ->
            if (size > 0) {
                when (type) {
                    PackageType.APK -> SecureConfigManager.putLong("OTA_PACKAGE_SIZE_APK", size)
                    PackageType.ROM -> SecureConfigManager.putLong("OTA_PACKAGE_SIZE_ROM", size)
                    PackageType.CUBE -> SecureConfigManager.putLong("OTA_PACKAGE_SIZE_CUBE", size)
                }
                Logger.d(TAG, "缓存包大小: type=$type, size=$size")
            }
        }

        val totalNeedBytes = contentSizeResults.sumOf { it.second }
        // Example: 200 MiB of packages gives a 20 MiB buffer, which is raised to the 30 MiB floor,
        // so 230 MiB is required.
        val bufferBytes = maxOf(MIN_BUFFER_BYTES, (totalNeedBytes * BUFFER_PERCENT).toLong())
        val requiredBytes = totalNeedBytes + bufferBytes

        val availableBytes = SystemSettingManager.getAppAvailableStorageBytes(context)
        val enough = availableBytes >= requiredBytes
        // With 230 MiB required and 210 MiB available, the shortage is 20 MiB.
        val shortage = if (enough) 0L else (requiredBytes - availableBytes)
        
        SecureConfigManager.putBoolean("OTA_STORAGE_ENOUGH", enough)
        SecureConfigManager.putLong("OTA_STORAGE_LACK_BYTES", shortage)

        Logger.i(TAG, "evaluate: total=${SystemSettingManager.bytesToReadable(totalNeedBytes)} required=${SystemSettingManager.bytesToReadable(requiredBytes)} available=${SystemSettingManager.bytesToReadable(availableBytes)} enough=$enough shortage=${SystemSettingManager.bytesToReadable(shortage)}")
        
        EvaluationResult(
            shortageBytes = shortage, 
            code = if (enough) EvaluationResultCode.SUCCESS else EvaluationResultCode.INSUFFICIENT_STORAGE_SPACE
        )
    }

    /**
     * Blocks until the server replies. Returns -1 on a non-2xx status, a missing or non-numeric
     * Content-Length header, or any exception such as a timeout.
     */
    private fun requestContentLength(url: String): Long {
        return try {
            val request = Request.Builder()
                .head()
                .url(url)
                .build()
            // use closes the response on every path, including the early return.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w(TAG, "HEAD 请求失败: code=${response.code}, url=$url")
                    return -1L
                }
                val header = response.header("Content-Length")
                header?.toLongOrNull() ?: -1L
            }
        } catch (e: Exception) {
            Log.e(TAG, "HEAD 请求异常: ${e.message}, url=$url")
            -1L
        }
    }

}
