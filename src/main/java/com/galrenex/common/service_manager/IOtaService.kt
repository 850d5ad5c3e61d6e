package com.galrenex.common.service_manager

import com.galrenex.common.ota.DownloadTask
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.ota.PackageType
import com.galrenex.common.ota.PanelUpgradeResult
import com.galrenex.common.ota.RemoteInstallUiListener
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.StateFlow

/**
 * OTA lifecycle service: check, download, install and panel upgrade. Each setup callback function
 * returns a function that removes the callback it registered, so callers must keep and invoke it
 * to avoid stale callbacks.
 */
interface IOtaService {

    /**
     * 最新检测的 OTA 响应对象。
     *
     * 是一个状态流，可以被观察以获取最新的检测结果。
     */
    val lastCheckedOtaResponseStateFlow: StateFlow<OtaResponse?>

    /**
     * 下载任务流，用于监听和管理下载任务的状态。
     */
    fun downloadTaskFlow(): StateFlow<List<DownloadTask>>

    /**
     * 获取所有下载任务
     */
    fun getAllDownloadTask(): List<DownloadTask>

    /**
     * 获取对应类型的下载任务
     */
    fun getDownloadTask(type: PackageType): DownloadTask?

    /**
     * 检查 OTA 更新。
     *
     * @return 返回检查结果，包含成功或失败的信息。
     */
    suspend fun checkUpdate(): Result<OtaResponse>

    /**
     * 检查并设置OTA检测的回调内容
     */
    fun setupCheckCompletionCallback(block: (OtaResponse) -> Unit): () -> Unit

    /**
     * 判断是否正常升级中
     */
    fun isUpgrading(): Boolean

    /**
     * 判断面板是否恢复完成
     */
    fun isRestoreCompleted(): Boolean

    /**
     * 发起 OTA 下载请求。
     *
     * @param otaResponse OTA 响应对象，包含下载所需的信息。
     * @return 下载请求的结果，使用 [OtaRequestDownloadResult] 枚举表示。
     */
    suspend fun requestDownload(otaResponse: OtaResponse): OtaRequestDownloadResult

    /**
     * 安装最新的 OTA 更新。
     *
     * @return 安装操作的结果，包含成功或失败的信息。
     */
    suspend fun installLatestOta(): Result<Boolean>

    /**
     * 请求升级 HMI 面板。
     *
     * @return 升级请求的结果，使用 [PanelUpgradeResult] 枚举表示。
     */
    suspend fun requestPanelUpgrade(): PanelUpgradeResult

    /**
     * 接收固件更新包并处理
     */
    suspend fun receiveUpdate()

    /**
     * 设置下载完成后的回调函数。
     *
     * @param block 当资源下载完成时要执行的回调。
     * @return 一个函数，用于解除回调设置。
     */
    fun setupDownloadCompletionCallback(block: () -> Unit): () -> Unit

    /**
     * 检查并设置OTA开始的回调内容
     */
    fun setupUpgradeStartedCallback(block: () -> Unit): () -> Unit

    /**
     * 重置Hmi检测状态以及相关ota数据
     */
    fun resetOtaCheckedInfo()

    /**
     * 注册远程升级安装的 UI 监听器
     */
    fun registerRemoteInstallListener(listener: RemoteInstallUiListener)

    /**
     * 根据 RN 版本更新 ROM。
     *
     * @param romInfo 包含 ROM 信息的 JSON 对象。
     * @return 返回一个 Result 对象，其中包含布尔值表示是否更新成功。
     */
    suspend fun handleRNVersionUpdateRom(romInfo: JsonObject): Result<Boolean>

    /**
     * OTA 请求下载结果枚举类型，表示下载请求的结果状态。
     *
     * @property code 表示结果的错误码。
     * @property msg 表示结果的描述信息。
     */
    enum class OtaRequestDownloadResult(val code: Int, val msg: String) {
        /**
         * 请求成功
         */
        SUCCESS(0, "请求成功"),

        /**
         * 请求失败，表示下载链接请求失败。
         */
        REQUEST_FAILED(400, "下载链接请求失败"),

        /**
         * 存储空间不足，表示没有足够的空间执行 OTA 下载操作。
         */
        INSUFFICIENT_STORAGE_SPACE(500, "存储空间不足"),
    }

}
