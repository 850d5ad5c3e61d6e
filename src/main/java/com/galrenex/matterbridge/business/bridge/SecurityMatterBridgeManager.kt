/*
 * Publishes the hub's three security modes as virtual on/off switch devices on the local MQTT
 * bridge and keeps them in step with the real security mode. handleSecurityMatterSync turns sync
 * on or off under syncMutex: it publishes device information for every mode, then availability and
 * power states, and registers a security-type listener that republishes the states whenever the
 * mode changes. Power commands arriving from the bridge go through handleSecurityStatusUpdate,
 * which maps them to a security type change and replies with an update-result. A fabric observer
 * turns sync off when the last showable fabric disappears. The two subscribe callbacks are shared
 * state: start methods do nothing while a callback exists, and stop methods clear it.
 */
package com.galrenex.matterbridge.business.bridge

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.common.model.ISecurityTypeChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.repository.security.SecuritySyncRepository
import com.galrenex.common.service_manager.Permission
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.ProfileCapability
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.model.UpdateResult
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.eclipse.paho.mqttv5.common.packet.UserProperty

object SecurityMatterBridgeManager {
    private const val TAG = "SecurityMatterBridgeManager"

    /**
     * Each mode pairs a topic suffix with a SecurityRepository security type value and fallback
     * names, which are used when no custom mode name is set.
     */
    enum class SecurityMode(
        val suffix: String,
        val securityType: Int,
        val defaultNameEn: String,
        val defaultNameZh: String,
    ) {
        Home("home", SecurityRepository.SecurityType.AtHome.value, "home mode", "在家模式"),
        Away("away", SecurityRepository.SecurityType.LeaveHome.value, "away mode", "离家模式"),
        Sleep("sleep", SecurityRepository.SecurityType.Sleep.value, "sleep mode", "睡眠模式");

        /**
         * For Away this yields "security-<deviceId>-away", so the id is unique per hub and per
         * mode.
         */
        fun virtualDeviceId(): String {
            return "security-${StaticDataManager.getDeviceID()}-$suffix"
        }

        companion object {
            /**
             * Rebuilds each of the three ids and compares them, returning null for any other id,
             * for example a real bridged device.
             */
            fun fromVirtualDeviceId(deviceId: String): SecurityMode? {
                return values().firstOrNull { it.virtualDeviceId() == deviceId }
            }
        }
    }

    private val gson = Gson()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Serializes enabling, disabling and incoming control. The Mutex is not reentrant, so code
     * that already holds it must not call handleSecurityMatterSync or handleSecurityStatusUpdate.
     */
    private val syncMutex = Mutex()
    /**
     * Null means not registered; the start methods check this to avoid registering twice.
     */
    private var securityTypeSubscribeCallback: ISubscribeCallback? = null
    private var fabricSubscribeCallback: ISubscribeCallback? = null

    fun isSecurityVirtualDevice(deviceId: String): Boolean {
        return SecurityMode.fromVirtualDeviceId(deviceId) != null
    }

    /**
     * The fabric observer starts whether or not sync is enabled. With the persisted flag off, the
     * listener is only stopped; otherwise the enable path reruns and republishes everything.
     */
    fun startSecurityStatusCollection() {
        scope.launch {
            startFabricObserver()
            if (!SecuritySyncRepository.syncDefenseToMatter) {
                stopSecurityTypeListener()
                return@launch
            }
            handleSecurityMatterSync(true)
        }
    }

    /**
     * Only unsubscribes; the persisted flag and the retained MQTT messages are left as they are.
     */
    fun stopSecurityStatusCollection() {
        stopSecurityTypeListener()
        stopFabricObserver()
    }

    /**
     * The flag is saved and reported before fabrics are checked, so on refusal it has to be reset
     * and reported a second time. The return value is true only when every information publish got
     * error 0.
     */
    suspend fun handleSecurityMatterSync(isSyncMatter: Boolean): Boolean {
        syncMutex.withLock {
            SecuritySyncRepository.syncDefenseToMatter = isSyncMatter
            MatterBridgeManager.reportSyncDefenseToMatter()
            if (isSyncMatter) {
                startFabricObserver()
                // With no showable fabric, enabling is refused: the modes are republished with
                // isSyncMatter false and false is returned whatever those publishes return.
                if (!hasShowableFabric()) {
                    Logger.w(TAG, "没有可见 Fabric，不能同步安防模式到 Matter")
                    SecuritySyncRepository.syncDefenseToMatter = false
                    MatterBridgeManager.reportSyncDefenseToMatter()
                    stopSecurityTypeListener()
                    sendAllSecurityInformation(false)
                    return false
                }
                // Only the information result decides the return value; the availability and
                // status publishes get no response check.
                val result = sendAllSecurityInformation(true)
                sendAllSecurityAvailability(true)
                sendAllSecurityStatus()
                startSecurityTypeListener()
                return result
            }
            // Disabling keeps the fabric observer and does not mark the devices offline; it only
            // stops the type listener and republishes information with isSyncMatter false.
            stopSecurityTypeListener()
            return sendAllSecurityInformation(false)
        }
    }

