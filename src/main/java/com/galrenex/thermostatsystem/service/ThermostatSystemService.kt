/*
 * A started and bindable Android service that hosts the local thermostat system. On its first
 * start command it initializes all system data, starts the offline monitor and launches the MQTT
 * configuration in its lifecycle scope. On destroy it reports a cloud disconnect and tears down
 * each manager. Every IThermostatSystemService call is forwarded unchanged to the object returned
 * by ThermostatSystemLocalService.getInstance. Binding returns a binder that hands back this
 * service object, so callers invoke those methods directly. The isRunning flag keeps setup from
 * running again on later start commands until onDestroy clears it.
 */
package com.galrenex.thermostatsystem.service

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.thermostatsystem.manager.ThermostatOfflineMonitor
import com.galrenex.thermostatsystem.manager.ThermostatSystemConfigSyncManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemDeviceShutdownManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemMqttConfigManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager

import kotlinx.coroutines.launch

/**
 * Extending LifecycleService supplies the lifecycleScope used to launch the MQTT setup, and it
 * requires the super calls in onStartCommand, onBind and onDestroy to keep its lifecycle events
 * dispatched.
 */
class ThermostatSystemService : LifecycleService(), IThermostatSystemService {

    companion object {
        private const val TAG = "ThermostatSystemService"
        private const val CHANNEL_ID = "thermostat_system_channel"
        private const val CHANNEL_NAME = "ThermostatSystemService"
        private const val NOTIFICATION_ID = 1010

        /** 启动本地恒温系统服务。 */
        fun startThermostatSystemService(context: Context) {
            // An explicit intent naming this class, so only this service receives the start
            // request.
            val intent = Intent(context, ThermostatSystemService::class.java)
            Logger.d(TAG, "startThermostatSystemService... ")
            // Every call reaches onStartCommand. After the first one, the isRunning guard turns
            // later calls into no-ops, so it is harmless to call this repeatedly.
            context.startService(intent)
        }
    }

