/*
 * Keeps this panel and the MQTT bridge in step: it starts collectors that report local state,
 * publishes a retained information snapshot, and applies update commands that come back from HA.
 * initialize must run before any other call, because the context and coroutine scope are lateinit
 * fields that the other functions read. startListening and stopListening share one Mutex and
 * manage two jobs. The general collectors run in listeningJob. Security-mode collection runs in
 * its own securityListeningJob, so the syncDefenseToHA flag can switch it on or off without
 * restarting the other collectors.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.proximity.ProximitySensorManager
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.repository.security.SecuritySyncRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startAutoBrightnessStateCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.illumination
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startIlluminationCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startMicrophoneMuteCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startProximityDetectCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startProximityWakeCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startScreenBrightnessCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startScreenStateCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.getCurrentSwitches
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startSwitchesCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startSecurityTypeCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection.startVolumeCollection
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleAutoBrightnessState
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleMicrophoneMute
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handlePermitJoin
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleProximityWake
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleReboot
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleScreenBrightness
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleScreenState
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleSecurityMode
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleSwitches
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler.handleVolume
import com.galrenex.syncdevicestoha.model.NSPanelProInformation
import com.galrenex.syncdevicestoha.model.NSPanelProInformationExtraInfo
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.syncdevicestoha.getSecurityModeByType
import com.galrenex.syncdevicestoha.mqtt.MQTTConstant
import com.galrenex.syncdevicestoha.toOnOff
import com.galrenex.syncdevicestoha.toProtocol
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.eclipse.paho.mqttv5.common.packet.UserProperty

/**
 * 中控屏业务信息管理:中控屏同步信息到 HA, 同步 HA 指令到中控屏
 */
object SyncNSPanelProToHAManager {

    const val TAG = "SyncNSPanelProToHAManager"

    // 应用上下文
    internal lateinit var applicationContext: Context

    // 协程作用域
    private lateinit var lifecycleScope: LifecycleCoroutineScope

    // 监听控制
    private var listeningJob: Job? = null

    /**
     * Kept apart from listeningJob so that handleSyncDefenseToHA can start or cancel security
     * collection alone while the other collectors keep running.
     */
    private var securityListeningJob: Job? = null

    /**
     * Makes startListening and stopListening run one at a time, so one call's cancel-then-launch
     * steps cannot interleave with another's. The private security start and stop helpers do not
     * take this lock.
     */
    private val listeningMutex = Mutex()


    /**
     * 初始化 SyncNSPanelProToHAManager
     */
    fun initialize(
        context: Context,
        scope: LifecycleCoroutineScope
    ) {
        // Must run before startListening, sendNSPanelProInformation or handleUpdateNSPanelPro.
        // Reading an uninitialized lateinit field throws UninitializedPropertyAccessException.
        Logger.i(TAG, "初始化 SyncNSPanelProToHAManager")
        applicationContext = context
        lifecycleScope = scope
    }

    /**
     * 启动监听中控屏参数
     */
    suspend fun startListening() = listeningMutex.withLock {
        Logger.d(TAG, "开启中控屏信息监听...")

        // 取消之前的监听任务
        listeningJob?.cancel()
        // Both old jobs are cancelled and cleared first, so calling startListening twice leaves
        // one set of collectors rather than two.
        listeningJob = null
        securityListeningJob?.cancel()
        securityListeningJob = null

        // 监听屏幕状态变化
        listeningJob = lifecycleScope.launch {
            // supervisorScope stops a failure in one child coroutine launched here from cancelling
            // its siblings. Cancelling listeningJob still cancels all of them.
            supervisorScope {
                startScreenStateCollection()
                startVolumeCollection()
                startScreenBrightnessCollection()
                startMicrophoneMuteCollection()
                startAutoBrightnessStateCollection()
                startIlluminationCollection(applicationContext)
                startProximityWakeCollection()
                startProximityDetectCollection()

                // Switch state is collected only on hardware that reports relay support. On other
                // devices no switch updates are produced.
                if (RelayManager.isSupportRelay()) {
                    startSwitchesCollection()
                }

            }
        }

        // Security collection starts only when the stored sync flag is on. When it is off,
        // securityListeningJob stays null after the earlier reset.
        if (SecuritySyncRepository.syncDefenseToHA) {
            startSecurityTypeListening()
        }

    }

