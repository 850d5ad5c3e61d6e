/*
 * Checks for OTA updates and hands any offered packages to storage and download. Concurrent calls
 * to check() share one in-flight Deferred, created and cleared under a mutex, so they trigger only
 * one network request. A successful check (result success and code 0) is published to a StateFlow,
 * stamps the last check time and, if auto download is on, calls requestDownload. requestDownload
 * evaluates storage, then, for each of ROM, APK and CUBE, records or clears it via the repository
 * delegate and launches the downloader under the delegate's task mutex. Every check outcome,
 * including null for failure, goes to the registered completion callbacks.
 */
package com.galrenex.ota.service

import android.content.Context
import android.util.Log

import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OtaPackageInfo
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.ota.OtaStorageEvaluator
import com.galrenex.common.ota.PackageType
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.ota.data.network.OtaCheckRequest
import com.galrenex.ota.domain.model.VersionManager

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * OTA 检查服务
 * 负责检查是否有新的OTA更新版本
 */
class OtaChecker(
    private val mContext: Context,
    private val mDownloadDelegate: DownloadDelegate,
    private val mRepositoryDelegate: RepositoryDelegate
) : OtaCheckTrigger.CheckTriggerDelegate {

    /**
     * OTA 信息写入本地的仓库代理
     */
    interface RepositoryDelegate {
        /**
         * 查找到新的OTA信息
         */
        fun foundNewVersionForStorage(
            otaPackageInfo: OtaPackageInfo,
            type: PackageType
        )

        /**
         * 清除对应 OTA 类型的本地信息
         */
        fun clearPackageInfo(type: PackageType)
    }

    /**
     * OTA 下载代理
     */
    interface DownloadDelegate {
        /**
         * 查找到新的OTA，需要新的下载
         */
        fun foundNewVersionForDownload(
            otaPackageInfo: OtaPackageInfo,
            type: PackageType
        )

        /**
         * 清除对应OTA类型的已下载信息
         */
        fun removeDownloadedPackageOfType(
            type: PackageType,
            otaPackageInfo: OtaPackageInfo
        )

        /**
         * 恢复下载是否完成
         */
        fun isRestoreCompleted(): Boolean

        /**
         * 清除对应OTA类型的已下载信息
         */
        fun removeAllDownloadedPackageOfType(type: PackageType)

        /**
         * 使用任务互斥锁
         */
        suspend fun <T> withTaskMutex(action: suspend () -> T): T
    }

    /**
     * 检查完成回调接口
     */
    interface CheckCompletionCallback {
        /**
         * 检查完成回调
         * @param result 检查结果，null表示检查失败
         */
        fun onCheckCompleted(result: OtaResponse?)
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the others. After destroy() cancels
     * this scope, async returns an already-cancelled Deferred, so a later check() throws
     * CancellationException from await.
     */
    private val checkerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Guards reads and writes of _checkJob in getOrCreateCheckJob and in its completion cleanup.
     */
    private val _checkMutex = Mutex()
    private var _checkJob: Deferred<OtaResponse?>? = null
    /**
     * Copy-on-write lets requestUpdate iterate a snapshot while callbacks are added or removed
     * from other threads. Duplicates are kept, so a callback added twice is notified twice.
     */
    private val checkCompletionCallbackList = CopyOnWriteArrayList<CheckCompletionCallback>()

    // 最后一次更新检测到的OTA响应（StateFlow模式）
    private val _lastCheckedOtaResponse = MutableStateFlow<OtaResponse?>(null)
    /**
     * Holds the last successful response only. Failed checks leave it unchanged. It stays null
     * until the first success or after clearLastCheckedOtaResponse.
     */
    val lastCheckedOtaResponseStateFlow = _lastCheckedOtaResponse.asStateFlow()

    /**
     * 添加检查完成回调
     */
    fun addCheckCompletionCallback(callback: CheckCompletionCallback) {
        checkCompletionCallbackList.add(callback)
    }

    /**
     * 移除检查完成回调
     */
    fun removeCheckCompletionCallback(callback: CheckCompletionCallback): Boolean {
        // Removes one occurrence and returns false if the callback was not registered.
        return checkCompletionCallbackList.remove(callback)
    }

    /**
     * 异步检查更新
     */
    suspend fun check() = getOrCreateCheckJob().await()

    /**
     * 获取或创建检查任务
     */
    private suspend fun getOrCreateCheckJob() = _checkMutex.withLock {
        // Only an active job is reused. A finished one is replaced, so every check after
        // completion sends a new request.
        val job = _checkJob?.takeIf { it.isActive }
        if (job != null) return@withLock job

        // Started in checkerScope rather than the caller's scope, so a caller that stops awaiting
        // does not cancel the shared request.
        val newJob = checkerScope.async { requestUpdate() }
        _checkJob = newJob

        // 设置完成回调
        newJob.invokeOnCompletion {
            checkerScope.launch {
                _checkMutex.withLock {
                    if (_checkJob == newJob) {
                        _checkJob = null
                    }
                }
            }
        }

        newJob
    }

    /**
     * 销毁检查服务
     */
    fun destroy() {
        // Cancelling the scope also cancels the running Deferred, which is a child of it.
        checkerScope.cancel()
        _checkJob?.cancel()
        _checkJob = null
    }

    /**
     * 请求OTA更新检查
     */
    private suspend fun requestUpdate(): OtaResponse? {
        // Any Exception thrown while building or sending the request, or while handling the
        // response, yields null instead of propagating.
        return try {
            Log.d(TAG, "准备构建OTA检查请求")

            // 2. 构建请求
            val request = OtaCheckRequest(context = mContext).apply {
                val version = VersionManager.getAppVersion(mContext)
                Log.d(TAG, "当前APK版本: $version")
                apkVersion = version

                val romVersion = VersionManager.getRomVersion()
                Log.d(TAG, "当前ROM版本: $romVersion")
                this.romVersion = romVersion

                val zigbeeVersion = VersionManager.getZigbeeModuleVersion()
                Log.d(TAG, "当前Zigbee模块版本: $zigbeeVersion")
                zigbeeModuleVersion = zigbeeVersion

                val cubeVersion = VersionManager.getCubeVersion()
                Log.d(TAG, "当前cube的版本: $cubeVersion")
                this.cubeVersion = cubeVersion
            }

            Logger.d(TAG, "发送OTA检查请求")

            // 3. 执行请求
            val client = HttpClient.getInstance()
            val apiResult = client.execute(request)
            val response = apiResult.getOrNull()

            // 4. 处理响应
            if (apiResult.isSuccess && response?.code == 0) {
                Logger.i(TAG, "OTA检查成功: $response")

                // 更新本地缓存
                _lastCheckedOtaResponse.value = response

                // 更新最后检查时间戳
                val currentTimeMillis = System.currentTimeMillis()
                // The timestamp is written only on success, so failed attempts do not count as a
                // check.
                SecureConfigManager.putLong(
                    ConfigConstants.OTA_LAST_CHECK_TIME,
                    currentTimeMillis
                )
                Log.d(TAG, "更新最后检查时间: $currentTimeMillis")

                // 如果启用自动下载，触发下载
                if (enableAutoDownloaded()) {
                    // The returned download result is ignored here. Storage evaluation and
                    // repository updates still finish before this check's result is returned.
                    requestDownload(response)
                }

                response
            } else {
                val e = apiResult.exceptionOrNull()
                Logger.e(TAG, "OTA检查失败: ${e?.message}")
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "OTA检查异常", e)
            null
        }.also { result ->
            // 在返回结果前，通知所有检查完成回调
            checkCompletionCallbackList.forEach { callback ->
                callback.onCheckCompleted(result)
            }
        }
    }

    /**
     * 请求下载
     */
    suspend fun requestDownload(otaResponse: OtaResponse): IOtaService.OtaRequestDownloadResult {
        // Only non-null packages are added. A response with rom and apk but no cube gives two
        // entries.
        val map = buildMap {
            otaResponse.rom?.let {
                put(PackageType.ROM, it)
            }
            otaResponse.apk?.let {
                put(PackageType.APK, it)
            }
            otaResponse.cube?.let {
                put(PackageType.CUBE, it)
            }
        }

        // 先检查存储空间
        val evaluate = OtaStorageEvaluator.evaluate(mContext, map)

        // 本地记录 OTA 信息
        invokeRepository(otaResponse)

        // 唤醒 OTA 下载器
        invokeDownloader(otaResponse)

        // The when covers exactly the three evaluation codes, mapping each to a request-download
        // result.
        val result = when (evaluate.code) {
            OtaStorageEvaluator.EvaluationResultCode.SUCCESS ->
                IOtaService.OtaRequestDownloadResult.SUCCESS

            OtaStorageEvaluator.EvaluationResultCode.GET_CONTENT_LENGTH_FAILED ->
                IOtaService.OtaRequestDownloadResult.REQUEST_FAILED

            OtaStorageEvaluator.EvaluationResultCode.INSUFFICIENT_STORAGE_SPACE ->
                IOtaService.OtaRequestDownloadResult.INSUFFICIENT_STORAGE_SPACE
        }
        Logger.d(TAG, "请求 OTA 下载结果：$result")

        return result
    }

    /**
     * 唤醒下载器
     */
    private fun invokeDownloader(response: OtaResponse) {
        // Launched, not awaited, so requestDownload returns before the downloader delegate has
        // been told anything. withTaskMutex serialises this with the delegate's other tasks.
        checkerScope.launch {
            mDownloadDelegate.withTaskMutex {
                handlePackageType(response.rom, PackageType.ROM)
                handlePackageType(response.apk, PackageType.APK)
                handlePackageType(response.cube, PackageType.CUBE)
            }
        }
    }

    /**
     * A present package is announced for download, then removeDownloadedPackageOfType is called
     * with that same item. An absent package removes all downloaded packages of its type.
     */
    private fun handlePackageType(packageItem: OtaPackageInfo?, packageType: PackageType) {
        if (packageItem != null) {
            mDownloadDelegate.foundNewVersionForDownload(
                packageItem,
                packageType
            )
            mDownloadDelegate.removeDownloadedPackageOfType(packageType, packageItem)
        } else {
            mDownloadDelegate.removeAllDownloadedPackageOfType(packageType)
        }
    }

    /**
     * 本地仓库
     */
    private fun invokeRepository(response: OtaResponse) {
        handlePackageInfo(PackageType.ROM, response.rom)
        handlePackageInfo(PackageType.APK, response.apk)
        handlePackageInfo(PackageType.CUBE, response.cube)
    }

    /**
     * Same rule as the downloader side: a package missing from the response clears the stored info
     * for its type.
     */
    private fun handlePackageInfo(type: PackageType, packageInfo: OtaPackageInfo?) {
        if (packageInfo != null) {
            mRepositoryDelegate.foundNewVersionForStorage(packageInfo, type)
        } else {
            mRepositoryDelegate.clearPackageInfo(type)
        }
    }

    override suspend fun onTriggerUpdateCheck(): OtaResponse? {
        Log.d(TAG, "触发检查")
        // Trigger-driven checks join any in-flight check instead of starting a second request.
        return check()
    }

    /**
     * 是否启用自动下载 ota 包
     */
    private fun enableAutoDownloaded(): Boolean {
        // The default of true means auto download is on when the key was never set.
        return SecureConfigManager.getBoolean(
            "ENABLE_AUTO_DOWNLOADED",
            true
        )
    }

    /**
     * 清除最后一次的 OTA 检测信息
     */
    fun clearLastCheckedOtaResponse() {
        // Only the StateFlow is reset. The in-flight job and the stored last check time are
        // untouched.
        _lastCheckedOtaResponse.value = null
    }

    companion object {
        const val TAG = "OtaChecker"
    }
}
