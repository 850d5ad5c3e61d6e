/*
 * Starts an IO coroutine that watches the time zone, device name, several device settings, the APK
 * download version and the Zigbee network role, and calls infoNotify whenever any of them changes
 * after startup. All the flows are merged with combine, whose transform returns Unit, so only the
 * fact of a change matters, not the values. The returned Job lets the caller stop the watching.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.PackageType
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.modules.sys.notifier.infoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * 系统信息收集器
 * 集中管理系统信息相关的数据流监听
 */

/**
 * 启动系统信息收集
 * 监听各种系统状态变化并推送更新
 */
fun CoroutineScope.startSysInfoCollection(): Job = launch(Dispatchers.IO) {
    try {
        // 监听设备参数的变化作为触发器
        val triggerFlows = listOf<Flow<Any?>>(
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "guestMode", Boolean::class.javaObjectType, false
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "panelUnit", Int::class.javaObjectType, 0
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "humitureSourceDeviceid", String::class.java, ""
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "securityCode", String::class.java, ""
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "disarmedSecurityCode", String::class.java, "disabled"
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "resetSecurityCode", String::class.java, "disabled"
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "rooted", Boolean::class.javaObjectType, false
            ),
            DeviceInfoRepository.getDeviceInfoParamFlow(
                "websites", emptyList<Any>().javaClass, emptyList<Any>()
            )
        )
        // combine emits first only once every flow here has emitted, so each slot needs an initial
        // value; the order of entries does not matter because the values are discarded.
        val flows = buildList {
            add(CommonDataRepository.getLocalTimeZoneInfoFlow()) // 时区
            add(DeviceInfoRepository.getNsPanelProNameFlow()) // 设备名称
            addAll(triggerFlows)

            // With no otaService, flowOf(null) emits one null so combine is not held waiting on
            // this slot.
            add(
                ServiceManager.otaService?.downloadTaskFlow()?.map { items ->
                    items.find { it.type == PackageType.APK }?.packageInfo?.externalVersion
                } ?: flowOf(null)
            )
            add(
                SecureConfigManager.getStringFlow("CURRENT_ZIGBEE_NETWORK_ROLE")
            )
        }
        // With these 12 flows, the first combined emission is only the initial values, which
        // drop(1) skips; each later change from any flow reaches infoNotify.
        combine(flows = flows.toTypedArray()) {
        }.drop(1).onEach { Log.d("SysModule", "startSysInfoCollection 监听触发了") }
            .catch { e ->
                Log.e("SysModule", "SysInfo collection error", e)
            }.collectLatest {
                // collectLatest cancels a still-suspended infoNotify when a newer change arrives
                // and runs it again.
                infoNotify()
            }


    } catch (e: Exception) {
        // Exceptions from building the flows or from infoNotify land here; errors inside the
        // combined flow are logged by catch, which then ends the flow.
        Logger.e("SysModule", "监听系统信息失败: $e")
    }
}