    /**
     * 停止监听中控屏参数
     */
    suspend fun stopListening() = listeningMutex.withLock {
        Logger.d(TAG, "停止中控屏信息监听...")

        listeningJob?.cancel()
        listeningJob = null
        securityListeningJob?.cancel()
        securityListeningJob = null
    }


    /**
     * 是否同步 NSPanel Pro 安防模式到 HA
     */
    suspend fun handleSyncDefenseToHA(sync: Boolean): Boolean {
        return try {
            // The flag is stored before the publish and the job change. If applySecuritySyncState
            // throws, this returns false but the new flag value stays stored.
            SecuritySyncRepository.syncDefenseToHA = sync
            applySecuritySyncState(sync)
            true
        } catch (e: Exception) {
            Logger.e(TAG, "处理安防同步 HA 状态失败：$e")
            false
        }
    }

    /**
     * 把安防设置同步回 HA
     */
    suspend fun sendSecuritySyncUpdated(sync: Boolean = SecuritySyncRepository.syncDefenseToHA) {
        // For sync=true the payload is {"sync":true}. The default argument reads the stored flag,
        // so a call with no argument republishes the current setting.
        val payload = Gson().toJson(
            mapOf(
                "sync" to sync
            )
        )
        // With retain=true the broker keeps this last value and delivers it to clients that
        // subscribe later.
        MQTTConfigManager.mqttManager.publishWithoutResponse(
            "bridge/system/security-sync-ha/updated",
            payload,
            retain = true
        )
    }

    /**
     * 安防同步状态变化
     */
    private suspend fun applySecuritySyncState(sync: Boolean) {
        // The new setting is published before the security job is started or stopped. A publish
        // failure therefore leaves the job unchanged and propagates to handleSyncDefenseToHA.
        sendSecuritySyncUpdated(sync)
        if (sync) {
            startSecurityTypeListening()
        } else {
            stopSecurityTypeListening()
        }
    }

    /**
     * 启动安防模式监听
     */
    private fun startSecurityTypeListening() {
        // The earlier job is cancelled first, so repeated enables never leave two security
        // collectors running.
        securityListeningJob?.cancel()
        securityListeningJob = lifecycleScope.launch {
            supervisorScope {
                startSecurityTypeCollection()
            }
        }
    }

    /**
     * 停止安防模式监听
     */
    private fun stopSecurityTypeListening() {
        securityListeningJob?.cancel()
        securityListeningJob = null
    }


