/*
 * Returns the thermostat system service, suspending until it is bound if it is not yet available.
 * The service held by ServiceManager is used at once when present; otherwise a one-shot bind
 * listener is registered and the coroutine waits for its onBound call, up to the timeout. A
 * timeout or a service that is still null after binding ends in an IllegalStateException.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

suspend fun requireThermostatSystemService(timeout: Long = 50000): IThermostatSystemService {
    val target = ServiceType.ThermostatSystemService
    check(IThermostatSystemService::class.java != Unit::class.java) { "传递的泛型找不到对应的服务类型" }
    // 如果 Service 已经可用：
    val cacheService =
        when (target) {
            ServiceType.WebSocketService -> ServiceManager.webSocketService as? IThermostatSystemService
            ServiceType.EWeLinkLanService -> ServiceManager.eWeLinkLanService as? IThermostatSystemService
            ServiceType.MatterHubService -> ServiceManager.matterHubService as? IThermostatSystemService
            ServiceType.ZigbeeService -> ServiceManager.zigbeeService as? IThermostatSystemService
            ServiceType.LocalSceneService -> ServiceManager.localSceneService as? IThermostatSystemService
            ServiceType.OtaService -> ServiceManager.otaService as? IThermostatSystemService
            ServiceType.HueService -> ServiceManager.hueService as? IThermostatSystemService
            ServiceType.GroupService -> ServiceManager.groupService as? IThermostatSystemService
            ServiceType.SyncDevicesToHAService -> ServiceManager.syncToHAService as? IThermostatSystemService
            ServiceType.SyncHAToMatterService -> ServiceManager.syncHAToMatterService as? IThermostatSystemService
            ServiceType.OpenServerService -> ServiceManager.openServerService as? IThermostatSystemService
            ServiceType.ThermostatSystemService -> ServiceManager.thermostatSystemService
            ServiceType.BTHomeService -> ServiceManager.btHomeService as? IThermostatSystemService
        }
    Logger.i("ServiceManager", "获取的 Service 类型 ${IThermostatSystemService::class.java}")
    val service = if (cacheService != null) {
        Logger.i("ServiceManager", "直接执行")
        // The property is read again here rather than returning cacheService, so the value
        // returned is whatever ServiceManager holds at this moment.
        ServiceManager.thermostatSystemService
    } else {
        // The timeout is in milliseconds (50000 by default); on expiry withTimeoutOrNull cancels
        // the wait and yields null, which the throw at the end turns into an exception.
        withTimeoutOrNull(timeout) {
            suspendCancellableCoroutine<Unit> { cont ->
                val listener = object : ServiceBindStateListener {
                    override fun onBound() {
                        // 解绑自己，避免内存泄漏
                        ServiceManager.unregisterServiceBindStateListener(target, this)
                        cont.resume(Unit, null)
                    }
                }
                ServiceManager.registerServiceBindStateListener(target, listener)
                // 协程取消时也清理
                cont.invokeOnCancellation {
                    Logger.i("ServiceManager", "超时")
                    ServiceManager.unregisterServiceBindStateListener(target, listener)
                }
            }
            Logger.i("ServiceManager", "绑定成功后执行")
            ServiceManager.thermostatSystemService
        }
    }
    // Null here means either the wait timed out or the service was still unset after onBound.
    return service ?: throw IllegalStateException("Thermostat service not ready")

}
