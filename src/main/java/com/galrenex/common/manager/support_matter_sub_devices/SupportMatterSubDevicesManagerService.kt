/*
 * Keeps a stored list of device id strings, lets bound clients read and change it, and reports it
 * over the websocket connection when asked to. Every change goes through one queue that a single
 * coroutine drains in order, so table writes never overlap. Reading works two ways: a direct
 * database query, or a flow of id lists from the DAO that both automatic reporting and client
 * change listeners collect. Automatic reporting sends the list when it changes and again each time
 * the connection status callback fires, but only while auto report is on. The database must be
 * opened in onCreate before any binder call.
 */
package com.galrenex.common.manager.support_matter_sub_devices

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.SupportMatterSubDeviceDao
import com.galrenex.common.db.entity.SupportMatterSubDeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.ISupportMatterSubDevicesChangedListener
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.ZigbeeUtils
import com.galrenex.common.utils.pairwise
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class SupportMatterSubDevicesManagerService : Service() {

    companion object {
        private const val TAG = "SupportMatterSubDevicesManagerService"
    }

    /**
     * Set in onCreate, so any binder call that reaches the DAO before that would fail with an
     * uninitialized lateinit error.
     */
    private lateinit var supportMatterSubDevicesDao: SupportMatterSubDeviceDao
    private var writerJob: Job? = null
    /**
     * A full buffer or a closed channel makes trySend fail, and the task is then dropped.
     */
    private val writeChannel = Channel<suspend () -> Unit>(Channel.BUFFERED)
    /**
     * Guards only the replacement of writerJob in startWriter.
     */
    private val writerJobLock = Any()

    /** 上报协程作用域 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards autoReportStarted, autoReportJob and connectStatusListenerOwner, and keeps start and
     * stop from interleaving.
     */
    private val autoReportLock = Any()
    /**
     * Volatile because the connection status callback reads it without taking autoReportLock.
     */
    @Volatile
    private var autoReportStarted = false
    private var autoReportJob: Job? = null
    /** 已注册长连接状态监听的 websocket 服务实例 */
    private var connectStatusListenerOwner: Any? = null

    /**
     * Lazy, so the same listener object is registered and reused.
     */
    val websocketServiceBindStateListener: ServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            override fun onUnbound() {
                super.onUnbound()
            }

            override fun onBound() {
                val webSocketService = ServiceManager.webSocketService
                synchronized(autoReportLock) {
                    // The listener is registered at most once per websocket service instance; a
                    // repeated onBound for the same instance returns early. The registration below
                    // happens outside the lock.
                    if (webSocketService == null || webSocketService === connectStatusListenerOwner) return
                    connectStatusListenerOwner = webSocketService
                }
                webSocketService?.registerConnectStatusListener(
                    ConnectStatusCallback({
                        // The flag is checked each time the callback runs, so the callback stays
                        // registered after stopAutoReport but then does nothing.
                        if (autoReportStarted) {
                            Logger.i(TAG, "存在长连接，上报 supportMatterSubDevices 列表")
                            scope.launch {
                                reportSupportMatterSubDevices()
                            }
                        }
                    })
                )
            }
        }
    }


    private val binder = object : ISupportMatterSubDevicesManager.Stub() {
        // Calls after the first are ignored until stopAutoReport clears the flag.
        override fun startAutoReport() {
            synchronized(autoReportLock) {
                if (autoReportStarted) {
                    return
                }
                autoReportStarted = true
                Logger.d(TAG, "开启 supportMatterSubDevices 自动同步")
                // With no websocket service yet, the callback is hooked up when the service binds;
                // otherwise it is hooked up at once.
                if (ServiceManager.webSocketService == null) {
                    ServiceManager.registerServiceBindStateListener(
                        ServiceType.WebSocketService, websocketServiceBindStateListener
                    )
                } else {
                    websocketServiceBindStateListener.onBound()
                }
                // 去重、去掉第一条、防抖，保留最新数据
                // 断连场景，通过长连接状态监听处理
                autoReportJob?.cancel()
                // The first distinct list is dropped, so starting auto report does not upload by
                // itself. After that, changes within 300 ms merge into one upload of the latest
                // list; ids A then B added 100 ms apart give one report, sent 300 ms after B.
                autoReportJob = scope.launch {
                    getSupportMatterSubDevicesFlow()
                        .distinctUntilChanged()
                        .drop(1)
                        .debounce(300)
                        .collect {
                            Logger.i(TAG, "supportMatterSubDevices 变化，上报 supportMatterSubDevices 列表")
                            reportSupportMatterSubDevices()
                        }
                }
            }
        }

        override fun stopAutoReport() {
            synchronized(autoReportLock) {
                Logger.d(TAG, "停止 supportMatterSubDevices 自动同步")

                autoReportStarted = false
                autoReportJob?.cancel()
                autoReportJob = null
            }
        }

        // A direct DAO query run on the calling binder thread.
        override fun getSupportMatterSubDevices(): List<String> {
            return supportMatterSubDevicesDao.getAllDeviceIds()
                .map { it.id }
        }

        override fun registerSupportMatterSubDevicesChanged(
            listener: ISupportMatterSubDevicesChangedListener
        ): ISubscribeCallback {
            // The collection runs in scope. The ISubscribeCallback returned to the client comes
            // from launchWithDeathBinder, which also receives the listener's binder.
            return CoroutineScopeUtils.launchWithDeathBinder(
                scope,
                listener.asBinder()
            ) {
                getSupportMatterSubDevicesFlow()
                    .distinctUntilChanged()
                    .pairwise()
                    .collect {
                        // A null first element in the pair is passed as an empty list of old ids.
                        listener.onChanged(
                            it.first ?: emptyList(), it.second
                        )
                    }
            }
        }

        fun getSupportMatterSubDevicesFlow() =
            supportMatterSubDevicesDao.getAllDeviceIdsFlow()
                .map {
                    it.map { supportMatterSubDeviceEntity ->
                        supportMatterSubDeviceEntity.id
                    }
                }

        // Each of these write methods returns before the write is done; queued tasks run in the
        // order they were enqueued.
        override fun addSupportMatterSubDevice(id: String) {
            enqueueWrite {
                supportMatterSubDevicesDao.insertDeviceId(
                    SupportMatterSubDeviceEntity(id)
                )
            }
        }

        override fun removeSupportMatterSubDevice(id: String) {
            enqueueWrite {
                supportMatterSubDevicesDao.deleteDeviceIdById(id)
            }
        }

        override fun replaceAllDeviceIds(ids: List<String>) {
            enqueueWrite {
                supportMatterSubDevicesDao.replaceAllDeviceIds(
                    ids.map { id ->
                        SupportMatterSubDeviceEntity(id)
                    }
                )
            }
        }

        // The read and the replace sit in one queued task, so no other queued write can run
        // between them. For example, a list holding one MAC-form entry and "abc" becomes the id
        // that ZigbeeUtils derives from that MAC, followed by "abc".
        override fun replaceSupportMatterSubDeviceMacsWithDeviceIds() {
            enqueueWrite {
                val supportMatterSubDevices = supportMatterSubDevicesDao.getAllDeviceIds()
                    .map { it.id }
                val processedSupportMatterSubDevices = supportMatterSubDevices
                    .map {
                    if (ZigbeeUtils.isDeviceMac(it)) {
                        ZigbeeUtils.getSubDeviceIdByMac(it)
                    } else {
                        it
                    }
                }
                Logger.i(TAG, "子设备注册上云，处理后的 supportMatterSubDevices: $processedSupportMatterSubDevices")
                supportMatterSubDevicesDao.replaceAllDeviceIds(
                    processedSupportMatterSubDevices.map { SupportMatterSubDeviceEntity(it) }
                )
            }
        }

    }

    /**
     * Only onCreate calls this. A thrown exception is logged and the loop goes on to the next
     * task, so one failed write does not stop later ones.
     */
    private fun startWriter() {
        synchronized(writerJobLock) {
            writerJob?.cancel()
            writerJob = scope.launch {
                for (task in writeChannel) {
                    try {
                        task()
                    } catch (e: Exception) {
                        Logger.e(TAG, "write task failed $e")
                    }
                }
            }
        }
    }

    /** 写操作入队（防止并发导致脏数据） */
    fun enqueueWrite(task: suspend () -> Unit) {
        if (writeChannel.trySend(task).isFailure) {
            Logger.e(TAG, "enqueueWrite failed")
        }
    }

    /**
     * A null service or a null result gives error code -1. Any non-zero code makes check throw,
     * and the catch logs it as a failed report.
     */
    suspend fun reportSupportMatterSubDevices() {
        val supportMatterSubDevices = binder.supportMatterSubDevices
        try {
            val webSocketService = ServiceManager.webSocketService
            val deviceID = StaticDataManager.getDeviceID()
            val data = mapOf("supportMatterSubDevices" to supportMatterSubDevices)
            Logger.i(TAG, "上报 supportMatterSubDevices 列表 $supportMatterSubDevices")
            val errCode = webSocketService?.reportDeviceMessage(
                deviceID,
                IWebSocketService.ReportType.Update,
                data
            )?.getInt("error") ?: -1
            check(errCode == 0) { "error 为 $errCode" }
        } catch (e: Exception) {
            Logger.e(TAG, "上报 supportMatterSubDevices 列表失败：$e")
        }
    }

    override fun onCreate() {
        super.onCreate()
        supportMatterSubDevicesDao = AppDatabase.getInstance(this).supportMatterSubDeviceDao()
        // The writer must start here, or tasks queued by binder calls would sit in the channel
        // unprocessed.
        startWriter()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()
        // The writer is not cancelled: it drains the tasks already queued, then ends.
        writerJob = null
        // Closing the channel makes later enqueueWrite calls fail and lets the writer loop end
        // once it has drained the queue.
        writeChannel.close()
        // Clears the auto report flag and cancels the change collection. Coroutines in scope are
        // not cancelled here.
        binder.stopAutoReport()
    }

}
