/*
 * Caches sensor capability states per device MAC and publishes them over MQTT to the targets of
 * binding relations. Updates enter through onDeviceUpdated. It matches the topic against
 * trackedCapabilities and stores the extracted state in stateCache. It then finds the
 * WindowDetection relations where the device is a source and sends to each relation's target.
 * sendLinkageForBinding skips the cache update and sends for one relation given as JSON. Sending
 * reads the cached states of every source and publishes asynchronously on Dispatchers.IO. Writes
 * to each MAC's list synchronize on that list.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.ZigbeeManager
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 远程能力联动消息管理器
 *
 * 负责缓存各类传感器设备状态，并在能力状态变化时，
 * 根据 BindingRelationManager 中的 n2o + WindowDetection 关系
 * 向 target 设备的 mqtt topic 发送 remote-capability-linkage 消息。
 *
 * 支持的传感器能力：
 * - contact（门磁）
 *
 * 使用方式：
 * - 在设备状态更新回调中调用 [onDeviceUpdated]
 * - 需要按绑定关系即时发送时调用 [sendLinkageForBinding]
 */
object RemoteCapabilityLinkageManager {

    private const val TAG = "RemoteCapabilityLinkageManager"
    /**
     * One Gson instance both parses relation JSON and serializes outgoing payloads.
     */
    private val gson = Gson()

    // ========== 新增 capability 时只需在此列表追加配置即可 ==========
    private val trackedCapabilities: List<TrackedCapability> = listOf(
        TrackedCapability(
            capability = "contact",
            topicContains = "contact",
            extractState = { m -> (m["contact"] as? Boolean)?.let { mapOf("contact" to it) } }
        )
    )
    // ===========================================================

    // mac -> 已缓存的 capability 状态列表
    private val stateCache = ConcurrentHashMap<String, MutableList<CachedCapabilityState>>()

    /**
     * 解析绑定关系 JSON，并立即向其 target 发送一次联动消息
     *
     * @param bindingRelationJson bindRelation JSON 字符串
     */
    fun sendLinkageForBinding(bindingRelationJson: String) {
        // Parse errors and exceptions thrown while building the message are logged together with
        // the raw JSON instead of being propagated to the caller.
        try {
            val bindingRelation = gson.fromJson(bindingRelationJson, BindingRelation::class.java)
            sendLinkageForTarget(bindingRelation)
        } catch (e: Exception) {
            Logger.e(TAG, "sendLinkageForBinding 解析失败: $e, json=$bindingRelationJson")
        }
    }

    /**
     * 处理设备状态更新
     *
     * 1. 如果是 [trackedCapabilities] 中支持的 capability，更新缓存
     * 2. 如果设备是某个 WindowDetection 关系的 source，则对每个 target 发送联动消息
     *
     * @param subDevice 更新的设备
     * @param topic 消息 topic
     * @param message 消息内容
     */
    fun onDeviceUpdated(subDevice: SubDevice, topic: String, message: Map<String, Any>) {
        // 尝试匹配 trackedCapabilities
        val tracked = trackedCapabilities.firstOrNull { topic.contains(it.topicContains) }
        // Only the first tracked entry whose topicContains is a substring of the topic is used. A
        // topic containing "contact" with a message holding "contact" = true caches {"contact":
        // true}. A non-Boolean or absent value makes extractState return null, and the update is
        // dropped without sending.
        if (tracked != null) {
            val state = tracked.extractState(message)
            if (state != null) {
                // The name is always null here, so each tracked capability occupies one cache slot
                // per MAC.
                updateCapabilityCache(subDevice.mac, tracked.capability, null, state)
            } else {
                return
            }
        } else {
            return
        }

        // 查找当前设备是否是任意 WindowDetection 关系的 source
        val relations = BindingRelationManager.getWindowDetectionRelationsBySource(
            subDevice.deviceid
        )
        // The cache has already been updated at this point, so a later binding can still send this
        // state.
        if (relations.isEmpty()) {
            Logger.d(TAG, "设备 ${subDevice.deviceid} 未参与任何开窗检测绑定，跳过发送")
            return
        }

        // 对每个相关 target 发送联动消息
        for (relation in relations) {
            // Each relation is sent separately, so there is one publish per relation returned.
            sendLinkageForTarget(relation)
        }
    }