    /**
     * Set on the first onStartCommand and cleared in onDestroy. It is the only thing that prevents
     * the managers from being initialized twice.
     */
    private var isRunning = false
    /**
     * Lazy because applicationContext cannot be used until the framework has attached the
     * service's base context. Resolving it at construction time would fail, so the first delegated
     * call or onDestroy resolves it instead.
     */
    private val localService by lazy { ThermostatSystemLocalService.getInstance(applicationContext) }

    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "onCreate... ")
    }

    /** service 启动后只初始化一次，并启动 MQTT 配置。 */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        /** 防止重复初始化。 */
        if (isRunning) {
            Logger.d(TAG, "任务已在运行，忽略此次 onStartCommand 调用。")
            // START_NOT_STICKY means the system will not recreate the service after killing it
            // unless a new start request arrives.
            return START_NOT_STICKY
        }
        // The flag is set before any setup runs, so a start command arriving during setup also
        // takes the early return.
        isRunning = true
        // LifecycleService needs this super call to dispatch its start event. It is skipped on the
        // guarded path above.
        super.onStartCommand(intent, flags, startId)
        Logger.d(TAG, "onStartCommand... ")
        // Called before the offline monitor and MQTT are started, in this order.
        ThermostatSystemConfigSyncManager.getInstance(this).initAllSystemsData()
        ThermostatOfflineMonitor.getInstance(this).start()
        // The launch lets onStartCommand return without waiting for MQTT setup. launchMqtt also
        // receives lifecycleScope, so any work it starts there is cancelled along with the
        // service's lifecycle.
        lifecycleScope.launch {
            ThermostatSystemMqttConfigManager.launchMqtt(this@ThermostatSystemService, lifecycleScope)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "ThermostatSystemService onDestroy")
        // The cloud session is reported as disconnected before the managers are cleaned up. This
        // is the same call that clients can make through onAppThermostatCloudDisconnected.
        localService.onAppThermostatCloudDisconnected()
        // Resets the guard so this instance would run its setup again on a new start command.
        isRunning = false
        // Each manager is looked up through getInstance with this service as the context, then
        // cleaned up.
        ThermostatSystemControlManager.getInstance(this).cleanup()
        ThermostatSystemStatusManager.getInstance(this).cleanup()
        ThermostatSystemConfigSyncManager.getInstance(this).cleanup()
        ThermostatSystemDeviceShutdownManager.getInstance(this).cleanup()
        // The offline monitor is released here, which pairs with the start call in onStartCommand.
        ThermostatOfflineMonitor.getInstance(this).release()
        ThermostatSystemMqttConfigManager.cleanup()
    }

    override fun onBind(intent: Intent): IBinder {
        // The super call keeps LifecycleService's lifecycle dispatch intact. Its return value is
        // ignored, and every client receives the same binder.
        super.onBind(intent)
        return binder
    }

    /**
     * The binder holds a strong reference to the service. Clients reach the service through the
     * service property and call the delegating methods below on it.
     */
    class SyncThermostatSystemServiceBinder(thermostatSystemService: ThermostatSystemService) : Binder() {
        private val mThermostatSystemService = thermostatSystemService
        val service: ThermostatSystemService get() {
            return mThermostatSystemService
        }
    }

    // -----------------------------------------------------------------------------------------
    // region Private Property
    // -----------------------------------------------------------------------------------------

    private val binder = SyncThermostatSystemServiceBinder(this)

    // -----------------------------------------------------------------------------------------
    // endregion
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // region Public Method
    // -----------------------------------------------------------------------------------------

    /** 订阅配置变更通知流。 */
    override fun observeConfigChanges() = localService.observeConfigChanges()

    /** 透传 app_thermostat 云端请求到本地恒温实现。 */
    override suspend fun handleAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String,
    ): Int = localService.handleAppThermostatRequest(sequence, action, payloadJson)

    /** 透传 app_thermostat 云端查询到本地恒温实现。 */
    override suspend fun queryAppThermostatRequest(
        sequence: String,
        action: String,
        payloadJson: String,
    ): Map<String, Any?>? = localService.queryAppThermostatRequest(sequence, action, payloadJson)

    /** 云端会话断开时通知本地恒温实现。 */
    override fun onAppThermostatCloudDisconnected() {
        // onDestroy also calls this, so the local service can receive it twice if a client has
        // already reported the disconnect.
        localService.onAppThermostatCloudDisconnected()
    }

    /** 以下本地 API 方法全部透传到本地恒温实现。 */
    override fun observeRoomRuntimeStatus(roomId: String) =
        localService.observeRoomRuntimeStatus(roomId)

    /**
     * Expression-bodied delegations take their return types from localService. Changing a return
     * type there changes this class's override signatures and its conformance to
     * IThermostatSystemService.
     */
    override fun observeSystemRuntimeStatus(systemId: String) =
        localService.observeSystemRuntimeStatus(systemId)

    override fun observeOfflineDevices() =
        localService.observeOfflineDevices()

    /**
     * A null systemId is passed through unchanged, and localService decides what a null scope
     * returns.
     */
    override suspend fun getConfigSnapshot(systemId: String?) =
        localService.getConfigSnapshot(systemId)

    override suspend fun getTrvBoostSupportSnapshot() =
        localService.getTrvBoostSupportSnapshot()

    /**
     * The system and its room inputs go to localService in a single call, together with the change
     * source.
     */
    override suspend fun createSystem(
        input: ThermostatSystemInput,
        rooms: List<ThermostatRoomInput>,
        source: ThermostatChangeSource,
    ) = localService.createSystem(input, rooms, source)

    override suspend fun updateSystem(
        input: ThermostatSystemInput,
        source: ThermostatChangeSource,
    ) = localService.updateSystem(input, source)

    /**
     * Block-bodied delegations like this one return Unit whatever localService returns.
     */
    override suspend fun deleteSystem(systemId: String, source: ThermostatChangeSource) {
        localService.deleteSystem(systemId, source)
    }

    override suspend fun createRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource,
    ) = localService.createRoom(input, source)

    override suspend fun updateRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource,
    ) = localService.updateRoom(input, source)

    override suspend fun deleteRoom(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource,
    ) {
        localService.deleteRoom(systemId, roomId, source)
    }

    override suspend fun updatePreference(
        systemId: String,
        roomId: String,
        preference: Preference,
        source: ThermostatChangeSource,
    ) = localService.updatePreference(systemId, roomId, preference, source)

    override suspend fun deletePreference(
        systemId: String,
        roomId: String,
        preferenceId: String,
        source: ThermostatChangeSource,
    ) {
        localService.deletePreference(systemId, roomId, preferenceId, source)
    }

    override suspend fun updateSchedule(
        systemId: String,
        roomId: String,
        schedule: Schedule,
        source: ThermostatChangeSource,
    ) = localService.updateSchedule(systemId, roomId, schedule, source)

    override suspend fun deleteSchedule(
        systemId: String,
        roomId: String,
        scheduleId: String,
        source: ThermostatChangeSource,
    ) {
        localService.deleteSchedule(systemId, roomId, scheduleId, source)
    }

    override suspend fun importSchedules(
        input: ThermostatImportSchedulesInput,
        source: ThermostatChangeSource,
    ) = localService.importSchedules(input, source)

    override suspend fun setRoomMode(
        systemId: String,
        roomId: String,
        mode: ControlMode,
        source: ThermostatChangeSource,
    ) = localService.setRoomMode(systemId, roomId, mode, source)

    /**
     * The temperature is forwarded without any range check here, so localService applies any
     * limits.
     */
    override suspend fun setManualTargetTemperature(
        systemId: String,
        roomId: String,
        targetTempC: Float,
        source: ThermostatChangeSource,
    ) = localService.setManualTargetTemperature(systemId, roomId, targetTempC, source)

    override suspend fun startConfiguredBoost(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource,
    ) = localService.startConfiguredBoost(systemId, roomId, source)

    /**
     * A null targetTempC and the durationSeconds value are forwarded exactly as received. Their
     * interpretation is left to localService.
     */
    override suspend fun startBoost(
        systemId: String,
        roomId: String,
        targetTempC: Float?,
        durationSeconds: Long,
        source: ThermostatChangeSource,
    ) = localService.startBoost(systemId, roomId, targetTempC, durationSeconds, source)

    override suspend fun cancelBoost(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource,
    ) = localService.cancelBoost(systemId, roomId, source)

    /**
     * Forwarded with the same systemId, roomId and source arguments as the boost calls above.
     */
    override suspend fun cancelRoomRetry(
        systemId: String,
        roomId: String,
        source: ThermostatChangeSource,
    ) {
        localService.cancelRoomRetry(systemId, roomId, source)
    }

    // -----------------------------------------------------------------------------------------
    // endregion
    // -----------------------------------------------------------------------------------------
}