    /**
     * Every failure inside the lock becomes UpdateResult(false, message), so a reply is always
     * sent, and it is sent after the lock is released.
     */
    suspend fun handleSecurityStatusUpdate(updateProperty: UpdateProperty, config: MqttMessageConfig) {
        val result = syncMutex.withLock {
            try {
                val mode = SecurityMode.fromVirtualDeviceId(updateProperty.deviceId)
                    ?: throw IllegalStateException("未知安防虚拟设备 ${updateProperty.deviceId}")
                val mqttStatus = updateProperty.mqttStatus
                if (mqttStatus.capability != CapabilityMap.power.name) {
                    throw IllegalStateException("不支持的 capability ${mqttStatus.capability}")
                }
                val powerState = mqttStatus.state["powerState"] as? String
                    ?: throw IllegalStateException("powerState 为空")
                val securityManager = MatterBridgeService.getSecurityManager()
                val currentType = securityManager.getSecurityType()
                // Example: "on" for Away targets the LeaveHome value. "off" for Away while Away is
                // current targets NoDefense, but while Home is current the target stays Home, so
                // nothing changes.
                val targetType = when (powerState) {
                    "on" -> mode.securityType
                    "off" -> if (currentType == mode.securityType) {
                        SecurityRepository.SecurityType.NoDefense.value
                    } else {
                        currentType
                    }
                    else -> throw IllegalStateException("未知 powerState=$powerState")
                }
                // changeSecurityType is called only when the type differs, so "on" for the mode
                // that is already active succeeds without a call.
                if (targetType != currentType && !securityManager.changeSecurityType(targetType)) {
                    throw IllegalStateException("切换安防模式失败")
                }
                UpdateResult(true)
            } catch (e: Exception) {
                Logger.e(TAG, "处理 Matter 安防控制失败：$e")
                UpdateResult(false, "Control failed: ${e.message}")
            }
        }
        sendSecurityUpdateResult(updateProperty.deviceId, result, config)
    }

    private suspend fun startSecurityTypeListener() {
        // Registering only once keeps a repeated enable from adding duplicate listeners.
        if (securityTypeSubscribeCallback != null) return
        val listener = object : ISecurityTypeChangedListener.Stub() {
            // Hands off to scope because the publish is suspending. It passes the new type so no
            // fetch is needed, and it does not take syncMutex.
            override fun onChanged(securityType: Int) {
                scope.launch {
                    sendAllSecurityStatus(securityType)
                }
            }
        }
        securityTypeSubscribeCallback = MatterBridgeService.getSecurityManager()
            .registerSecurityTypeChangedListener(listener)
    }

    /**
     * A failed destroy is only logged; the field is still cleared, so the next start registers
     * again.
     */
    private fun stopSecurityTypeListener() {
        try {
            securityTypeSubscribeCallback?.destroy()
        } catch (e: Exception) {
            Logger.e(TAG, "停止安防模式监听失败：$e")
        }
        securityTypeSubscribeCallback = null
    }

    private suspend fun startFabricObserver() {
        if (fabricSubscribeCallback != null) return
        val listener = object : IFabricsChangedListener.Stub() {
            // Only the change from a non-empty to an empty list disables sync; adding a fabric
            // later does not turn it back on.
            override fun onChanged(oldList: MutableList<FabricEntity>, newList: MutableList<FabricEntity>) {
                scope.launch {
                    if (oldList.isNotEmpty() && newList.isEmpty()) {
                        Logger.i(TAG, "最后一个可见 Fabric 已删除，取消同步安防模式到 Matter")
                        handleSecurityMatterSync(false)
                    }
                }
            }
        }
        fabricSubscribeCallback = FabricManager.getInstance(MatterBridgeService.applicationContext)
            .registerShowableFabricsChanged(listener)
    }

    private fun stopFabricObserver() {
        try {
            fabricSubscribeCallback?.destroy()
        } catch (e: Exception) {
            Logger.e(TAG, "停止 Fabric 监听失败：$e")
        }
        fabricSubscribeCallback = null
    }

    private suspend fun hasShowableFabric(): Boolean {
        return FabricManager.getInstance(MatterBridgeService.applicationContext).getShowableFabrics().isNotEmpty()
    }

