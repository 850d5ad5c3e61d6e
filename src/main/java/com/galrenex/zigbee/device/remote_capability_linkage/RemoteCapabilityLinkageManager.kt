/*
 * Caches the latest state for each device capability, taken from sensor update messages, and
 * forwards it to devices bound to that sensor through remote-capability-linkage relations.
 * onDeviceUpdated matches the topic to a tracked capability, pulls the value out and caches it. It
 * then builds state entries for each relation where the device is a source. Bind states are stored
 * at two levels, keyed by use and target and then by source: a source-level entry wins over the
 * relation-level one, which wins over Bound. Entries are queued per receiving device and published
 * one batch at a time by a coroutine for each queue.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.sourceSlots
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 管理需要遥控联动发送的设备状态缓存，并在绑定关系存在时同步给遥控设备。
 */
object RemoteCapabilityLinkageManager {

    private const val TAG = "RemoteCapabilityLinkageManager"

    private val gson = Gson()

    /**
     * onDeviceUpdated picks the first entry whose topicContains is a substring of the topic, so
     * order matters. The bare "contact" check matches any topic containing that word. Incremental
     * capabilities send only the changed entry; non-incremental ones resend the whole snapshot.
     * extractState returns null to drop a message. Temperature and humidity accept a number or a
     * numeric string ("21.5" becomes 21.5f); barometric pressure accepts only a Number and keeps
     * its type.
     */
    private val trackedCapabilities = listOf(
        TrackedCapability(
            capability = "temperature",
            topicContains = "/updated/temperature",
            incremental = true,
            sourceSlotStateKey = "sensorId",
            sourceSlotUses = setOf(BindingRelationUse.ThermostatRemoteSource.value),
            requiresBindState = true,
            extractState = { message ->
                (message["temperature"] as? Number)?.toFloat()?.let { mapOf("temperature" to it) }
                    ?: (message["temperature"] as? String)?.toFloatOrNull()?.let { mapOf("temperature" to it) }
            },
        ),
        TrackedCapability(
            capability = "humidity",
            topicContains = "/updated/humidity",
            incremental = true,
            sourceSlotStateKey = "sensorId",
            sourceSlotUses = setOf(BindingRelationUse.ThermostatRemoteSource.value),
            requiresBindState = true,
            extractState = { message ->
                (message["humidity"] as? Number)?.toFloat()?.let { mapOf("humidity" to it) }
                    ?: (message["humidity"] as? String)?.toFloatOrNull()?.let { mapOf("humidity" to it) }
            },
        ),
        TrackedCapability(
            capability = "contact",
            topicContains = "contact",
            incremental = false,
            sourceSlotStateKey = "sensorId",
            sourceSlotUses = setOf(BindingRelationUse.WindowDetection.value),
            requiresBindState = false,
            extractState = { message ->
                ((message["contact"] as? Boolean)?.let { mapOf("contact" to it) })
            },
        ),
        TrackedCapability(
            capability = "barometric-pressure",
            topicContains = "/updated/barometric-pressure",
            incremental = true,
            sourceSlotStateKey = "sensorId",
            sourceSlotUses = setOf(BindingRelationUse.ThermostatRemoteSource.value),
            requiresBindState = true,
            extractState = { message ->
                Log.d(TAG, "extractState: $message")
                (message["barometricPressure"] as? Number)?.let { mapOf("barometricPressure" to it) }
            }
        )

    )

    /**
     * 设备状态缓存
     */
    private val stateCache = ConcurrentHashMap<String, MutableList<CachedCapabilityState>>()

    /**
     * 按绑定关系记录的绑定状态
     */
    private val bindingStates = ConcurrentHashMap<String, Int>()

    /**
     * 按绑定关系及 source 设备记录的绑定状态
     */
    private val sourceBindingStates = ConcurrentHashMap<String, Int>()

    /**
     * 协程作用域
     */
    private val publishScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * remote-capability-linkage 发送队列，每个接收设备一队列
     */
    private val publishQueues = ConcurrentHashMap<String, Channel<List<RemoteCapabilityLinkageDeviceState>>>()

