/*
 * Keeps the gateway's binding relations as one JSON array in SecureConfigManager under
 * SUB_DEVICE_BIND_LOCAL_KEY, and offers reads, flows, filters, adding, removing and bulk
 * replacement over it; each read parses storage afresh. Binding and unbinding requests are routed
 * by their use value to an adapter from BindingRelationAdapterRegistry. After a successful change,
 * or after a device is deleted, the whole list is reported over the websocket service. A second
 * persisted map gives each relation's sources fixed slot indexes; it is cached in
 * relationSourceSlotsCache and changed only through @Synchronized members. initialize must run
 * first: it sets appContext, hooks reporting to the websocket connection and loads the slot map.
 */
package com.galrenex.common.manager.binding_relation

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.adapter.BindingRelationAdapterRegistry
import com.galrenex.common.manager.binding_relation.adapter.ThermostatRemoteSourceLinkageAdapter
import com.galrenex.common.manager.binding_relation.adapter.ThermostatTargetSetpointLinkageAdapter
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 遥控信源列表，未设置或为空则回退单个 source
 */
fun BindingRelation.sourceSlots(): List<String> {
    // Falls back only when sourceList is null or empty: sourceList [] with source "s" gives ["s"],
    // and with a null source it gives an empty list.
    val list = sourceList
    return if (!list.isNullOrEmpty()) list else listOfNotNull(source)
}

object BindingRelationManager {
    private const val TAG = "BindingRelationManager"

    /**
     * Capability name that rawMessageSupportsRemoteCapabilityLinkage looks for among a device's
     * raw capabilities.
     */
    private const val REMOTE_CAPABILITY_LINKAGE = "remote-capability-linkage"

    /**
     * Set by initialize; handleBindingRelation, toReport and handleBindingRelationsEffectByDeleted
     * may read it, so they need initialize to have run first.
     */
    private lateinit var appContext: Context

    /**
     * Shared Gson instance; it is internal so that GatewayBindRelationsFlowCollector parses with
     * the same one.
     */
    internal val gson = Gson()

    /**
     * Storage key of the slot map, which is kept apart from the relation list stored under
     * SUB_DEVICE_BIND_LOCAL_KEY.
     */
    private const val RELATION_SOURCE_SLOTS_KEY = "BINDING_RELATION_SOURCE_SLOTS"

    /**
     * In-memory copy of the persisted slot map, keyed by relationSourceSlotKey; initialize fills
     * it, and persistRelationSourceSlots writes it back whole after each change.
     */
    private val relationSourceSlotsCache = ConcurrentHashMap<String, MutableList<String?>>()

    /**
     * Support is cached per pair of target device id and capability name.
     */
    private data class RemoteCapabilitySupportCacheKey(
        val targetId: String,
        val capabilityName: String
    )

    /**
     * Remembers the exact DeviceInfoMsg the flag was computed from, so
     * supportsRemoteCapabilityLinkage can tell by identity whether the flag is stale.
     */
    private data class RemoteCapabilitySupportCacheEntry(
        val rawMessage: DeviceInfoMsg,
        val supported: Boolean
    )

    /**
     * Shape of each relation in the server report; toReport fills uiids and models from the source
     * devices.
     */
    private data class BindingRelationReport(
        val type: String,
        val use: Int,
        val source: String?,
        val target: String,
        val sourceList: List<String>?,
        val uiids: List<Int>?,
        val direction: String?,
        val models: List<String>
    )

    /**
     * Entries are replaced atomically through compute, so concurrent callers do not overwrite each
     * other's result for the same key.
     */
    private val remoteCapabilitySupportCache =
        ConcurrentHashMap<RemoteCapabilitySupportCacheKey, RemoteCapabilitySupportCacheEntry>()

    /**
     * 持久化结构：{ relationKey: [sourceId, sourceId, sourceId] }
     * slotId 即列表下标。null 表示槽位为空。
     */
    private val sourceSlotsType = object : TypeToken<MutableMap<String, MutableList<String?>>>() {}.type

