/*
 * Keeps the cloud's copy of the custom ringtone list in step with local data while the websocket
 * connection is up, and deletes local ringtone files that the repository no longer lists.
 * initialize stores the context and registers a bind listener. On bind, a connect-status callback
 * is registered. Each connect starts one coroutine that collects the repository's ringtone list
 * flow and uploads the full list. Each disconnect cancels that coroutine. The sync needs the
 * context saved by initialize, and destroy clears that context again.
 */
package com.galrenex.common.repository.ringtone.v2

import android.content.Context
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.common.repository.ringtone.api.sync_custom_ringtone.SyncCustomRingtoneRequest
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * RingtoneV2Manager
 * 自定义铃声管理
 * 1、长连接建立后，监听自定义铃声列表的变化
 * 2、铃声列表变化时，同步全部的铃声信息到云上
 * 3、初始化的时候，清理本地无效的铃声文件
 */
object RingtoneV2Manager {

    private const val TAG = "RingtoneV2Manager"

    /** 上传进度百分比 */
    private const val UPLOAD_PROGRESS_PERCENT = 100

    /**
     * Guards ringtoneInfoJob between the connect and disconnect callbacks so that at most one
     * collecting coroutine exists.
     */
    private val ringtoneCollectJobLock = Any()

    /** RingtoneV2Manager 协程作用域 */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 应用上下文（弱引用避免内存泄漏） */
    private var contextRef = WeakReference<Context?>(null)

    /** 同步自定义铃声信息 Job */
    private var ringtoneInfoJob: Job? = null

    /** 标记是否已经初始化过 RingtoneV2Manager */
    private var isInitialized = false

    /**
     * Lazy, so the same instance is passed to register in initialize and to unregister in destroy.
     */
    private val _websocketServiceBindStateListener: ServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            override fun onBound() {
                onWebSocketServiceBound()
            }

