/*
 * Builds the per-channel relay state and sends it over WebSocket as a RELAY_INFO_NOTIFY object of
 * the form {"relays": [...]}. The one-argument overload runs only when RelayManager reports relay
 * support. It reads the switch states, relay separations, local messages and channel names for the
 * current device, then hands them to the five-argument overload. That overload reports each
 * separated outlet with its latest key event, and each other outlet with its switch state. Both
 * overloads log and swallow exceptions, so a failure sends nothing and the caller never sees an
 * error.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.hardware.relay.RelaySeparation
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * @Description: 继电器分离信息变化通知。
 *
 * @params switchesState: 当前各路开关状态，即 DeviceStatusManager.getStatusProperty(deviceID, "switches") 的结果
 * @params relaySeparations: 继电器分离配置列表，即 RelayManager 配置中的 relaySeparations
 * @params localMessages: 本地消息列表，即 LocalFunction.getLocalMessage(deviceID)
 * @params channelNames: 通道名称映射（channel index -> name），可选
 * @params sessionId wsSessionId 用于单播通知
 */
suspend fun relayInfoNotify(
    switchesState: Any?,
    relaySeparations: List<RelaySeparation>?,
    localMessages: List<NotifyInfo>?,
    channelNames: Map<String, Any?>? = null,
    sessionId: String? = null
) {
    try {
        val channelCount = RelayManager.getChannelCount()

        // Only enabled separations count. A null list gives an empty set, so every channel is
        // reported as not separated.
        val separationOutlets = relaySeparations
            ?.filter { it.isEnabled }
            ?.map { it.outlet }
            ?.toSet() ?: emptySet()

        // 构建 outlet -> switchState 映射
        val switchesMap: Map<Int, String> = parseSwitchesMap(switchesState)

        // 构建 outlet -> keyEvent 映射
        val keyEventMap = buildKeyEventMap(localMessages, separationOutlets)

        // 逐通道构建响应
        val relays = buildJsonArray {
            // Output covers indices 0 until channelCount only. A separated outlet outside that
            // range still gets a key-event lookup but never appears in the array.
            for (i in 0 until channelCount) {
                // Names are keyed by the index as a string, such as "0". A missing or non-String
                // value leaves out the "name" field.
                val channelName = channelNames?.get(i.toString()) as? String
                // Separated entries carry "keyEvent" (left out when none is found) and never carry
                // "switch".
                if (i in separationOutlets) {
                    val keyEvent = keyEventMap[i]
                    add(buildJsonObject {
                        put("outlet", i)
                        put("separated", true)
                        if (channelName != null) put("name", channelName)
                        keyEvent?.let { put("keyEvent", it) }
                    })
                } else {
                    // A channel with no parsed state reports "off". For example, with channelCount
                    // 2, no separations and switches [{"outlet":1,"switch":"on"}], outlet 0
                    // reports "off" and outlet 1 reports "on".
                    val switchState = switchesMap[i] ?: "off"
                    add(buildJsonObject {
                        put("outlet", i)
                        put("separated", false)
                        if (channelName != null) put("name", channelName)
                        put("switch", switchState)
                    })
                }
            }
        }

        val result = buildJsonObject {
            put("relays", relays)
        }
        Logger.d("SysModule", "RelayInfoNotify: $result")
        WsSessionManager.notify(SysActions.RELAY_INFO_NOTIFY, result, needAuth = true, sessionId = sessionId)
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Logger.e(methodName, "$methodName Fail: $e")
    }
}