    /**
     * Makes a second initialize call log an error and return without registering a listener or
     * reloading slots again.
     */
    private var initialized = false

    // 初始化本地绑定关系数据
    fun initialize(context: Context) {
        if (initialized) {
            Logger.e(TAG, "子设备绑定管理类已经初始化过，无需重复初始化")
            return
        }
        initialized = true

        // Keeps the application context, which lives as long as the process, rather than the
        // context that was passed in.
        appContext = context.applicationContext
        Logger.i(TAG, "初始化绑定子设备管理类完成")
        val websocketServiceBindStateListener = WebsocketServiceBindStateListener()
        // If the websocket service is not bound yet, the listener is registered for a later bind;
        // if it is already bound, the listener's onBound is called directly.
        if (ServiceManager.webSocketService == null) {
            ServiceManager.registerServiceBindStateListener(ServiceType.WebSocketService, websocketServiceBindStateListener)
        } else {
            Logger.i(TAG, "WebSocketService 已经 bind 过，直接执行 onBound")
            websocketServiceBindStateListener.onBound()
        }

        // Merges persisted slots into the cache; a missing or unreadable stored map adds nothing.
        relationSourceSlotsCache.putAll(loadRelationSourceSlots())
        ThermostatRemoteSourceLinkageAdapter.initialize(context)
        ThermostatTargetSetpointLinkageAdapter.initialize(context)
    }

    // 获取本地存储的 绑定关系表
    fun getGatewayBindRelations(): List<BindingRelation> {
        // No caching: each call reads SUB_DEVICE_BIND_LOCAL_KEY and parses it again, so the result
        // always reflects the last write.
        return try {
            val gatewayBindRelations = SecureConfigManager.getString("SUB_DEVICE_BIND_LOCAL_KEY")

            // 使用 Gson 解析 JSON 字符串到 BindingRelation 对象或集合
            val gatewayBindRelationsTypeToken = object : TypeToken<List<BindingRelation>>() {}
            val gatewayBindRelationsType = gatewayBindRelationsTypeToken.type
            // A null parse result is raised as an error so it goes through the same catch as
            // malformed JSON; either way the caller gets an empty list, never an exception.
            val gatewayBindRelationsObj = gson.fromJson<List<BindingRelation>>(gatewayBindRelations, gatewayBindRelationsType)
                ?: error("解析出 gatewayBindRelations 为 null")
            gatewayBindRelationsObj
        } catch (e: Exception) {
            Logger.e(TAG, "获取绑定关系表失败：${e.message}")
            emptyList()
        }
    }

    /**
     * Matches the device on either side of a relation: as target, as the single source, or inside
     * sourceList.
     */
    fun getGatewayBindRelations(deviceId: String): List<BindingRelation> {
        return getGatewayBindRelations().filter { relation ->
            relation.target == deviceId
                    || relation.source == deviceId
                    || relation.sourceList?.contains(deviceId) == true
        }
    }

    /**
     * Each emitted JSON string is parsed on its own; a parse failure emits an empty list instead
     * of ending the flow, and a null result becomes an empty list without logging.
     */
    fun getGatewayBindRelationsFlow(): Flow<List<BindingRelation>> =
        SecureConfigManager.getStringFlow("SUB_DEVICE_BIND_LOCAL_KEY").map { json ->
            try {
                val type = object : TypeToken<List<BindingRelation>>() {}.type
                gson.fromJson<List<BindingRelation>>(json, type) ?: emptyList()
            } catch (e: Exception) {
                Logger.e(TAG, "获取绑定关系表 Flow 解析失败：${e.message}")
                emptyList()
            }
        }

    /**
     * Compares the stored int use with the enum's value; for example, ThermostatRemoteSource keeps
     * relations whose use is 1.
     */
    fun getRemoteSourceRelations(use: BindingRelationUse): List<BindingRelation> {
        return getGatewayBindRelations().filter { it.use == use.value }
    }