    /**
     * 清除指定设备的 capability 缓存
     *
     * @param mac 设备 MAC 地址
     */
    fun clearCache(mac: String) {
        // A later update recreates an empty list for this MAC through getOrPut.
        stateCache.remove(mac)
        Logger.d(TAG, "清除缓存: mac=$mac")
    }

    /**
     * 更新指定设备的 capability 状态缓存
     *
     * @param mac 设备 MAC 地址
     * @param capability capability 名称
     * @param name 实例名称（可选）
     * @param state 最新状态字典
     */
    private fun updateCapabilityCache(
        mac: String,
        capability: String,
        name: String?,
        state: Map<String, Any>?
    ) {
        val cache = stateCache.getOrPut(mac) { mutableListOf() }
        synchronized(cache) {
            // Entries are keyed by capability plus name, so a repeated update replaces its slot in
            // place and never adds a duplicate.
            val index = cache.indexOfFirst { it.capability == capability && it.name == name }
            val entry = CachedCapabilityState(capability = capability, name = name, state = state)
            if (index >= 0) {
                cache[index] = entry
            } else {
                cache.add(entry)
            }
        }
        Logger.d(TAG, "更新 capability 缓存: mac=$mac, capability=$capability, name=$name, state=$state")
    }

    /**
     * 向指定 target 设备发送 remote-capability-linkage 消息
     *
     * @param bindingRelation 绑定关系（type 必须为 "n2o"）
     */
    private fun sendLinkageForTarget(bindingRelation: BindingRelation) {
        // 1. 解析 bindingRelation.target 的 SubDevice
        val targetDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(bindingRelation.target)
        // Without a resolved target there is no MAC to build the topic from.
        if (targetDevice == null) {
            Logger.e(TAG, "找不到 target 设备: ${bindingRelation.target}，跳过发送")
            return
        }
        val targetMac = targetDevice.mac

        // Relations of any type other than "n2o" are ignored without logging.
        if (bindingRelation.type == "n2o") {
            // A source contributes nothing if its deviceid cannot be resolved or it has no cache.
            // Otherwise each cached entry becomes one map. For example, with two sources, one
            // cached contact entry and one uncached device, the list has one element.
            val linkagesDeviceStates = bindingRelation.sourceList.orEmpty().mapNotNull { device ->

                val subDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(device) ?: return@mapNotNull null

                stateCache[subDevice.mac]?.map { cache ->
                    mapOf(
                        "serialNumber" to subDevice.rawMessage.serialNumber,
                        "capability" to cache.capability,
                        "name" to cache.name,
                        "state" to cache.state
                    )
                }
            }.flatten()

            // Nothing is published unless at least one source state is available.
            if (linkagesDeviceStates.isEmpty()) {
                // 至少有一个设备能找到最新状态
                Logger.d(TAG, "sourceList 设备均无缓存状态，跳过发送: target=${bindingRelation.target}")
                return
            }

            val topic = "zigbee/device/$targetMac/update/remote-capability-linkage"
            val payload = mapOf(
                "linkagesDeviceStates" to linkagesDeviceStates
            )

            // A new scope is started for each send, so the caller returns before publishing
            // finishes. Publish failures are only logged.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = ZigbeeManager.mqttManager.publish(
                        topic, gson.toJson(payload)
                    )
                    Logger.i(TAG, "发送 remote-capability-linkage: targetMac=${targetMac}, devices=${linkagesDeviceStates.size}, result=$result")
                } catch (e: Exception) {
                    Logger.e(TAG, "发送 remote-capability-linkage 失败: $e")
                }
            }
        }
    }
}