    /**
     * 发送遥控联动绑定状态
     * @param sourceId 非空时仅向该 source 单独发送，bindState 为空时按 Bound 处理
     */
    fun sendLinkageForBinding(
        bindingRelationJson: String?,
        bindState: Int? = null,
        sourceId: String? = null
    ) {


        // With sourceId, only that slot is recorded and sent. Without it, an optional bindState is
        // stored for the relation and all its slots, then every slot's cached states go to the
        // target.
        try {
            // Malformed JSON makes Gson throw, and a null string gives a null relation that fails
            // on first use. Both cases end in the catch below, so nothing is stored or sent.
            val relation = gson.fromJson(bindingRelationJson, BindingRelation::class.java)

            if (sourceId != null) {
                // 发送单个slot状态
                val state = bindState ?: BindStatus.Bound.value
                sendSourceLinkageToTarget(
                    relation = relation,
                    sourceId = sourceId,
                    bindState = state
                )
            } else {
                // A relation-wide bindState overwrites every slot's entry, including any earlier
                // per-source value such as Reconnect.
                if (bindState != null) {
                    bindingStates[relationKey(relation)] = bindState
                    relation.sourceSlots().forEach { source ->
                        sourceBindingStates[sourceStateKey(relation, source)] = bindState
                    }
                }

                relation.sourceSlots().forEach { source ->
                    BindingRelationManager.getRelationSourceSlotId(relation, source)
                }
                // 统一发送所有slot状态给Target
                sendLinkageForTarget(relation = relation)
            }
        } catch (e: Exception) {
            // Every failure is only logged; callers get no error back.
            Logger.e(TAG, "sendLinkageForBinding 解析失败: $e, json=$bindingRelationJson")

        }
    }

    /**
     * 设备状态变化时，转发给所有绑定到该设备的 target
     * @param subDevice 上报设备信息
     * @param message 设备上报报文
     */
    fun onDeviceUpdated(subDevice: SubDevice, topic: String, message: Map<String, Any?>) {


        // Topics that match no tracked capability return before the cache is touched.
        val capabilityConfig = trackedCapabilities
            .firstOrNull { topic.contains(it.topicContains) }
            ?: return
        // An unparseable value returns early, so the cache keeps the last good value for that
        // capability.
        val state = capabilityConfig.extractState(message) ?: return

        // 更新缓存
        updateCapabilityCache(subDevice.mac, capabilityConfig.capability, null, state)


        // 查该设备是否有remote-capability-linkage 绑定关系 是否在绑定的关系中是 source
        val sourceDeviceId = subDevice.deviceid
        // Only relations in which this device is a source for this capability are returned; an
        // untracked device is cached but not forwarded.
        val relations = BindingRelationManager.getRemoteCapabilityRelationsBySource(
            sourceId = sourceDeviceId,
            capabilityName = capabilityConfig.capability
        )

        if (relations.isEmpty()) {
            Logger.d(TAG, "设备 $sourceDeviceId 未参与 remote-capability-linkage 绑定，跳过发送")
            return
        }

        // Incremental capabilities send one entry for this source; others resend all slots' cached
        // states to the target.
        relations.forEach { relation ->
            if (capabilityConfig.incremental) {
                sendIncrementalSourceLinkageToTarget(
                    relation = relation,
                    capabilityConfig = capabilityConfig,
                    subDevice = subDevice
                )
            } else {
                sendLinkageForTarget(relation = relation)
            }
        }
    }

    /**
     * 清除 bindState 状态
     */
    fun clearBindingState(use: Int, target: String?) {
        // The prefix ends with "_" so that clearing use 3 for target "t1" ("3_t1_") leaves keys of
        // target "t10" ("3_t10_...") alone. The send queue is keyed by target only, so it is
        // closed whatever the use. The next enqueue for that target creates a fresh channel and
        // consumer.
        bindingStates.remove(relationKey(use, target))
        val sourceStatePrefix = "${relationKey(use, target)}_"
        sourceBindingStates.keys.removeIf { it.startsWith(sourceStatePrefix) }

        // 关闭对应接收设备的发送队列
        publishQueues.remove(target)?.close()


        Logger.d(TAG, "清除 bindState: use=$use, target=$target")
    }