    fun parseGatewayBindRelationsFromRemoteResponse(result: Map<String, Any?>): List<BindingRelation> {
        return try {
            // Expects result["config"]["gatewayBindRelations"]; a missing config, a config that is
            // not a map, or a missing entry gives an empty list.
            val config = result["config"] as? Map<*, *> ?: return emptyList()
            val relationsObj = config["gatewayBindRelations"] ?: return emptyList()
            // The entry arrives as generic maps and lists, so it is serialized back to JSON and
            // parsed again to get typed BindingRelation objects.
            val relationsJson = gson.toJson(relationsObj)
            val type = object : TypeToken<List<BindingRelation>>() {}.type
            gson.fromJson<List<BindingRelation>>(relationsJson, type) ?: emptyList()
        } catch (e: Exception) {
            Logger.e(TAG, "解析远端网关绑定关系失败：${e.message}")
            emptyList()
        }
    }

    /**
     * Flow form of getRemoteSourceRelations: it filters each list emitted by
     * getGatewayBindRelationsFlow.
     */
    fun getRemoteSourceRelationsFlow(use: BindingRelationUse): Flow<List<BindingRelation>> {
        return getGatewayBindRelationsFlow().map { relations ->
            relations.filter { it.use == use.value }
        }
    }

    fun supportsRemoteCapabilityLinkage(
        subDevice: SubDevice,
        capabilityName: String
    ): Boolean {
        // The flag is computed once per device id and capability, and reused for as long as the
        // SubDevice still carries the same rawMessage object.
        val cacheKey = RemoteCapabilitySupportCacheKey(
            targetId = subDevice.deviceid,
            capabilityName = capabilityName
        )
        val rawMessage = subDevice.rawMessage
        val cacheEntry = remoteCapabilitySupportCache.compute(cacheKey) { _, existingEntry ->
            if (existingEntry?.rawMessage === rawMessage) {
                existingEntry
            } else {
                RemoteCapabilitySupportCacheEntry(
                    rawMessage = rawMessage,
                    supported = rawMessageSupportsRemoteCapabilityLinkage(
                        rawMessage = rawMessage,
                        capabilityName = capabilityName
                    )
                )
            }
        }
        // The compute lambda always returns an entry here, so the result is simply that entry's
        // supported flag.
        return cacheEntry?.supported == true
    }

    private fun rawMessageSupportsRemoteCapabilityLinkage(
        rawMessage: com.galrenex.common.service_manager.DeviceInfoMsg,
        capabilityName: String
    ): Boolean {
        // Walks from the capabilities list to the first remote-capability-linkage entry, then to
        // settings["supportedLinkages"].value as a map, then to its "capabilities" list; it
        // returns false as soon as any step is missing or has another type.
        val remoteLinkageCapability = rawMessage.capabilities.firstOrNull {
            it.capability == REMOTE_CAPABILITY_LINKAGE
        } ?: return false

        val supportedLinkages =
            remoteLinkageCapability.settings?.get("supportedLinkages")?.value as? Map<*, *>
                ?: return false
        val supportedCapabilities = supportedLinkages["capabilities"] as? List<*>
            ?: return false
        if (supportedCapabilities.isEmpty()) return false

        // For example, the list [{capability: "a"}, {capability: "b"}] with capabilityName "b"
        // gives true; items that are not maps never match.
        return supportedCapabilities.any { item ->
            (item as? Map<*, *>)?.get("capability") == capabilityName
        }
    }

    fun usesRemoteCapabilityLinkage(
        relation: BindingRelation,
        capabilityName: String
    ): Boolean {
        // Returns false when the zigbee service is not available or does not know the target
        // device.
        val zigbeeService = ServiceManager.zigbeeService ?: return false
        val target = zigbeeService.getSubDeviceByDeviceid(relation.target) ?: return false
        return supportsRemoteCapabilityLinkage(target, capabilityName)
    }

