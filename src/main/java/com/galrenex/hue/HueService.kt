/*
 * Android service that hosts Hue control. Creating it initializes HueBridgeManager with the
 * application context. Bound clients get a binder that hands back this instance, and its
 * requestHueStatusChange forwards to the manager.
 */
package com.galrenex.hue

import android.content.Context
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.LifecycleService
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IHueService

class HueService : LifecycleService(), IHueService {

    companion object {
        private const val TAG = "HueService"

        fun startHueService(context: Context) {
            // Fully qualified because Intent in this package names the light data class.
            val intent = android.content.Intent(context, HueService::class.java)
            Logger.d(TAG, "startHueService... ")
            context.startService(intent)
        }
    }

    class HueServiceBinder(private val mHueService: HueService) : Binder() {
        fun getService(): HueService = mHueService
    }

    private val binder = HueServiceBinder(this)

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")

        HueBridgeManager.initialize(applicationContext)
    }


    override fun onBind(intent: android.content.Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    //only for 飞利浦灯
    override suspend fun requestHueStatusChange(
        deviceid:String,
        queryParams: Map<String, Any?>,
        newStatus: Map<String, Any?>?
    ): Int {
        Log.d(TAG, "sendHueRequest, queryParams: $queryParams, newStatus: $newStatus")
        // These casts are unchecked and change only the static type, so null values inside the
        // maps pass through unchanged.
        return HueBridgeManager.requestHueStatusChange(deviceid, queryParams as Map<String, Any>, newStatus as Map<String, Any>?)
    }


}