    /**
     * 向 target 发送单个 sourceSlot 的上报
     */
    private fun sendSourceLinkageToTarget(relation: BindingRelation, sourceId: String, bindState: Int) {
        // 记录对应sourceID的绑定状态
        sourceBindingStates[sourceStateKey(relation, sourceId)] = bindState

        // The slot's bind state is recorded before these early returns, so it still applies to
        // later sends even when nothing can be sent now.
        val sourceSubDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(sourceId) ?: return
        val cachedList = stateCache[sourceSubDevice.mac] ?: return

        val deviceStates =
            synchronized(cachedList) {
                cachedList.mapNotNull { cached ->
                    val config = trackedCapabilities.firstOrNull { it.capability == cached.capability }
                    // Capabilities that carry no bindState, such as contact, are left out of a
                    // single-slot bind update.
                    if (config == null || !config.requiresBindState) return@mapNotNull null

                    buildDeviceState(
                        relation = relation,
                        sourceId = sourceId,
                        sourceSubDevice = sourceSubDevice,
                        cached = cached,
                        bindState = bindState
                    )
                }
            }

        // 向接收设备发送上报
        enqueuePublish(relation.target, deviceStates)

        // Reconnect is sent once, after the entries were built with it, and is then stored as
        // Bound for later sends. Doing this before building would send Bound instead.
        if (bindState == BindStatus.Reconnect.value) {
            sourceBindingStates[sourceStateKey(relation, sourceId)] = BindStatus.Bound.value
        }
    }

    /**
     * 清除指定设备缓存
     */
    fun clearCache(mac: String?) {
        stateCache.remove(mac)
        Logger.d(TAG, "清除缓存: mac=$mac")
    }

    /**
     * Keeps at most one entry per capability and name pair for each MAC, replacing the older
     * value. The list is locked because readers copy it from other threads under the same lock.
     */
    private fun updateCapabilityCache(
        mac: String,
        capability: String,
        name: String?,
        state: Map<String, Any>
    ) {
        val cachedList = stateCache.getOrPut(mac) { mutableListOf() }
        synchronized(cachedList) {
            val index = cachedList.indexOfFirst { it.capability == capability && it.name == name }
            val cached = CachedCapabilityState(
                capability = capability,
                name = name,
                state = state
            )
            if (index >= 0) {
                cachedList[index] = cached
            } else {
                cachedList.add(cached)
            }
        }
    }

    /**
     * Sends only the just-updated capability. It reads back the entry updateCapabilityCache stored
     * with a null name.
     */
    private fun sendIncrementalSourceLinkageToTarget(
        relation: BindingRelation,
        capabilityConfig: TrackedCapability,
        subDevice: SubDevice
    ) {
        val cachedList = stateCache[subDevice.mac] ?: return
        val cached =
            synchronized(cachedList) {
                cachedList.firstOrNull {
                    it.capability == capabilityConfig.capability && it.name == null
                }
            } ?: return

        // With use 5 and target "T", a stored "5_T_S" for source S is used first, then "5_T", then
        // Bound if neither exists.
        val bindState =
            sourceBindingStates[sourceStateKey(relation, subDevice.deviceid)]
                ?: bindingStates[relationKey(relation)]
                ?: BindStatus.Bound.value

        val deviceState =
            buildDeviceState(
                relation = relation,
                sourceId = subDevice.deviceid,
                sourceSubDevice = subDevice,
                cached = cached,
                bindState = bindState
            )

        enqueuePublish(relation.target, listOf(deviceState))
    }

    /**
     * 向 target 发送所有 sourceSlot 的上报状态
     */
    private fun sendLinkageForTarget(relation: BindingRelation) {
        // 查 target 设备
        val subDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(relation.target)

        // The target must be a known sub-device; its deviceid becomes the queue key.
        if (subDevice == null) {
            Logger.e(TAG, "找不到 target 设备: ${relation.target}，跳过发送")
            return
        }

        val sourceList = relation.sourceSlots()

        val bindState =
            bindingStates[relationKey(relation)]
                ?: BindStatus.Bound.value

        // Sources with no known device or no cache are skipped, and every cached entry of every
        // other source is flattened into one batch. Each slot's own bind state overrides the
        // relation-level value.
        val deviceStates = sourceList
            .mapNotNull { sourceId ->
                val sourceSubDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(sourceId) ?: return@mapNotNull null
                val cachedList = stateCache[sourceSubDevice.mac] ?: return@mapNotNull null
                synchronized(cachedList) {
                    cachedList.map { cached ->
                        val slotState =
                            sourceBindingStates[sourceStateKey(relation, sourceId)]
                                ?: bindState

                        buildDeviceState(
                            relation = relation,
                            sourceId = sourceId,
                            sourceSubDevice = sourceSubDevice,
                            cached = cached,
                            bindState = slotState
                        )
                    }
                }
            }.flatten()

        // Nothing is queued when no source has cached data.
        if (deviceStates.isEmpty()) {
            Logger.d(TAG, "sourceList 设备均无缓存状态，跳过发送: target=${relation.target}")
            return
        }

        // 向接收设备发送上报
        enqueuePublish(subDevice.deviceid, deviceStates)
    }