            /**
             * Unbinding does nothing here; the connect-status callback stays registered until
             * destroy invokes the stored unregister function.
             */
            override fun onUnbound() {
            }
        }
    }

    /**
     * Overwritten on each bind, so destroy only invokes the function returned by the latest
     * registration.
     */
    private var unregisterConnectStatusListener: (() -> Unit)? = null

    /**
     * 初始化 RingtoneV2Manager
     * <p>
     *  1、初始化的时候，先裁剪一下本地的铃声列表
     *  2、监听 webSocket 的连接状态，在连接成功后，同步铃声信息到云端
     *
     */
    fun initialize(context: Context) {
        // Repeated calls do nothing until destroy resets the flag.
        if (isInitialized) {
            Logger.d(TAG, "RingtoneV2Manager 已经初始化")
            return
        }
        isInitialized = true
        Logger.d(TAG, "初始化 RingtoneV2Manager")

        // 使用弱引用保存 Context
        contextRef = WeakReference(context)

        // Cleanup is launched on the IO scope after this call, so it runs alongside listener
        // registration.
        ServiceManager.registerServiceBindStateListener(ServiceType.WebSocketService, _websocketServiceBindStateListener)

        // 初始化的时候，先裁剪一下本地的铃声列表
        cleanInvalidRingtoneFiles(context)
    }

    private fun onWebSocketServiceBound() {
        val webSocketService = ServiceManager.webSocketService
        // If the service is null, this stays null and no connect events will start a sync.
        unregisterConnectStatusListener = webSocketService?.registerConnectStatusListener(
            ConnectStatusCallback(
                { onWebSocketConnected() },
                { onWebSocketDisconnected() }
            )
        )
    }

    private fun onWebSocketConnected() {
        synchronized(ringtoneCollectJobLock) {
            // A second connect event while a job exists does not start a second collector.
            if (ringtoneInfoJob == null) {
                Logger.d(TAG, "长连接建连，挂载自定义铃声监听")
                ringtoneInfoJob = scope.launch {
                    try {
                        // Skips an emission equal to the previous one; each distinct list triggers
                        // an upload of every ringtone, not just the changed ones.
                        RingtoneV2Repository.customRingtoneListFlow
                            .distinctUntilChanged()
                            .collect {
                                syncRingtoneInfoToCloud()
                            }
                    } catch (e: Throwable) {
                        Logger.e(TAG, "sync failed: $e")
                    }
                }
            }
        }
    }

    private fun onWebSocketDisconnected() {
        // 长连接断开，取消同步自定义铃声信息 Job
        synchronized(ringtoneCollectJobLock) {
            ringtoneInfoJob?.cancel()
            // Clearing the job lets the next connect start a fresh collector.
            ringtoneInfoJob = null
        }
    }

    /**
     * # 逻辑
     * 同步全部的铃声信息到云端
     *
     */
    suspend fun syncRingtoneInfoToCloud() {
        Logger.d(TAG, "syncRingtoneInfoToCloud execute")
        // The sync returns without a request if the context was collected or destroy has run.
        val context = contextRef.get() ?: run {
            Logger.e(TAG, "syncRingtoneInfoToCloud Failed: 找不到 context")
            return
        }

        val allCustomRingtoneInfo = RingtoneV2Repository.getAllCustomRingtoneInfo(context)
        val customRingtoneTags = allCustomRingtoneInfo.map {
            val id = it.id
            val fileName = it.fileName
            val size = it.size
            val format = it.format
            // The id goes into md5, the file name into name and the format into type; progress,
            // status and rid are fixed values for every item.
            SyncCustomRingtoneRequest.CustomRingtoneTagsItem(
                name = fileName,
                size = size,
                md5 = id,
                uploadProgress = UPLOAD_PROGRESS_PERCENT,
                status = "uploaded",
                type = format,
                rid = "unknown",
            )
        }
        Logger.d(TAG, "syncRingtoneInfoToCloud：customRingtoneTags=$customRingtoneTags")

        val syncCustomRingtoneRequest = SyncCustomRingtoneRequest(context, customRingtoneTags)
        val result = HttpClient.getInstance().execute(syncCustomRingtoneRequest)

        // A response counts as success only when it is present and its code is 0: a failed result
        // or code 1 gives false. The outcome is only logged and nothing retries.
        val isSuccess = result.getOrNull()?.let {
            // HTTP 成功 & code === 0
            it.code == 0
        } ?: false

        Logger.d(TAG, "syncRingtoneInfoToCloud isSuccess: $isSuccess")
    }

    /**
     * 清理本地无效的铃声文件
     */
    fun cleanInvalidRingtoneFiles(context: Context) {

        scope.launch {

            // For example, a list of {a.mp3} and a directory holding a.mp3 and b.mp3 deletes only
            // b.mp3. An empty list deletes every file, and a null listFiles result skips the loop.
            val validRingtoneFileNameSet = RingtoneV2Repository.getCustomRingtoneList()
                .map { it.fileName }
                .toSet()

            val localCustomRingtoneDir = RingtoneRepository.getCustomRingtoneDir(context)
            localCustomRingtoneDir.listFiles()?.forEach {
                val fileName = it.name
                if (!validRingtoneFileNameSet.contains(fileName)) {
                    val isDeleteSuccess = it.delete()
                    Logger.d(TAG, "cleanInvalidRingtoneFiles delete $fileName: success=$isDeleteSuccess")
                }
            }
        }
    }

    /**
     * 销毁 RingtoneV2Manager
     */
    fun destroy() {
        Logger.d(TAG, "销毁 RingtoneV2Manager")
        isInitialized = false
        ServiceManager.unregisterServiceBindStateListener(ServiceType.WebSocketService, _websocketServiceBindStateListener)
        unregisterConnectStatusListener?.invoke()
        // Cancelling the job stops any sync in progress.
        ringtoneInfoJob?.cancel()
        ringtoneInfoJob = null
        // Clearing the context makes any later sync return early.
        contextRef = WeakReference(null)
    }
}