    /**
     * 同步中控屏最新状态和信息到 HA
     */
    @SuppressLint("HardwareIds")
    suspend fun sendNSPanelProInformation(
        newVolume: Int? = null,
        newIlluminance: Float? = null,
        newScreenBrightness: Int? = null,
        newScreenState: String? = null,
        newMicrophoneMute: String? = null,
        newSecurityMode: String? = null,
        newAutoBrightnessState: String? = null,
        newProximityWake: String? = null,
        newProximityDetect: String? = null,
        newSwitches: List<*>? = null,
        userPropertyList: List<UserProperty> = listOf(
            UserProperty(
                "reqSequence",
                System.currentTimeMillis().toString()
            ),
            UserProperty("reqClientId", MQTTConstant.CLIENT_ID)
        )
    ) {

        // Each value below takes its argument when one is given, and otherwise reads the live
        // state. A collector can pass only what changed: newVolume = 7 sends 7 and fills every
        // other field from current readings.
        val deviceId = StaticDataManager.getDeviceID()
        val fmVersion = VersionUtils.getAppVersion(applicationContext)
        val model = StaticDataManager.getModel()
        // The manufacturer field is a fixed string, not read from the device.
        val manufacturer = "SONOFF"
        val volume = newVolume ?: SystemSettingManager.getLocalVolumeInfo().volume
        val illuminance = newIlluminance ?: illumination
        val screenBrightness =
            newScreenBrightness ?: SystemSettingManager.getLocalDisplayInfo().brightness
        val screenState = newScreenState
            ?: SystemSettingManager.isBrightScreen().value.toOnOff()
        val microphoneMute =
            newMicrophoneMute ?: SystemSettingManager.getMicrophoneMute().toOnOff()
        val securityMode = newSecurityMode
            ?: getSecurityModeByType(SecurityRepository.securityType)
        val autoBrightnessState = newAutoBrightnessState
            ?: SystemSettingManager.getLocalDisplayInfo().useAutomatic.toOnOff()
        val proximityWake = newProximityWake
            ?: SystemSettingManager.getLocalDisplayInfo().useProximityWake.toOnOff()
        val proximityDetect = newProximityDetect
            ?: ProximitySensorManager.proximityStatus.toProtocol()
        val switchesState = newSwitches
            ?: getCurrentSwitches()


        // 将 NSPanelProInformation 转换为 JSON 字符串
        val nspanelProInformation = NSPanelProInformation(
            deviceId,
            fmVersion,
            model,
            manufacturer,
            NSPanelProInformationExtraInfo(
                volume,
                illuminance,
                screenBrightness,
                screenState,
                microphoneMute,
                securityMode,
                autoBrightnessState,
                proximityWake,
                proximityDetect,
                switchesState
            )
        )

        // The whole snapshot is always sent, never a partial diff. The default userPropertyList is
        // built on each call, so reqSequence holds the current time in milliseconds at that call.
        val payload = Gson().toJson(nspanelProInformation)
        // The log line holds the full payload, including the device ID.
        Logger.i(TAG, "同步参数：$payload")


        // 发布 JSON 字符串
        MQTTConfigManager.mqttManager.publishWithoutResponse(
            "bridge/system/information",
            payload,
            userPropertyList,
            retain = true
        )
    }

    /**
     * 处理 HA 下发的中控屏参数
     */
    suspend fun handleUpdateNSPanelPro(data: NSPanelProUpdateParams): Boolean {
        return try {
            // Fields are applied in a fixed order, and only non-null ones are handled. A single
            // message can change several settings.
            Logger.i(TAG, "handleUpdateNSPanelPro: data=$data")


            if (data.volume != null) {
                handleVolume(data)
            }

            if (data.screen_brightness != null) {
                handleScreenBrightness(data)
            }

            if (data.screen_state != null) {
                handleScreenState(data)
            }

            // A reboot is triggered only when restart equals the exact string "restart". Any other
            // non-null value is ignored.
            if (data.restart == "restart") {
                handleReboot(data)
            }

            // A security_mode field ends processing here. permit_join, auto_brightness_state,
            // microphone_mute, proximity_wake and switches in the same message are never handled.
            // For example, with volume, security_mode and microphone_mute all set, volume is
            // applied, then the security result is returned, and mute is skipped.
            if (data.security_mode != null) {
                // When sync is off, the command is refused with false. Handlers that already ran
                // for this message, such as volume, have still taken effect.
                if (!SecuritySyncRepository.syncDefenseToHA) {
                     Logger.w(TAG, "HA 安防模式同步关闭，拒绝安防控制")
                     return false
                }
                // Only the security handler's result is returned to the caller. The other
                // handlers' results are ignored.
                return handleSecurityMode(applicationContext, data)
            }
            if (data.permit_join != null) {
                handlePermitJoin(data)
            }

            if (data.auto_brightness_state != null) {
                handleAutoBrightnessState(data)
            }

            if (data.microphone_mute != null) {
                handleMicrophoneMute(data)
            }

            if (data.proximity_wake != null) {
                handleProximityWake(data)
            }

            if (data.switches != null) {
                handleSwitches(applicationContext, data)
            }

            // True means every handler ran without throwing. It does not mean each change
            // succeeded.
            return true
        } catch (e: Exception) {
            // An exception from any handler returns false. Changes made by earlier handlers in
            // this message are not rolled back.
            Logger.e(TAG, "handleUpdateNSPanelPro Fail: $e")
            return false
        }
    }


    /**
     * 释放中控屏信息HA 同步管理资源
     */
    fun destroy() {
    }
}