    /**
     * 根据 source 设备的缓存构建一条上报状态
     */
    private fun buildDeviceState(
        relation: BindingRelation,
        sourceId: String,
        sourceSubDevice: SubDevice,
        cached: CachedCapabilityState,
        bindState: Int
    ): RemoteCapabilityLinkageDeviceState {
        // The map is copied so that adding bindState or the slot id never changes the cached
        // entry.
        val state = cached.state.toMutableMap()
        var finalBindState = bindState

        // Only Bound is downgraded to LoseBound when the source is offline; other states such as
        // Reconnect pass through unchanged.
        if (
            bindState == BindStatus.Bound.value &&
            DeviceStatusManager.getOnlineStatusByDeviceId(sourceId) == DeviceStatusManager.OnlineStatus.Offline
        ) {
            finalBindState = BindStatus.LoseBound.value
        }


        val capabilityConfig = trackedCapabilities.firstOrNull { it.capability == cached.capability }
        // bindState is added only for capabilities that require it; contact entries never carry
        // it.
        if (capabilityConfig?.requiresBindState == true) {
            state["bindState"] = finalBindState
        }

        // The slot id is written under sourceSlotStateKey only if the relation's use is in the
        // capability's allowed uses, or if no uses are listed. Contact, for example, gets its
        // sensorId only in WindowDetection relations. Nothing is added if the manager returns no
        // slot id.
        capabilityConfig?.sourceSlotStateKey?.let { key ->
            val capabilityUses = capabilityConfig.sourceSlotUses
            if (capabilityUses == null || relation.use in capabilityUses) {
                BindingRelationManager.getRelationSourceSlotId(relation, sourceId)?.let { slotName ->
                    state[key] = slotName
                }
            }
        }

        // The serial number comes from the source device, so the receiver can tell sources apart.
        return RemoteCapabilityLinkageDeviceState(
            serialNumber = sourceSubDevice.rawMessage.serialNumber,
            capability = cached.capability,
            name = cached.name,
            state = state
        )
    }



    /**
     * computeIfAbsent creates one unlimited channel and one consumer coroutine per receiver.
     * Batches for a receiver are therefore published one after another in enqueue order. Because
     * the channel is unlimited, trySend never fails for lack of room. Its result is ignored, so a
     * batch sent to a closed channel is dropped.
     */
    private fun enqueuePublish(
        receiverDeviceId: String,
        states: List<RemoteCapabilityLinkageDeviceState>
    ) {
        // 空状态不发送
        if (states.isEmpty()) {
            Logger.d(TAG, "remote-capability-linkage 状态为空，跳过发送: $receiverDeviceId")
            return
        }

        val queue = publishQueues.computeIfAbsent(receiverDeviceId) {
            val channel = Channel<List<RemoteCapabilityLinkageDeviceState>>(Channel.UNLIMITED)
            // The SupervisorJob keeps one receiver's failed coroutine from cancelling the others.
            // The loop ends once its channel is closed and drained.
            publishScope.launch {
                for (item in channel) {
                    RemoteCapabilityLinkagePublisher.publish(receiverDeviceId, item)
                }
            }
            channel
        }

        queue.trySend(states)
    }


    /**
     * The key has the form "use_target_sourceId" and extends relationKey, which is how
     * clearBindingState finds a relation's slot entries by prefix.
     */
    private fun sourceStateKey(relation: BindingRelation, sourceId: String): String {
        return "${relationKey(relation)}_$sourceId"
    }

    private fun relationKey(relation: BindingRelation): String {
        return relationKey(relation.use, relation.target)
    }

    /**
     * A null target turns into the text "null", so such relations still get a key, and
     * clearBindingState with a null target matches it.
     */
    private fun relationKey(use: Int, target: String?): String {
        return "${use}_$target"
    }
}
