/*
 * Binds the OTA service once per process and publishes its instance through ServiceManager.
 * isStarted holds the result of bindService, so a failed bind leaves it false and a later call can
 * retry. The shared connection object casts the binder to OtaServiceBinder on connect, fetches the
 * service and reports it bound. On disconnect it clears the reference and reports it unbound.
 */
package com.galrenex.nspanelpro.service.starter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.ota.service.OtaService

object ServiceStarter {
    private var isStarted = false

    fun startAllService(context: Context) {
        if (isStarted) {
            Log.d("AppLauncher", "服务已经启动")
            return
        }
        isStarted = startOTAService(context)
    }

    private fun startOTAService(context: Context): Boolean {
        Log.d("AppLauncher", "正在启动OTA服务...")
        val applicationContext = context.applicationContext

        // Binding through the application context ties the binding to the process rather than to
        // the caller, and BIND_AUTO_CREATE creates the service if it is not running.
        return applicationContext.bindService(
            Intent(applicationContext, OtaService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE or
            Context.BIND_ABOVE_CLIENT
        )
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d("AppLauncher", "绑定服务：" + name?.shortClassName)
            // The class-name check keeps the binder cast from being applied to any other
            // component.
            if(name?.shortClassName == "com.galrenex.ota.service.OtaService") {
                ServiceManager.otaService = (service as OtaService.OtaServiceBinder).getService()
                ServiceManager.onServiceBound(ServiceType.OtaService)
            }

        }

        override fun onServiceDisconnected(name: ComponentName?) {
            if(name?.shortClassName == "com.galrenex.ota.service.OtaService") {
                ServiceManager.otaService = null
                ServiceManager.onServiceUnbound(ServiceType.OtaService)
            }
        }
    }
}