    fun getRemoteCapabilityRelationsBySource(
        sourceId: String,
        capabilityName: String
    ): List<BindingRelation> {
        // The conditions are checked in this order, so the zigbee device lookup runs only for
        // relations that contain sourceId and whose adapter sets usesRemoteCapabilityLinkage.
        return getGatewayBindRelations().filter { relation ->
            relation.sourceSlots().contains(sourceId) &&
                    BindingRelationAdapterRegistry.forValue(relation.use)?.usesRemoteCapabilityLinkage == true &&
                    usesRemoteCapabilityLinkage(relation, capabilityName)
        }
    }

    fun getWindowDetectionRelationsBySource(sourceId: String): List<BindingRelation> {
        // Uses sourceSlots, so a relation that has only the single source field also matches.
        return getGatewayBindRelations().filter { relation ->
            relation.use == BindingRelationUse.WindowDetection.value && relation.sourceSlots().contains(sourceId)
        }
    }

    // 通过 targetId 匹配获取子设备绑定信息
    fun getRemoteSourceRelationByTarget(target: String, use: BindingRelationUse): BindingRelation? {
        // Reads and parses storage directly instead of calling getGatewayBindRelations; it returns
        // the first relation with this target and use, or null when nothing matches or when
        // reading or parsing fails.
        return try {
            val gatewayBindRelations = SecureConfigManager.getString("SUB_DEVICE_BIND_LOCAL_KEY")

            // 使用 Gson 解析 JSON 字符串到 BindingRelation 对象或集合
            val gatewayBindRelationsTypeToken = object : TypeToken<List<BindingRelation>>() {}
            val gatewayBindRelationsType = gatewayBindRelationsTypeToken.type
            val gatewayBindRelationsObj = gson.fromJson<List<BindingRelation>>(gatewayBindRelations, gatewayBindRelationsType)
                ?: error("解析出 gatewayBindRelations 为 null")

            gatewayBindRelationsObj.firstOrNull { it.target == target && it.use == use.value }
        } catch (e: Exception) {
            Logger.e(TAG, "获取绑定关系表失败：${e.message}")
            null
        }
    }

    // 设置本地存储的 绑定关系表
    fun setBindingRelations(bindingRelations: List<BindingRelation>) {
        // Overwrites the whole stored list without touching the slot map; a serialization or
        // storage failure is only logged.
        try {
            // 将绑定关系列表序列化为 JSON 字符串
            val gatewayBindRelations = gson.toJson(bindingRelations)
            SecureConfigManager.putString("SUB_DEVICE_BIND_LOCAL_KEY", gatewayBindRelations)
        } catch (e: Exception) {
            Logger.e(TAG, "批量设置绑定关系失败，$e")
        }
    }

    /**
     * 获取 sourceId 在该关系 sourceList 中的槽位（即固定下标）。
     * 槽位一旦分配即固定，不会因 sourceList 变化发生偏移。
     */
    @Synchronized
    fun getRelationSourceSlotId(relation: BindingRelation, sourceId: String): Int? {
        // The call may give slots to sources that have none yet and persist them, so a lookup can
        // write storage. For example, slots [a, null, c] give 2 for c and null for b.
        val slotId = ensureRelationSourceSlots(relation).indexOf(sourceId)
        return if (slotId < 0) null else slotId
    }

    /**
     * 根据槽位（下标）查回 sourceId。槽位为空或越界时返回 null。
     */
    @Synchronized
    fun getRelationSourceIdBySlotId(relation: BindingRelation, slotId: Int): String? {
        // A negative id returns null before the slots are touched; an id past the end, or an empty
        // slot, also comes back as null through getOrNull.
        if (slotId < 0) return null
        return ensureRelationSourceSlots(relation).getOrNull(slotId)
    }

