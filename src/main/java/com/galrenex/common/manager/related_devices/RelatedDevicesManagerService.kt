/*
 * An Android Service that owns the related-device DAO and hands out the binder. All DB writes go
 * through one buffered channel, which a single coroutine drains in order. reportRelatedDevices
 * reads the current IDs and sends them as an update over the WebSocket service. The bind listener
 * registers a connect-status callback once per WebSocket service instance, and that callback
 * reports while auto-report is on. onCreate sets the DAO and starts the writer; onDestroy closes
 * the channel and stops reporting.
 */
package com.galrenex.common.manager.related_devices

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.RelatedDeviceDao
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 *  绑定到 RelatedDevicesManagerService，返回 RelatedDevicesBinder
 *
 *  writeChannel 串行处理所有写任务，查询不用加锁
 */
class RelatedDevicesManagerService : Service() {

    /**
     * SupervisorJob keeps a failing child, such as a listener collector, from cancelling the
     * writer or the other collectors.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * BUFFERED holds 64 tasks by default. trySend fails when the buffer is full or the channel is
     * closed.
     */
    private val writeChannel = Channel<suspend () -> Unit>(Channel.BUFFERED)
    private var writerJob: Job? = null
    private val writerJobLock = Any()

    private val binder = RelatedDevicesBinder(this)

    val autoReportLock = Any()
    var autoReportJob: Job? = null
    @Volatile var autoReportStarted = false
    private var connectStatusListenerOwner: Any? = null
    private var unregisterConnectStatusListener: (() -> Unit)? = null

    lateinit var relatedDeviceDao: RelatedDeviceDao

    /**
     * The loop ends only after the channel is closed and every queued task has run.
     */
    private fun startWriter() {
        synchronized(writerJobLock){
            writerJob?.cancel()
            writerJob = scope.launch {
                for (task in writeChannel) {
                    // Each task is caught separately, so one failed write does not end the loop
                    // for the tasks that follow.
                    try {
                        task()  // ← 真正执行 DB 写操作
                    } catch (e: Exception) {
                        Logger.e(TAG, "write task failed $e")
                    }
                }
            }
        }

    }

    /**
     * Does not suspend, so binder calls never block. A task that cannot be queued is dropped and
     * only logged.
     */
    fun enqueueWrite(task: suspend () -> Unit) {
        if(writeChannel.trySend(task).isFailure){
            Logger.e(TAG, "enqueueWrite failed")
        }
    }

    /**
     *  通过长连接上报当前的 relatedDevices 列表
     */
    suspend fun reportRelatedDevices(){
        // A missing WebSocket service leaves resp null, so error is null, which is not 0, and the
        // call logs a failure with "null". Only error 0 counts as success.
        try {
            val webSocketService = ServiceManager.webSocketService
            val deviceId = StaticDataManager.getDeviceID()
            val relatedDeviceIds = binder.getRelatedDeviceIds()
            Logger.i(TAG, "上报 relatedDevices 列表 $relatedDeviceIds")
            val resp = webSocketService?.reportDeviceMessage(
                deviceid = deviceId,
                actionType = IWebSocketService.ReportType.Update,
                params = mapOf("relatedDevices" to relatedDeviceIds)
            )
            val error = resp?.getInt("error")
            if (error != 0) throw IllegalStateException("error 为 $error")
        } catch (e: Exception){
            Logger.e(TAG, "上报 relatedDevices 列表失败：$e")
        }
    }

    /**
     * Lazy, so one instance is used both to register and to unregister the listener.
     */
    val websocketServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            override fun onBound() {
                val webSocketService = ServiceManager.webSocketService
                synchronized(autoReportLock) {
                    // The identity check under the lock stops a second callback from being
                    // registered on the same WebSocket instance when onBound runs more than once.
                    if (webSocketService == null || webSocketService === connectStatusListenerOwner) return
                    connectStatusListenerOwner = webSocketService
                }
                unregisterConnectStatusListener = webSocketService?.registerConnectStatusListener(
                    ConnectStatusCallback({
                        // The flag is read when the callback fires, so connections made after
                        // stopAutoReport send no report.
                        if (autoReportStarted) {
                            Logger.i(TAG, "存在长连接，上报 relatedDevices 列表")
                            scope.launch {
                                reportRelatedDevices()
                            }
                        }
                    }))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The DAO is set before the writer starts, so queued tasks can use it.
        relatedDeviceDao = AppDatabase.getInstance(this).relatedDeviceDao()
        startWriter()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()
        // The writer is not cancelled: it drains the tasks already queued, then ends.
        writerJob = null
        // Closing the channel lets the writer loop finish after it drains; enqueueWrite calls made
        // after this fail and are logged.
        writeChannel.close()
        binder.stopAutoReport()
        ServiceManager.unregisterServiceBindStateListener(ServiceType.WebSocketService, websocketServiceBindStateListener)
        unregisterConnectStatusListener?.invoke()
    }

    companion object {
        private const val TAG = "RelatedDevicesManagerService"
    }
}
