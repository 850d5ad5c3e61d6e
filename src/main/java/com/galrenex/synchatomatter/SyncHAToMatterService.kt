package com.galrenex.synchatomatter

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.model.HADevice
import com.galrenex.common.model.HAInfo
import com.galrenex.common.service_manager.ISyncHAToMatterService
import com.galrenex.synchatomatter.business.HAToMatterManager
import com.galrenex.synchatomatter.business.HAToMatterRepository
import com.galrenex.synchatomatter.business.HAToMatterStateStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.json.JSONObject

class SyncHAToMatterService : LifecycleService(), ISyncHAToMatterService {

    /**
     * Binder handed to bound clients; it exposes the service instance directly, so callers work in
     * this process.
     */
    class SyncHAToMatterServiceBinder(val service: SyncHAToMatterService) : Binder()

    companion object {
        const val TAG = "SyncHAToMatterService"
        /**
         * Start SyncHAToMatterService
         * @param context Context
         */
        fun startSyncHAToMatterService(context: Context) {
            val intent = Intent(context, SyncHAToMatterService::class.java)
            Logger.d(TAG, "startSyncHAToMatterService... ")
            context.startService(intent)
        }
    }

    private val binder = SyncHAToMatterServiceBinder(this)

    /**
     * Manager is tied to lifecycleScope here, so work it launches is cancelled when the service is
     * destroyed.
     */
    override fun onCreate() {
        super.onCreate()
        HAToMatterManager.initialize(lifecycleScope)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy(), by which point lifecycleScope has been cancelled.
        HAToMatterManager.destroy()
    }

    override fun onBind(intent: Intent): IBinder {
        // LifecycleService requires super.onBind so its lifecycle receives the start event.
        super.onBind(intent)
        Logger.i(TAG, "SyncHAToMatterService onBind...")
        return binder
    }

    /**
     * Handle ha auth code
     * @param code ha auth code
     * @param from where the code came from
     */
    override suspend fun onHACodeReceived(code: String, from: String) {
        HAToMatterManager.handleHACode(this, code, from)
    }

    /**
     * Handle ha connect info
     * The application context is passed on instead of the given context.
     * @param params request params
     * @return result map
     */
    override suspend fun handleHAInfo(context: Context, params: JSONObject): Map<String, Any>? {
        // The caller's context is ignored; the application context outlives any Activity that
        // calls in.
        return HAToMatterManager.handleHAInfo(applicationContext, params)
    }

    /**
     * Handle auth local web
     * @param context Context
     * @param address local web address
     * @param port local web port
     * @param protocol local web protocol
     * @param redirectHost redirect host
     * @param redirectUri redirect uri
     */
    override suspend fun handleLocalWebHAAuth(
        context: Context,
        address: String,
        port: String,
        protocol: String,
        redirectHost: String,
        redirectUri: String
    ): Map<String, Any>? {
        // Unlike handleHAInfo, the caller's context is passed through unchanged.
        return HAToMatterManager.handleLocalWebHAAuth(
            context = context,
            address = address,
            port = port,
            protocol = protocol,
            redirectHost = redirectHost,
            redirectUri = redirectUri
        )
    }

    /**
     * Handles the request to query the HA integration.
     * @param params The request parameters.
     * @return A map containing the query result information.
     */
    override suspend fun handleQueryHAIntegration(params: JSONObject): Map<String, Any>? {
        return HAToMatterManager.handleQueryHAIntegration(params)
    }

    override suspend fun queryAllHAIntegration(): List<HADevice> {
       return HAToMatterManager.queryAllHAIntegration()
    }

    /**
     * Handles the request to unlink the HA integration.
     * @param params The request parameters, containing information needed to unlink the HA integration.
     * @return A boolean value indicating whether the unlinking was successful.
     */
    override suspend fun handleUnLinkHA(params: JSONObject): Boolean {
        return HAToMatterManager.handleUnLinkHA(params)
    }

    /**
     * Handles the synchronization of entities to Matter on the IO dispatcher.
     * @param sequence The request sequence.
     * @param params The request parameters.
     */
    override fun handleSyncEntitiesToMatter(sequence: String, params: JSONObject) {
        // Fire-and-forget: returns at once, and results are not returned to the caller; the work
        // stops if the service is destroyed.
        lifecycleScope.launch (Dispatchers.IO) {
            HAToMatterManager.handleSyncEntitiesToMatter(sequence, params)
        }
    }

    /**
     * Handles the synchronization of entities to Matter.
     * @param syncEntityIdList The list of entity IDs to be synchronized.
     * @return The list of entity IDs returned by the synchronization.
     */
    override suspend fun handleSyncEntitiesToMatter(syncEntityIdList: List<String>): List<String> {
        // Suspends until the manager finishes, unlike the overload taking a sequence.
        return HAToMatterManager.handleSyncEntitiesToMatter(syncEntityIdList)
    }

    /**
     * Gets the StateFlow for authorization status changes
     * @return StateFlow<AuthHAStatus> Authorization status StateFlow
     */
    override val authHAStatusStateFlow: StateFlow<AuthHAStatus> get() {
        return HAToMatterStateStore.getAuthHAStatusStateFlow()
    }

    override val haDeviceLoadedStateFlow: StateFlow<Boolean> get() {
        return HAToMatterStateStore.getHADeviceLoadedStateFlow()
    }

    /**
     * Gets the local web authorization redirect URL
     * @return String Local web authorization redirect URL
     */
    override val localWebAuthRedirectUrl: String get() {
        return HAToMatterStateStore.getLocalWebAuthRedirectUrl()
    }

    /**
     * Reads persisted storage on each call; returns null when nothing is stored or parsing fails.
     */
    override val currentHAInfo: HAInfo? get() {
        return HAToMatterRepository.getCurrentHAInfo()
    }

    /**
     * Emits again whenever the stored value changes.
     */
    override val currentHAInfoFlow: Flow<HAInfo?> get() {
        return HAToMatterRepository.getCurrentHAInfoFlow()
    }

    override suspend fun unLinkHA() {
        HAToMatterManager.unLinkHA();
    }
}