    /**
     * 同步关系槽位映射：新增 source 使用当前首个空槽位，无空槽位才追加下标。
     */
    @Synchronized
    fun updateRelationSourceSlots(
        oldRelation: BindingRelation,
        newRelation: BindingRelation,
        deletedSourceId: String
    ) {
        // Works on a copy of the old relation's slots, after ensureRelationSourceSlots has given a
        // slot to any of its sources that still lacked one.
        val slots = ensureRelationSourceSlots(oldRelation).toMutableList()
        // Clears every slot holding the deleted source instead of removing it, so the other
        // sources keep their indexes: [a, b, c] without b becomes [a, null, c].
        slots.indices
            .filter { slots[it] == deletedSourceId }
            .forEach { slots[it] = null }
        // New sources fill freed slots first; for example, adding d to [a, null, c] gives [a, d,
        // c].
        assignMissingRelationSourceSlots(slots, newRelation.sourceSlots())
        // Saved under oldRelation's key. For n2o the key ignores sources, so it is also
        // newRelation's key; for other types the key contains the old source list.
        saveRelationSourceSlots(oldRelation, slots)
    }

    @Synchronized
    fun clearRelationSourceSlots(relation: BindingRelation) {
        // Persists only when a mapping was actually removed; failures are logged, not thrown.
        try {
            if (relationSourceSlotsCache.remove(relationSourceSlotKey(relation)) != null) {
                persistRelationSourceSlots()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "清理绑定关系源槽位映射失败：$e")
        }
    }

    private fun ensureRelationSourceSlots(relation: BindingRelation): MutableList<String?> {
        val relationKey = relationSourceSlotKey(relation)
        val cached = relationSourceSlotsCache[relationKey]
        val slots = cached.orEmpty().toMutableList()
        while (slots.size < maxOf(2, relation.sourceSlots().size)) {
            slots.add(null)
        }
        // Storage is rewritten only when a source was assigned or padding grew the list; an
        // unchanged cached list comes back as a fresh copy without a write.
        if (!assignMissingRelationSourceSlots(slots, relation.sourceSlots()) &&
            cached != null && cached.size == slots.size
        ) {
            return slots
        }
        // From here on, the returned list is the cached instance itself, so callers must copy it
        // before changing it, as updateRelationSourceSlots does.
        relationSourceSlotsCache[relationKey] = slots
        persistRelationSourceSlots()
        return slots
    }

    // 为尚未分配槽位的 source 填入首个空槽位，无空槽位时追加
    private fun assignMissingRelationSourceSlots(
        slots: MutableList<String?>,
        sourceIds: List<String>
    ): Boolean {
        // Sources are handled in list order, so earlier ones get the lower free slots. A source
        // that is already present, including a repeat within sourceIds, stays where it is. Returns
        // whether anything was written into slots.
        var changed = false
        sourceIds.forEach { sourceId ->
            if (sourceId !in slots) {
                val emptyIndex = slots.indexOfFirst { it == null }
                if (emptyIndex < 0) {
                    slots.add(sourceId)
                } else {
                    slots[emptyIndex] = sourceId
                }
                changed = true
            }
        }
        return changed
    }

    private fun loadRelationSourceSlots(): MutableMap<String, MutableList<String?>> {
        // Any read or parse failure, or a null result, yields an empty map, so initialize still
        // continues.
        return try {
            val slotsJson = SecureConfigManager.getString(RELATION_SOURCE_SLOTS_KEY)
            gson.fromJson<MutableMap<String, MutableList<String?>>>(slotsJson, sourceSlotsType)
                ?: mutableMapOf()
        } catch (e: Exception) {
            Logger.e(TAG, "读取绑定关系源槽位映射失败：${e.message}")
            mutableMapOf()
        }
    }

    private fun saveRelationSourceSlots(relation: BindingRelation, slots: MutableList<String?>) {
        // Stores a copy, so later changes to the caller's list do not alter the cache.
        relationSourceSlotsCache[relationSourceSlotKey(relation)] = slots.toMutableList()
        persistRelationSourceSlots()
    }

    private fun persistRelationSourceSlots() {
        // Serializes the entire cache each time, not just the relation that changed.
        val slotsJson = gson.toJson(relationSourceSlotsCache)
        SecureConfigManager.putString(RELATION_SOURCE_SLOTS_KEY, slotsJson)
    }

