/*
 * Runs an embedded Ktor server inside a lifecycle-aware Android service. A start command launches
 * KtorServer on a background coroutine, and destroying the service stops it. The isRunning flag
 * turns repeated start commands into no-ops until onDestroy clears it. Bound clients get a binder
 * that exposes this service instance, through which they can read the server port.
 */
package com.galrenex.openserver

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IOpenServerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OpenServerService : LifecycleService(), IOpenServerService {

    /**
     * Bound clients cast the returned IBinder to this type to reach the service object.
     */
    class OpenServerServiceBinder(openServiceService: OpenServerService) : Binder() {
        private val mOpenServiceService = openServiceService

        val service: OpenServerService
            get() = mOpenServiceService
    }

    private val binder = OpenServerServiceBinder(this)

    private var isRunning = false

    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "onCreate... ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startService may be called repeatedly, so this guard keeps a second server from being
        // launched.
        if (isRunning) {
            Logger.d(TAG, "任务已在运行，忽略此次 onStartCommand 调用。")
            return START_NOT_STICKY
        }
        isRunning = true
        super.onStartCommand(intent, flags, startId)
        Logger.d(TAG, "OpenServerService onStartCommand")
        // Dispatchers.Default keeps the server startup off the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            KtorServer.start(this@OpenServerService)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        lifecycleScope.launch {
            KtorServer.stop()
        }
        Logger.d(TAG, "OpenServerService onDestroy")
    }

    override fun onBind(intent: Intent): IBinder {
        // The super call lets LifecycleService dispatch its start event for binding.
        super.onBind(intent)
        Logger.d(TAG, "OpenServerService onBind: $intent")
        return binder
    }

    companion object {
        fun startOpenServerService(context: Context) {
            Intent(context, OpenServerService::class.java).let {
                Logger.d("OpenServerService", "startOpenServerService... ")
                context.startService(it)
            }
        }
    }

    /**
     * The port is the fixed value defined in KtorServer.
     */
    override fun getServerPort(): Int {
        return KtorServer.PORT
    }
}
