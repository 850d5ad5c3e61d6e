/*
 * Turns a requested device status into a relay protocol map and a shell command, runs the command,
 * then starts two background coroutines: one records which relays changed, the other updates local
 * status and reports it to the server. requestDeviceStatusChange is the only entry point and
 * drives the private helpers in that order. The "switches" snapshot taken before the command runs
 * is compared with the new protocol map. relayLogRecorder is shared state, read under recordMutex,
 * and nothing is recorded while it is unset.
 */
package com.galrenex.common.manager.hardware

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.hardware.transform.websocket2command.transformSwitchesWebSocket2Command
import com.galrenex.common.model.ControlSource
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object HardwareOperatorManager {
    
    const val TAG = "HardwareOperatorManager"

    /**
     * 继电器用户动作日志记录入口，由外部注入。
     */
    var relayLogRecorder: ((RelayOperation) -> Unit)? = null

    /** 保证同一时刻只有一次 detectAndRecord 执行 */
    private val recordMutex = Mutex()

    /**
     * A request with both "switch" and "outlet" becomes a one-element list, so {switch:"on",
     * outlet:2} turns into [{switch:"on", outlet:2}] before the policy is applied. This pair is
     * checked first, so it wins over a "switches" entry in the same request, and any other map is
     * returned unchanged.
     */
    private fun transformWebsocket2Protocol(params: Map<String, Any>): Map<String, Any> {
        if (params.containsKey("switch") && params.containsKey("outlet")) {
            return RelayManager.controller.applyRelayControlPolicy(
                listOf(mapOf("switch" to params["switch"], "outlet" to params["outlet"]))
            )
        }
        if (params.containsKey("switches")) {
            return RelayManager.controller.applyRelayControlPolicy(params["switches"]!!)
        }
        return params
    }

    /**
     * Only "switches" yields commands, so a map without it gives an empty list and the caller
     * joins that into an empty command string.
     */
    private fun transformWebsocket2CommandList(params:Map<String, Any>): List<String> {
        val commonds: MutableList<String> = mutableListOf<String>()
        if (params.containsKey("switches")) {
            commonds += transformSwitchesWebSocket2Command(params["switches"])
        }
        return commonds
    }

    /**
     * 更新设备状态和上报数据到服务器
     */
    private suspend fun updateDeviceStatusAndReport(newStatus: Map<String, Any>, extra: Map<String, Any>? = null) {
        // The local status is always updated first, and the server report is skipped when the
        // service is missing or disconnected. Any exception is logged and swallowed, so the caller
        // never sees a failure here.
        try {
            var deviceId: String = StaticDataManager.getDeviceID()

            // 1. 更新本地设备状态
            DeviceStatusManager.updateDeviceStatus(deviceId, true, newStatus)

            var webSocketService = ServiceManager.webSocketService
            if (webSocketService == null || !webSocketService.isConnected()) {
                return
            }

            // 2. 更新服务器设备状态
            ServiceManager.webSocketService?.reportDeviceMessage(deviceId, IWebSocketService.ReportType.Update, newStatus, extra)
        }
        catch (e: Exception) {
            Logger.e(TAG, "updateDeviceStatusAndReport Fail: $e")
            return
        }

    }

    /**
     * Non-list input gives an empty map, and entries without a numeric outlet or a String switch
     * are dropped. Duplicate outlets keep the last entry through toMap.
     */
    private fun parseSwitches(raw: Any?): Map<Int, String> {
        val list = raw as? List<*> ?: return emptyMap()
        return list.mapNotNull { item ->
            val m = item as? Map<*, *> ?: return@mapNotNull null
            val outlet = (m["outlet"] as? Number)?.toInt() ?: return@mapNotNull null
            val switch = m["switch"] as? String ?: return@mapNotNull null
            outlet to switch
        }.toMap()
    }

    /**
     * 比对操作前/后继电器状态，自动识别操作类型并交给已注入的 recorder 记录。
     */
    private suspend fun detectAndRecord(beforeSwitchesRaw: Any?, protocol: Map<String, Any>) {
        // 加锁：比对与记录串行执行
        recordMutex.withLock {
            relayLogRecorder?.let { recorder ->
                val afterRaw = protocol["switches"]
                if (afterRaw != null) {
                    // case(b)：手动设置或全关/全开
                    val before = parseSwitches(beforeSwitchesRaw)
                    val after = parseSwitches(afterRaw)

                    // 找出 on/off 状态发生变化的路
                    val changed = after.filter { (relay, state) -> before[relay] != state }
                    if (changed.isNotEmpty()) {
                        // With 4 channels all going from "off" to "on", four changes share one
                        // value, so a single AllSwitchChange("on") is recorded. If only three
                        // change, three SwitchChange entries are recorded instead, and a
                        // one-channel device never produces AllSwitchChange.
                        if (changed.size > 1 && changed.size == RelayManager.getChannelCount() && changed.values.distinct().size == 1) {
                            recorder(RelayOperation.AllSwitchChange(changed.values.first()))
                        } else {
                            changed.forEach { (relay, state) ->
                                recorder(RelayOperation.SwitchChange(relay, state))
                            }
                        }
                    }
                } else {
                    // case(a)：物理 KEY 点击
                    (protocol["localKeyPass"] as? Map<*, *>)?.let { localKeyPass ->
                        val outlet = (localKeyPass["outlet"] as? Number)?.toInt() ?: return@let
                        val keyIndex = (localKeyPass["key"] as? Number)?.toInt() ?: return@let
                        recorder(RelayOperation.LocalKeyClick(outlet, keyIndex))
                    }
                }
            }
        }
    }

    suspend fun requestDeviceStatusChange(
        newStatus: Map<String, Any>,
        controlSource: ControlSource = ControlSource.UI,
        extra: Map<String, Any>? = null
    ): Int{
        try {
            Logger.i(TAG, "requestDeviceStatusChange status: $newStatus")
            val deviceStatus = transformWebsocket2Protocol(newStatus)

            val command = transformWebsocket2CommandList(deviceStatus).joinToString(";")
            Logger.i(TAG, "requestDeviceStatusChange command: $command")

            // 执行命令前先取出当前继电器状态，用于之后的比对
            val beforeSwitchesRaw = DeviceStatusManager.getDeviceStatus(StaticDataManager.getDeviceID())
                ?.status?.get("switches")

            // The snapshot above must be read before this runs and before the report coroutine
            // updates local status, or the comparison would see the new state.
            CommandUtils.execRootCommand(command)

            // 日志比对在后台执行
            CoroutineScope(Dispatchers.IO).launch {
                // The recording and reporting coroutines are unscoped and unordered relative to
                // each other; recording depends only on the snapshot and deviceStatus.
                detectAndRecord(beforeSwitchesRaw, deviceStatus)
            }

            // 上报独立启动
            CoroutineScope(Dispatchers.IO).launch {
                if (deviceStatus.isNullOrEmpty()) return@launch
                // A copy is changed so the deviceStatus map also read by detectAndRecord stays as
                // it was.
                val mutableStatus = deviceStatus.toMutableMap()
                // 本地场景触发时，在上报状态中注入 triggerType 整数触发码
                if (controlSource is ControlSource.LocalSceneTime) {
                    controlSource.triggerType?.let { mutableStatus["triggerType"] = it.code }
                }
                updateDeviceStatusAndReport(mutableStatus, extra)
            }


            // 0 means only that the command ran and the background jobs were launched; 400 comes
            // only from an exception in the synchronous part.
            return 0
        } catch (e: Exception) {
            Logger.e(TAG, "请求更新设备状态失败: $e")
            return 400
        }
    }
}