    private fun relationSourceSlotKey(relation: BindingRelation): String {
        // For example, use 1, target t and type n2o give 1_t_n2o, while type o2o with source s
        // gives 1_t_o2o_s. n2o keys stay the same when sources change; other keys change with the
        // source list.
        val prefix = "${relation.use}_${relation.target}_${relation.type}"
        if (relation.type == "n2o") return prefix
        return "${prefix}_${relation.sourceSlots().joinToString(",")}"
    }
    
    // 添加 新的 绑定关系对象
    fun addBindingRelation(bindingRelation: BindingRelation) {
        try {
            val list = getGatewayBindRelations()
            // n2o 类型用 use + target 去重
            if (bindingRelation.type == "n2o") {
                val exists = list.any { it.use == bindingRelation.use && it.target == bindingRelation.target }
                if (exists) {
                    // 已经存在则无需新增
                    Logger.i(TAG, "n2o 绑定关系已存在（同 use+target），无需新增: $bindingRelation")
                    return
                }
            } else {
                val exists = list.any {
                    it.source == bindingRelation.source && it.target == bindingRelation.target
                }
                if (exists) {
                    // 已经存在则无需新增
                    Logger.i(TAG, "o2o 绑定关系 $bindingRelation 已存在，无需新增")
                    return
                }
            }
            // 复制一份列表并添加新元素
            val newList = list.toMutableList()
            newList.add(bindingRelation)
            // 将更新后的列表转换回 JSON 字符串以便存储
            val jsonArrayStr = gson.toJson(newList)
            SecureConfigManager.putString("SUB_DEVICE_BIND_LOCAL_KEY", jsonArrayStr)
        } catch (e: Exception) {
            Logger.e(TAG, "新增绑定关系 $bindingRelation 失败：$e")
        }
    }

    // 移除指定的 绑定关系对象
    fun removeBindingRelation(unBindRelation: BindingRelation) {
        try {
            val oldRelations = getGatewayBindRelations()
            // ThermostatRemoteSource unbinding is keyed on target alone within that use: every
            // such relation for the target is dropped, whatever its type or sources.
            if (unBindRelation.use == BindingRelationUse.ThermostatRemoteSource.value) {
                val removedRelations = oldRelations.filter {
                    it.use == BindingRelationUse.ThermostatRemoteSource.value &&
                        it.target == unBindRelation.target
                }
                val newList = oldRelations.filterNot {
                    it.use == BindingRelationUse.ThermostatRemoteSource.value &&
                        it.target == unBindRelation.target
                }
                // An unchanged size means nothing matched, so storage is left untouched.
                if (newList.size == oldRelations.size) {
                    Logger.i(TAG, "远程温度源绑定关系 $unBindRelation 不存在，无需移除")
                    return
                }
                val jsonArrayStr = gson.toJson(newList)
                SecureConfigManager.putString("SUB_DEVICE_BIND_LOCAL_KEY", jsonArrayStr)
                // Slot mappings are cleared only after the new list is written, using the stored
                // relations so the keys match what was saved.
                removedRelations.forEach { clearRelationSourceSlots(it) }
                return
            }

            // For n2o, only the first relation with the same use and target is removed.
            if (unBindRelation.type == "n2o") {
                val index = oldRelations.indexOfFirst {
                    it.use == unBindRelation.use && it.target == unBindRelation.target
                }
                if (index < 0) {
                    Logger.i(TAG, "n2o 绑定关系 $unBindRelation 不存在，无需移除")
                    return
                }
                val newList = oldRelations.toMutableList().apply { removeAt(index) }
                val jsonArrayStr = gson.toJson(newList)
                SecureConfigManager.putString("SUB_DEVICE_BIND_LOCAL_KEY", jsonArrayStr)
                // Clears slots using the stored element that was removed, not the argument.
                clearRelationSourceSlots(oldRelations[index])
            } else {
                // Other types remove every relation with the same source and target, regardless of
                // use.
                val exists = oldRelations.any {
                    it.source == unBindRelation.source && it.target == unBindRelation.target
                }
                if (!exists) {
                    Logger.i(TAG, "o2o 绑定关系 $unBindRelation 不存在，无需移除")
                    return
                }
                val newList = oldRelations.filterNot {
                    it.source == unBindRelation.source && it.target == unBindRelation.target
                }
                val jsonArrayStr = gson.toJson(newList)
                SecureConfigManager.putString("SUB_DEVICE_BIND_LOCAL_KEY", jsonArrayStr)
                oldRelations
                    .filter { it.source == unBindRelation.source && it.target == unBindRelation.target }
                    .forEach { clearRelationSourceSlots(it) }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "移除绑定关系 $unBindRelation 失败：$e")
        }
    }

