/*
 * Serializes fabric database writes through one writer coroutine and reports visible fabrics over
 * the websocket service. Field initializers build the IO scope, the write channel and the binder.
 * onCreate sets fabricDao and starts the writer, and onDestroy cancels the writer, closes the
 * channel and stops auto reporting.
 */
package com.galrenex.common.manager.fabric

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.FabricDao
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class FabricManagerService : Service() {
    companion object {
        private const val TAG = "FabricManagerService"
    }

    private val writeChannel = Channel<suspend () -> Unit>(Channel.BUFFERED)
    private var writerJob: Job? = null
    private val writerJobLock = Any()

    internal lateinit var fabricDao: FabricDao

    // Runs queued write tasks one after another on a single coroutine.
    private fun startWriter() {
        // Cancelling any earlier writer under the lock leaves a single consumer, so tasks run
        // strictly in the order they were enqueued.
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

    fun enqueueWrite(task: suspend () -> Unit) {
        // trySend never suspends. It fails once the buffer is full or after onDestroy has closed
        // the channel, and the task is then dropped with only a log entry.
        if (writeChannel.trySend(task).isFailure) {
            Logger.e(TAG, "enqueueWrite failed")
        }
    }

    @Volatile
    internal var autoReportStarted = false

    internal var autoReportJob: Job? = null

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val autoReportLock = Any()

    val websocketServiceBindStateListener: ServiceBindStateListener by lazy {
        WebsocketServiceBindStateListener(this)
    }

    suspend fun reportFabrics(): Boolean {
        // This call sits outside the try, so a failure here reaches the caller instead of
        // returning false.
        val showableFabrics = binder.getShowableFabrics()

        try {
            val webSocketService = ServiceManager.webSocketService
            val type = IWebSocketService.ReportType.Update
            val deviceID = StaticDataManager.getDeviceID()
            val message = mapOf("fabricList" to showableFabrics)
            Logger.i(TAG, "上报 fabricList 列表 $showableFabrics")
            val result = webSocketService?.reportDeviceMessage(
                deviceID,
                type,
                message
            )
            // If there is no service or no reply, the value is -1, so only an explicit error of 0
            // returns true. An error of 3 is thrown, logged, and returns false.
            val error = result?.getInt("error") ?: -1
            if(error != 0) {
                throw IllegalStateException("error 为 $error")
            } else {
                return true
            }
        } catch (e: Exception) {
            Logger.e(TAG, "上报 FabricEntity 列表失败：$e")
        }
        return false
    }

    override fun onCreate() {
        super.onCreate()

        val database = AppDatabase.getInstance(this);
        fabricDao = database.fabricDao()

        startWriter()
    }

    /**
     * Property initializers run in declaration order, so the binder receives this service after
     * scope and the channel exist but before onCreate sets fabricDao.
     */
    private val binder: FabricManagerServiceBinder = FabricManagerServiceBinder(this)

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling the writer drops any tasks still buffered. Closing the channel makes later
        // enqueueWrite calls fail and log.
        writerJob?.cancel()
        writerJob = null
        writeChannel.close()
        binder.stopAutoReport()
    }
}
