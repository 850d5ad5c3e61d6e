/*
 * Runs as an Android lifecycle-aware service that owns one `BTHomeGateway` and implements
 * `IBTHomeService` by handing each request to it. The gateway is created in `onCreate` and
 * destroyed in `onDestroy`, so every delegate method depends on `onCreate` having run first.
 * Clients that bind get a local binder holding this service instance.
 */
package com.galrenex.bthome

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.galrenex.common.service_manager.IBTHomeService

import kotlinx.coroutines.launch

import org.json.JSONObject

class BTHomeService : LifecycleService(), IBTHomeService {
    private val binder = BTHomeServiceBinder(this)
    /**
     * Reading this before `onCreate` throws `UninitializedPropertyAccessException`.
     */
    lateinit var btHomeGateway: BTHomeGateway
    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "onCreate... ")

        btHomeGateway = BTHomeGateway()
        // The gateway gets the service's `lifecycleScope`, so coroutines it launches there end
        // with the service.
        btHomeGateway.init(this, lifecycleScope)
    }

    override fun onDestroy() {
        super.onDestroy()
        btHomeGateway.destroy()
    }

    override fun getInformationByDeviceId(deviceId: String): BTHomeDeviceInformation? {
        return btHomeGateway.getInformationByDeviceId(deviceId)
    }

    /**
     * This returns before the sync finishes; the sync is cancelled if the service is destroyed
     * first.
     */
    override fun handleSyncDeviceToMatter(sequence: String, params: JSONObject) {
        lifecycleScope.launch {
            btHomeGateway.syncDeviceList(sequence, params)
        }
    }

    override suspend fun handleRemoveDevice(params: JSONObject): Boolean {
        return btHomeGateway.onRemoveDevice(params)
    }

    override suspend fun handleAddDeviceDiscover(params: JSONObject): Boolean {
        return btHomeGateway.onDeviceDiscover(params)
    }
    /**
     * Only `params` reaches the gateway; `sequence` is not used here.
     */
    override suspend fun handleAuthDevice(sequence: String, params: JSONObject): Map<String, Any>? {
        return btHomeGateway.handleAuthDevice(params)
    }

    override fun onBind(intent: Intent): IBinder? {
        // `LifecycleService` needs this super call so the bind counts as a start event for its
        // lifecycle.
        super.onBind(intent)
        return binder
    }

    /**
     * Only works for clients in the same process, which can call `getService()` directly.
     */
    class BTHomeServiceBinder(btHomeService: BTHomeService) : Binder() {
        private val mBTHomeService = btHomeService

        fun getService(): BTHomeService {
            return mBTHomeService
        }
    }

    companion object {
        private const val TAG = "BTHomeService"
        fun startBTHomeService(context: Context) {
            val bthomeServiceIntent = Intent(
                context,
                BTHomeService::class.java
            )
            Logger.d(TAG, "startBTHomeService... ")
            // `onCreate` runs only on the first start; later calls just redeliver the intent.
            context.startService(bthomeServiceIntent)
        }
    }
}