    /**
     * 处理绑定关系拦截事件，根据绑定关系的用途（use）调用对应的处理函数
     * @param bindingRelation 绑定关系对象
     * @return true 表示绑定成功，false 表示绑定失败
     */
    suspend fun handleBindingRelation(bindingRelation: BindingRelation): Boolean {
        // The adapter is chosen by the relation's use value; an unknown use returns false without
        // touching storage or reporting.
        val adapter = BindingRelationAdapterRegistry.forValue(bindingRelation.use)
            ?: run {
                Logger.i(TAG, "未兼容的 use 类型： $bindingRelation")
                return false
            }
        return try {
            // The adapter does the actual binding. The full list is reported only on success, and
            // a report failure is logged inside reportGatewayBindRelations, so the result stays
            // true.
            val success = adapter.onBound(appContext, bindingRelation)
            if (!success) return false
            reportGatewayBindRelations()
            true
        } catch (e: Exception) {
            Logger.e(TAG, "绑定失败：$e，bindingRelation=$bindingRelation")
            false
        }
    }

    /**
     * 解析 JSON 字符串后处理绑定关系
     */
    suspend fun handleBindingRelation(jsonStr: String): Boolean {
        return try {
            // Malformed JSON is caught here and returns false; a parsed relation goes through the
            // same adapter path as above.
            val bindingRelation = gson.fromJson(jsonStr, BindingRelation::class.java)
            handleBindingRelation(bindingRelation)
        } catch (e: Exception) {
            Logger.e(TAG, "绑定失败：$e，jsonStr=$jsonStr")
            false
        }
    }

    suspend fun handleUnBindRelation(jsonStr: String): Boolean {
        return try {
            val bindingRelation = gson.fromJson(jsonStr, BindingRelation::class.java)
            val adapter = BindingRelationAdapterRegistry.forValue(bindingRelation.use)
                ?: run {
                    Logger.i(TAG, "未兼容 use 类型： $bindingRelation")
                    return false
                }
            // Unlike binding, unbinding passes no context to the adapter; a successful unbind
            // triggers the same full report.
            val success = adapter.onUnbound(bindingRelation)
            if (!success) return false
            reportGatewayBindRelations()
            true
        } catch (e: Exception) {
            Logger.e(TAG, "解绑失败：$e，jsonStr=$jsonStr")
            false
        }
    }

    // 上报网关的绑定关系列表到服务端
    suspend fun reportGatewayBindRelations() {
        // Read outside the try; getGatewayBindRelations already turns failures into an empty list,
        // which is then reported as such.
        val relations = getGatewayBindRelations()
        try {
            val webSocketService = ServiceManager.webSocketService
            val gatewayId = StaticDataManager.getDeviceID()
            // Each relation is converted with toReport, which looks up every one of its source
            // devices.
            val headerConfigs = relations.map { it.toReport() }
            val cfg = mapOf("gatewayBindRelations" to headerConfigs)
            // With no websocket service the result is null, so the check below fails and is
            // logged. A missing service, an error code other than 0, and an exception while
            // sending are all logged, and none is thrown to callers.
            val result = webSocketService?.reportDeviceMessage(gatewayId, IWebSocketService.ReportType.Update, cfg)
            val error = result?.getInt("error")
            check(error == 0) { "error 为 $error" }
        } catch (e: Exception) {
            Logger.e(TAG, "上报绑定子设备列表失败：$e")
        }
    }