suspend fun relayInfoNotify(
    sessionId: String?
) {
    try {
        // When relays are not supported, the function returns without sending any notification.
        if(RelayManager.isSupportRelay()) {
            val deviceID = StaticDataManager.getDeviceID()
            //获取继保数据
            val protocol = UIID278Protocol()
            val switchesState = DeviceStatusManager.getStatusProperty(deviceID, "switches")
            val relaySeparations = RelayManager.configFlow.value.relaySeparations
            val messages= protocol.getLocalMessage(deviceID)
            //获取通道名称
            val repository = ChannelNameRepository.getInstance(LocalWebModule.requireContext())
            // One entry is written per channel index. A null name from the repository is stored as
            // null, and the builder then leaves out "name" for that channel.
            val channelName = mutableMapOf<String, String?>()
            for (i in 0 until RelayManager.getChannelCount()) {
                channelName[i.toString()] = repository.getChannelName(deviceID, i)
            }
            Log.d("SysModule", "relayInfoNotify > names=$channelName")
            relayInfoNotify(switchesState, relaySeparations, messages, channelName, sessionId)
        }
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Logger.e(methodName, "$methodName Fail: $e")
    }
}

/**
 * 从 switchesState 中提取 outlet -> switch 的映射
 */
private fun parseSwitchesMap(raw: Any?): Map<Int, String> {
    // Input that is not a List yields an empty map, so every non-separated channel falls back to
    // "off".
    val list = raw as? List<*> ?: return emptyMap()
    // Items without a numeric "outlet" or a String "switch" are dropped. If an outlet appears
    // twice, toMap keeps the last entry.
    return list.mapNotNull { item ->
        val map = item as? Map<*, *>
        val outlet = (map?.get("outlet") as? Number)?.toInt()
        val switchState = map?.get("switch") as? String
        if (outlet != null && switchState != null) outlet to switchState
        else null
    }.toMap()
}

/**
 * 构建 outlet -> keyEvent 的映射
 */
private fun buildKeyEventMap(
    messages: List<NotifyInfo>?,
    separationOutlets: Set<Int>
): Map<Int, JsonObject> {
    // The device ID is read once and reused by the fallback status lookup for every outlet.
    val deviceID = StaticDataManager.getDeviceID()
    // Only separated outlets get an entry. Each one tries local messages first, then the device
    // status property, and otherwise gets null.
    return separationOutlets.associateWith { outlet ->
        // 1. 从本地消息中取该 outlet 最新的 key 事件
        val latestFromMessage: NotifyInfo? = messages?.filter { msg ->
            val payload = msg.payload
            // Only messages whose payload has a localKeyPass with a matching numeric outlet
            // qualify. Among these, the one with the largest trigTime is chosen, a null trigTime
            // counts as 0, and on a tie the first message wins.
            val localKeyPass = payload?.get("localKeyPass") as? Map<*, *>
            val msgOutlet = (localKeyPass?.get("outlet") as? Number)?.toInt()
            msgOutlet == outlet
        }?.maxByOrNull { it.trigTime ?: 0L }

        if (latestFromMessage != null) {
            val localKeyPass = latestFromMessage.payload?.get("localKeyPass") as? Map<*, *>
            // A missing or non-numeric key becomes 0, and a null trigTime becomes 0.
            val key = (localKeyPass?.get("key") as? Number)?.toInt() ?: 0
            val trigTime = latestFromMessage.trigTime ?: 0L
            buildJsonObject {
                put("key", key)
                put("trigTime", trigTime)
            }
        } else {
            // 2. 降级：从 statusPro 的 localKeyPass 取（仅当 outlet 匹配时）
            val localKeyPass = DeviceStatusManager.getStatusProperty(deviceID, "localKeyPass") as? Map<*, *>
            val propOutlet = (localKeyPass?.get("outlet") as? Number)?.toInt()
            // The status-property fallback is used only when its outlet equals this outlet.
            // Otherwise the value is null, and the null is filtered out below, so the outlet ends
            // up with no keyEvent.
            if (propOutlet == outlet) {
                val key = (localKeyPass?.get("key") as? Number)?.toInt() ?: 0
                val trigTime = (localKeyPass?.get("trigTime") as? Number)?.toLong() ?: 0L
                buildJsonObject {
                    put("key", key)
                    put("trigTime", trigTime)
                }
            } else {
                // 3. 无数据：null
                null
            }
        }
    }.filterValues { it != null } // 仅保留有值的
        .mapValues { it.value!! }
}
