/*
 * Android lifecycle service that implements `ISyncDevicesToHAService` by delegating each call to
 * singleton managers for device sync, MQTT broker config, defense sync, certificates and mDNS LAN
 * search. `onCreate` initializes those managers off the main thread, and `onDestroy` tears down
 * the MQTT and NSPanel managers. Binding returns a `Binder` that carries the service instance, so
 * bound clients call these methods directly on it.
 */
package com.galrenex.syncdevicestoha

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.model.HAMQTTInfo
import com.galrenex.common.model.HASyncDeviceItem
import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio.AudioManager
import com.galrenex.syncdevicestoha.certificate.CertificateManager
import com.galrenex.syncdevicestoha.mdns.HaMDNSManager
import com.galrenex.syncdevicestoha.mdns.handleHAScanRequest
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

class SyncDevicesToHAService : LifecycleService(), ISyncDevicesToHAService {

    /**
     * The binder is created once per service instance, so every bind returns the same object.
     */
    private val binder = SyncDevicesToHAServiceBinder(this)

    override suspend fun handleQueryHASupportDevice(params: JSONObject): Map<*, *>? = 
        SyncDevicesToHAManager.handleQueryHASupportDevice(params)

    override suspend fun queryHASupportDevice(type: String): List<HASyncDeviceItem>? = 
        SyncDevicesToHAManager.queryHASupportDevice(type)

    override suspend fun handleSyncHADevice(params: JSONObject) = 
        SyncDevicesToHAManager.handleSyncHADevice(params)

    override suspend fun handleSyncHADevice(syncSerialNumberList: List<String>) = 
        SyncDevicesToHAManager.handleSyncHADevice(syncSerialNumberList)

    override suspend fun handleConfigHAMQTTBroker(context: Context, params: JSONObject) = 
        MQTTConfigManager.onMQTTBrokerConfig(params, context)

    override suspend fun handleLocalWebConfigMQTTBroker(
        context: Context,
        server: String,
        username: String,
        password: String,
        authType: String,
        authEnabled: Boolean,
        enable: Boolean
    ) = MQTTConfigManager.handleLocalWebMQTTBrokerConfig(
        context, server, username, password, authType, authEnabled, enable
    )

    override fun getCurrentMQTTBrokerConfig(): HAMQTTInfo = 
        MQTTConfigManager.getCurrentMQTTBrokerConfig()

    override fun getCurrentMQTTBrokerConfigFlow(): Flow<HAMQTTInfo?> = 
        MQTTConfigManager.getCurrentMQTTBrokerConfigFlow()

    override suspend fun handleSyncDefenseToHA(sync: Boolean): Boolean =
        SyncNSPanelProToHAManager.handleSyncDefenseToHA(sync)

    override suspend fun handleRemoveHAMQTTConfig(context: Context): Boolean =
        MQTTConfigManager.handleRemoveHAMQTTConfig(context)

    /**
     * `lifecycleScope` is passed in so work launched in it is cancelled when the service is
     * destroyed.
     */
    override fun handleSearchHALan(context: Context, params: JSONObject) =
        handleHAScanRequest(context, params, lifecycleScope)

    override fun startSearchHALan(context: Context, duration: Long) = HaMDNSManager.getInstance(lifecycleScope).startScan(context, duration)

    override fun handleUploadedCertificate(
        context: Context,
        request: ISyncDevicesToHAService.CertificateUploadRequest
    ) = CertificateManager.getInstance(context).onUploadedCertificate(request)

    override fun handleDeleteCertificate(context: Context, caType: ISyncDevicesToHAService.CertificateType): Boolean {
        return CertificateManager.getInstance(context).clearCertificates(caType)
    }

    override fun onHAMQTTConnectState(params: String) =
        SyncDevicesToHAManager.onHAMQTTConnectState(params)

    override fun onHAMQTTDeviceSyncResUpdated(params: String) =
        SyncDevicesToHAManager.onHAMQTTDeviceSyncResUpdated(params)

    override fun onCreate() {
        super.onCreate()
        // Initialization runs sequentially in one coroutine on `Dispatchers.IO`, so `onCreate`
        // returns without waiting. MQTT launches only after the device-sync, NSPanel and audio
        // managers finish initializing.
        lifecycleScope.launch(Dispatchers.IO) {
            SyncDevicesToHAManager.initialize(applicationContext, lifecycleScope)
            SyncNSPanelProToHAManager.initialize(applicationContext, lifecycleScope)
            AudioManager.initialize(applicationContext, lifecycleScope)
            MQTTConfigManager.launchMqtt(applicationContext, lifecycleScope)
        }
    }

    /**
     * `super.onDestroy` moves the lifecycle to DESTROYED, which cancels `lifecycleScope` and any
     * coroutines the managers run in it. Only MQTT and the NSPanel manager get explicit teardown
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        MQTTConfigManager.cleanup()
        SyncNSPanelProToHAManager.destroy()
    }

    /**
     * `LifecycleService.onBind` must be called so it dispatches the lifecycle start event. Its own
     * return value is discarded in favour of the shared binder.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    companion object {
        private const val TAG = "SyncDevicesToHAService"


        /**
         * A plain `startService` call, not a foreground start. `onCreate` runs only on the first
         * start, and later calls just deliver another start command to the running instance.
         */
        fun startSyncDevicesToHAService(context: Context) {
            val intent = Intent(context, SyncDevicesToHAService::class.java)
            Logger.d(TAG, "startSyncDevicesToHAService... ")
            context.startService(intent)
        }
    }

    /**
     * The binder exposes the service object itself; a client in the same process casts the
     * `IBinder` to this type and reads `service`.
     */
    class SyncDevicesToHAServiceBinder constructor(val service: SyncDevicesToHAService) : Binder()
}