    private suspend fun BindingRelation.toReport() : BindingRelationReport {
        // Only sources found in DeviceRepository contribute, and models also drops null product
        // models, so models can be shorter than uiids. For example, sources [a, b] where b is
        // unknown give one uiid.
        val slotIds = sourceSlots().mapNotNull { sourceId ->
            DeviceRepository.getInstance(appContext).getDeviceById(sourceId)?.let { dev ->
                Pair(dev.productModel,dev.uiId)
            }
        }
        val models = slotIds.mapNotNull { it.first }
        val uiids = slotIds.map { it.second }

        return BindingRelationReport(
            type = type,
            use = use,
            source = source,
            target = target,
            sourceList = sourceList,
            uiids = uiids,
            direction = direction,
            models = models
        )
    }

    /**
     * 处理设备被删除后对相关绑定关系的影响
     */
    suspend fun handleBindingRelationsEffectByDeleted(deviceId: String) {
        val deletedDeviceId = deviceId
        val allRelations = getGatewayBindRelations()

        // A relation is affected when the deleted device is its target or one of its source slots.
        val affectedRelations = allRelations.filter { relation ->
            relation.target == deletedDeviceId || relation.sourceSlots().contains(deletedDeviceId)
        }
        if (affectedRelations.isEmpty()) return

        val updatedRelations = allRelations.toMutableList()

        for (old in affectedRelations) {
            val adapter = BindingRelationAdapterRegistry.forValue(old.use)
            // Only an n2o relation that loses a source is trimmed; a deleted target, or any
            // non-n2o relation, removes the whole relation in the else branch.
            if (old.type == "n2o" && old.target != deletedDeviceId) {
                // n2o 多 source：只移除本次删除的 source，保留其它 source 的绑定关系
                val idx = updatedRelations.indexOf(old)
                if (idx < 0) continue

                // Only sourceList is trimmed; an n2o relation whose source is held only in the
                // single source field has an empty list here and is therefore removed.
                val currentSources = old.sourceList.orEmpty()
                // For example, [a, b, c] with b deleted leaves [a, c].
                val removedIndices = currentSources.indices.filter { currentSources[it] == deletedDeviceId }.toSet()
                val remainingSources = currentSources.filterIndexed { index, _ -> index !in removedIndices }

                // Losing the last source removes the relation: the adapter is told
                // RelationRemoved, then the relation's slots are cleared.
                if (remainingSources.isEmpty()) {
                    adapter?.onDeviceDeleted(
                        appContext,
                        old,
                        deletedDeviceId,
                        DeviceDeletionKind.RelationRemoved
                    )
                    clearRelationSourceSlots(old)
                    updatedRelations.removeAt(idx)
                    continue
                }

                val updated = old.copy(sourceList = remainingSources)
                // Order of steps: the adapter sees old and updated before the slots change; the
                // slots keep the indexes of a and c and empty the one of b; the list entry is
                // replaced; then the adapter is told SourceRemoved.
                adapter?.onSourceRemoved(appContext, old, updated, deletedDeviceId)
                updateRelationSourceSlots(old, updated, deletedDeviceId)
                updatedRelations[idx] = updated
                adapter?.onDeviceDeleted(
                    appContext,
                    old,
                    deletedDeviceId,
                    DeviceDeletionKind.SourceRemoved
                )
                Logger.i(TAG, "n2o 移除 source $deletedDeviceId, 剩余 sources: $remainingSources")
            } else {
                adapter?.onDeviceDeleted(
                    appContext,
                    old,
                    deletedDeviceId,
                    DeviceDeletionKind.RelationRemoved
                )
                clearRelationSourceSlots(old)
                updatedRelations.remove(old)
            }
        }

        // The trimmed list is written once, after all adapter callbacks, and replaces the stored
        // list.
        setBindingRelations(updatedRelations)

        // 异步上报更新后的绑定关系
        CoroutineScope(Dispatchers.IO).launch {
            reportGatewayBindRelations()
        }
    }
}