    private suspend fun sendAllSecurityInformation(isSyncMatter: Boolean): Boolean {
        // map runs all three publishes before all is checked, so one failure does not skip the
        // rest; the result is true only if all three succeed.
        return SecurityMode.values().map { sendSecurityInformation(it, isSyncMatter) }.all { it }
    }

    private suspend fun sendSecurityInformation(mode: SecurityMode, isSyncMatter: Boolean): Boolean {
        val deviceId = mode.virtualDeviceId()
        val information = buildSecurityInformation(mode, isSyncMatter)
        val result = MatterBridgeManager.mqttManager
            .publish("$BRIDGE_TOPIC/$deviceId/information", gson.toJson(information), 10000)
        Logger.i(TAG, "上报安防虚拟设备 information deviceId=$deviceId result=$result")
        // A null result counts as failure, as does any non-zero error.
        return result?.error == 0
    }

    private suspend fun buildSecurityInformation(mode: SecurityMode, isSyncMatter: Boolean): BridgeDeviceInformation {
        val securityManager = MatterBridgeService.getSecurityManager()
        // A blank custom name becomes null, so both fields fall back: the English default fills
        // the name fields and the Chinese default the display name.
        val customName = securityManager.getSecurityModeName(mode.securityType).ifBlank { null }
        val modeName = customName ?: mode.defaultNameEn
        val displayName = customName ?: mode.defaultNameZh
        return BridgeDeviceInformation(
            displayName,
            modeName,
            modeName,
            BRIDGE_PROTOCOL,
            mode.virtualDeviceId(),
            VersionUtils.getAppVersion(MatterBridgeService.applicationContext),
            "switch",
            BRAND_NAME,
            StaticDataManager.getModel(),
            isRemote = 1,
            capabilities = listOf(
                ProfileCapability(
                    capability = CapabilityMap.power.name,
                    permission = Permission.UpdateUpdated.value,
                )
            ),
            isSyncMatter = isSyncMatter,
        )
    }

    /**
     * Retained messages let a client that subscribes later still receive the last availability.
     */
    private suspend fun sendAllSecurityAvailability(online: Boolean) {
        SecurityMode.values().forEach { mode ->
            MatterBridgeManager.mqttManager
                .publishWithoutResponse(
                    "$BRIDGE_PROTOCOL/device/${mode.virtualDeviceId()}/availability",
                    gson.toJson(mapOf("online" to online)),
                    retain = true,
                )
        }
    }

    /**
     * Passing the type avoids a fetch; when null, it is read from the security manager.
     */
    private suspend fun sendAllSecurityStatus(securityTypeParam: Int? = null) {
        val securityType = securityTypeParam ?: MatterBridgeService.getSecurityManager().getSecurityType()
        // Inactive modes are published first, the active mode last
        SecurityMode.values().sortedWith(
            compareBy<SecurityMode> { if (it.securityType == securityType) 1 else 0 }
        ).forEach { mode ->
            val status = MqttStatus(
                capability = CapabilityMap.power.name,
                state = mapOf("powerState" to if (mode.securityType == securityType) "on" else "off")
            )
            // Example: with Home active the order is Away off, Sleep off, Home on. With a type
            // that matches no mode, such as NoDefense, all three go out off in enum order, because
            // the sort is stable.
            sendSecurityStatusUpdated(mode.virtualDeviceId(), status)
        }
    }

    private suspend fun sendSecurityStatusUpdated(deviceId: String, mqttStatus: MqttStatus) {
        MatterBridgeManager.mqttManager
            .publishWithoutResponse(
                "$BRIDGE_PROTOCOL/device/$deviceId/updated/${mqttStatus.capability}",
                gson.toJson(mqttStatus.state),
                retain = true,
            )
    }

    private suspend fun sendSecurityUpdateResult(
        deviceId: String,
        updateResult: UpdateResult,
        config: MqttMessageConfig,
    ) {
        // reqSequence and reqClientId echo the incoming request's config, tying this result to
        // that request.
        MatterBridgeManager.mqttManager
            .publishWithoutResponse(
                "$BRIDGE_PROTOCOL/device/$deviceId/update-result",
                gson.toJson(updateResult),
                userPropertyList = listOf(
                    UserProperty("reqSequence", config.sequence),
                    UserProperty("reqClientId", config.clientId),
                )
            )
    }

    /**
     * Only unsubscribes; scope is not cancelled, so coroutines already launched keep running.
     */
    fun destroy() {
        stopSecurityStatusCollection()
    }

    private const val BRIDGE_PROTOCOL = "ewelink-lan"
    private const val BRAND_NAME = "ACME"
    private const val BRIDGE_TOPIC = "bridge/device"
}
