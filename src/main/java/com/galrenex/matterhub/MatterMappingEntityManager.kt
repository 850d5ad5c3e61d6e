/*
 * Keeps two in-memory maps that tie Matter nodes to app devices under one key scheme: the decimal
 * node id, or nodeId_endpoint for a device behind a bridge. mappingTable maps those keys to device
 * ids, and the protocol map holds per-key protocol data and a uiId derived from each node's
 * endpoint list. Upserts turn the hex node id into a signed Long key, notify listeners with the
 * live table, then report the node entity on first mapping and reachability for keep-alive nodes.
 * Deleting a node removes the exact key and every key prefixed with it and an underscore from both
 * maps. Only writes to mappingTable go through mappingTableLock.
 */
package com.galrenex.matterhub

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.matterhub.chip.data.GalreNexProtocolData
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.handler.MatterStatusHandler
import com.galrenex.matterhub.handler.SubscribingStatusHandler
import com.galrenex.matterhub.utils.ChipUtility
import com.galrenex.matterhub.utils.ProtocolUtility

/**
 * 虚拟设备和Matter设备的映射表
 * 便于管理和查找
 * 这里有一系列的逻辑相互关联，一定要捋顺再开发，避免出现问题
 */
@Suppress("MemberVisibilityCanBePrivate")
object MatterMappingEntityManager {
    const val TAG = "MatterMappingEntityManager"
    /**
     * Held by upsertToMappingTable, removeMappingTableKey and clearMappingTable around their
     * writes to mappingTable.
     */
    private val mappingTableLock = Any()

    /**
     * 映射表
     * key: nodeId 或 nodeId_subDeviceEndpointValue
     * value: deviceId
     */
    val mappingTable: MutableMap<String, String> = mutableMapOf()

    /**
     * key: nodeId
     */
    private val ckProtocolMapByMatterInfo: MutableMap<String, CKDeviceProtocolData> = mutableMapOf()

    /**
     * 获取当前CK协议数据映射, Key为nodeId或nodeId_bridgeNodeEndpointValue
     */
    val currentCKProtocolMap: Map<String, CKDeviceProtocolData>
        get() = ckProtocolMapByMatterInfo

    /**
     * Each listener is called synchronously, in set order, after every change to mappingTable, and
     * once more when it is added.
     */
    private val myListeners: MutableSet<MappingTableListener> = mutableSetOf()

    /*******************************************************************************************************************
     * 映射表管理
     ******************************************************************************************************************/

    fun getDeviceIdByKey(key: String): String? {
        // The key must be in decimal form: hex node id "1A" is stored as "26", or as "26_3" for
        // bridged endpoint "3".
        return mappingTable[key]
    }

    /**
     * 根据deviceId查询nodeId
     * 如果有桥接设备，返回桥接设备的nodeId
     */
    fun getNodeIdByDeviceId(deviceId: String): String? {
        // Scans the whole table for entries whose value is deviceId. mutableMapOf keeps insertion
        // order, so the earliest-inserted matching key wins. The result is a mapping key and can
        // be a "26_3" style string rather than a bare node id.
        val nodeIdsInfoList = mappingTable.filter { deviceId == it.value }
        val nodeIdsInfo = nodeIdsInfoList.keys.toList()
        if (nodeIdsInfo.isNotEmpty()) {
            return nodeIdsInfo[0]
        }
        return null
    }

    fun addListener(listener: MappingTableListener) {
        myListeners.add(listener)
        // A new listener gets the current table at once instead of waiting for the next change;
        // adding the same listener twice stores it once but still calls it again.
        listener.onMappingTableChanged(mappingTable)
    }

    fun removeListener(listener: MappingTableListener) {
        myListeners.remove(listener)
    }

    /**
     * 插入或更新映射表数据
     */
    suspend fun upsertToMappingTable(deviceEntity: DeviceEntity, deviceParams: Map<String, Any?>) {
        val deviceId = deviceEntity.deviceId
        // 优先从deviceEntity中获取matterNodeId, 取不到再从deviceParams中获取
        var matterNodeId = deviceEntity.matterNodeId
        // Only null falls back to deviceParams; an empty string from the entity is kept and then
        // rejected by the check below.
        if (matterNodeId == null) {
            val deviceParamMatterNodeId = deviceParams["matterNodeId"] as String?
            matterNodeId = deviceParamMatterNodeId
        }
        if (matterNodeId == null || matterNodeId.isEmpty()) {
            return
        }
        // The key alone excludes the device, even when its value is null.
        if (deviceParams.containsKey("supportMatterDeviceType")) {
            // 带有supportMatterDeviceType的设备不加入映射表
            return
        }
        // matterCh16NodeIdValue 为ch16转成Long的值
        val matterCh16NodeIdValue: Long = matterNodeId.toULong(16).toLong()
        // The hex id above is parsed as unsigned 64-bit and then reinterpreted as signed, so ids
        // with the top bit set give negative keys; toULong(16) throws NumberFormatException on
        // non-hex text.
        val bridgeNodeEndpointValue = deviceParams["subDeviceEndpointValue"] as String?
        Logger.d(
            "MATTER_HUB",
            "MatterMappingEntityManager upsertToMappingTable(): bridgeNodeEndpointValue is $bridgeNodeEndpointValue"
        )
        // 映射表的key: nodeId 或 nodeId_subDeviceEndpointValue
        val mappingKeyInfo = bridgeNodeEndpointValue?.let {
            "${matterCh16NodeIdValue}_$it"
        } ?: matterCh16NodeIdValue.toString()
        // Checked before the lock is taken. Re-pointing an existing key to a different deviceId
        // counts as not new, so the entity is not reported again.
        val isNewMappingDevice = mappingTable[mappingKeyInfo] == null
        synchronized(mappingTableLock) {
            mappingTable[mappingKeyInfo] = deviceId
        }
        Logger.d("MATTER_HUB", "MatterMappingEntityManager upsertToMappingTable(): mappingInfo is [$mappingKeyInfo, $deviceId]," +
                " isNewMappingDevice: $isNewMappingDevice")
        // 触发监听
        triggerMyListeners()
        // 触发mappingTable发生变化的效果
        effectOfUpsertToMappingTable(matterCh16NodeIdValue, mappingKeyInfo, deviceEntity, isNewMappingDevice)
    }

    /**
     *  affected by upsertToMappingTable()
     */
    private suspend fun effectOfUpsertToMappingTable(nodeId: Long, mappingKey: String,
                                                     deviceEntity: DeviceEntity,
                                                     isNewMappingDevice: Boolean) {
        // Only the first mapping of a key reports the entity; the reachability report below runs
        // on every upsert of a keep-alive node.
        if (isNewMappingDevice) {
            // 新关联的设备，上报Matter的Entity
            MatterStatusHandler.reportMatterEntity(nodeId)
        }
        // 增加Matter 状态在线判断
        // 如果关联上了的是keepAliveNode节点，立马上报状态
        if (MatterHubManager.isKeepAliveNodeId(nodeId)) {
            SubscribingStatusHandler.reportReachableNodes(listOf(nodeId), false)
        }
    }

    /**
     * 从映射表中移除设备
     */
    fun removeFromMappingTable(deviceEntity: DeviceEntity, deviceParams: Map<String, Any?>) {
        // Unlike upsertToMappingTable, the node id here comes only from the entity through
        // ProtocolUtility, never from deviceParams.
        val matterNodeId = ProtocolUtility.getMatterNodeIdByEntity(deviceEntity)
        if (matterNodeId == null || matterNodeId.isEmpty()) {
            return
        }
        // matterCh16NodeIdValue 为ch16转成Long的值
        val matterCh16NodeIdValue: Long = matterNodeId.toULong(16).toLong()
        val bridgeNodeEndpointValue = deviceParams["subDeviceEndpointValue"] as String?
        if (bridgeNodeEndpointValue.isNullOrEmpty()) {
            val mappingKeyInfo = matterCh16NodeIdValue.toString()
            removeMappingTableKey(mappingKeyInfo)
        } else {
            val mappingKeyInfo = "${matterCh16NodeIdValue}_$bridgeNodeEndpointValue"
            removeMappingTableKey(mappingKeyInfo)
        }
        // Listeners are notified even when the key was absent and nothing changed.
        triggerMyListeners()
    }

    /**
     * nodeId is already the decimal value, so it is compared with keys directly. Clears both
     * mappingTable and the protocol map for the node and its bridged endpoints, notifying
     * listeners once after all removals.
     */
    fun handleNodeIdBeDeleteMsg(nodeId: Long) {
        // Matches the decimal node id exactly or followed by "_"; it covers
        // both the plain key and every nodeId_endpoint key of a bridge.
        val targetMappingList = mappingTable.filter { deviceInfo ->
            deviceInfo.key == nodeId.toString() || deviceInfo.key.startsWith("${nodeId}_")
        }
        // 移除节点关联数据
        targetMappingList.forEach {
            // filter returned a separate map, so removing from mappingTable here does not disturb
            // the iteration.
            removeMappingTableKey(it.key)
        }
        triggerMyListeners()
        // 移除CK协议数据
        removeCKProtocolMapByMatterInfoByNodeId(nodeId.toString())
    }

    fun removeMappingTableKey(key: String) {
        synchronized(mappingTableLock) {
            mappingTable.remove(key)
        }
    }

    /**
     * 构建从Matter Endpoint信息列表到CK协议信息的映射关系
     */
    fun addCKProtocolToMapByEndpointInfoList(nodeId: Long, endpointInfoList: List<EndpointInfo>) {
        // A bridge gets one entry for its aggregator endpoints under the plain node key, plus one
        // entry per bridged device under nodeId_endpoint.
        if (ChipUtility.isAggregatorMatter(endpointInfoList)) {
            val aggregatorCKProtocolList = mutableListOf<GalreNexProtocolData>()
            // bridge设备的逻辑
            // 先找出带有AGGREGATOR_DEVICE_TYPE类型的endpoint作为主endpoint
            val aggregatorEndpointList = endpointInfoList.filter { endpoint ->
                ChipUtility.isAggregatorEndpointInfo(
                    endpoint.deviceTypeList
                )
            }
            // 填充bridge设备的CK协议
            ChipUtility.fillCKProtocolFromEndpointInfoList(
                aggregatorCKProtocolList,
                aggregatorEndpointList
            )
            // 设置物理设备在CK协议中的映射
            ckProtocolMapByMatterInfo[nodeId.toString()] =
                createCKDeviceProtocolData(nodeId.toString(), aggregatorEndpointList, aggregatorCKProtocolList)

            // 增加bridge下的节点与CK协议的映射，上面的语句是构建出bridge设备的映射
            val rootNodeEndpointInfoList = endpointInfoList.filter {
                // Endpoints carrying bridgeNodeEndpointValue act as the root of a bridged device;
                // their partsList names that device's child endpoints.
                it.bridgeNodeEndpointValue != null
            }
            rootNodeEndpointInfoList.forEach { parentEndpointInfo ->
                val forMatterCkProtocolList = mutableListOf<GalreNexProtocolData>()
                val metterEndpointList = endpointInfoList.filter { endpoint ->
                    parentEndpointInfo.partsList.contains(endpoint.endpointValue)
                }
                // Child endpoints come first and the root endpoint last, and this combined list
                // feeds both the protocol list and the uiId lookup.
                val totalMatterEndpointList = metterEndpointList + parentEndpointInfo
                ChipUtility.fillCKProtocolFromEndpointInfoList(
                        forMatterCkProtocolList,
                        totalMatterEndpointList
                    )
                // 子设备的key为nodeId_bridgeNodeEndpointValue
                val mappingKey = "${nodeId}_${parentEndpointInfo.bridgeNodeEndpointValue}"
                // Uses the same "26_3" key format that upsertToMappingTable builds from
                // subDeviceEndpointValue.
                val deviceCKProtocolResult =
                    createCKDeviceProtocolData(mappingKey, totalMatterEndpointList, forMatterCkProtocolList)
                ckProtocolMapByMatterInfo[mappingKey] = deviceCKProtocolResult
            }
        } else {
            // 适用于单设备的初始化
            val deviceCKProtocolResult = mutableListOf<GalreNexProtocolData>()
            // A non-bridge node puts all its endpoints into one entry; calling again for the same
            // node overwrites the entry under its plain key.
            ChipUtility.fillCKProtocolFromEndpointInfoList(
                deviceCKProtocolResult,
                endpointInfoList
            )
            // key为nodeId
            ckProtocolMapByMatterInfo[nodeId.toString()] =
                createCKDeviceProtocolData(nodeId.toString(), endpointInfoList, deviceCKProtocolResult)
        }
    }

    // 根据设备类型确定uiId, 取不到时只用主endpoint的设备类型再取一次
    private fun createCKDeviceProtocolData(key: String, endpointInfoList: List<EndpointInfo>,
                                           protocolList: List<GalreNexProtocolData>): CKDeviceProtocolData {
        val deviceTypeList = ChipUtility.getMatterDeviceTypeList(endpointInfoList)
        var uiId = ProtocolUtility.getMatterUiIdByDeviceTypeList(deviceTypeList)
        // -1 means no uiId matched the full type list; the retry uses only the main endpoint's
        // types, and if that also gives -1, the entry keeps -1.
        if (uiId == -1) {
            val onlyMainEndpointDeviceTypeList = ChipUtility.getMatterDeviceTypeList(endpointInfoList, true)
            uiId = ProtocolUtility.getMatterUiIdByDeviceTypeList(onlyMainEndpointDeviceTypeList)
        }
        Logger.d(
            "MATTER_HUB",
            "MatterMappingEntityManager createCKDeviceProtocolData(): uiId:[$uiId], deviceTypeList: $deviceTypeList"
        )
        return CKDeviceProtocolData(key, uiId, protocolList)
    }

    /**
     * 返回物理设备的协议信息
     */
    fun getCKProtocolInfo(key: String): CKDeviceProtocolData? {
        return ckProtocolMapByMatterInfo[key]
    }

    /**
     * For a bridge node key this returns the bridge entry and every bridged-device entry, in map
     * insertion order.
     */
    fun getCKProtocolInfoList(key: String): List<CKDeviceProtocolData> {
        // Same rule as the removals: the key itself and its key_endpoint entries.
        return ckProtocolMapByMatterInfo.filter { it.key == key || it.key.startsWith("${key}_") }.values.toList()
    }

    @Suppress("SameParameterValue")
    fun removeCKProtocolMapByMatterInfoByNodeId(key: String) {
        // Keys are collected into a separate list before removal, using the same
        // exact-or-underscore-prefix rule as getCKProtocolInfoList.
        val removeList = ckProtocolMapByMatterInfo.filter { it.key == key || it.key.startsWith("${key}_") }.keys.toList()
        removeList.forEach { ckProtocolMapByMatterInfo.remove(it) }
    }

    private fun triggerMyListeners() {
        // This is the live mappingTable, not a copy: listeners get the same instance and will see
        // later changes.
        val copyMap = mappingTable
        myListeners.forEach {
            it.onMappingTableChanged(copyMap)
        }
    }

    fun clearMappingTable() {
        synchronized(mappingTableLock) {
            mappingTable.clear()
        }
        // Listeners are notified with the now-empty table.
        triggerMyListeners()
    }

    fun release() {
        // Runs before myListeners is cleared, so current listeners still get the empty table
        // before they are dropped.
        clearMappingTable()
        ckProtocolMapByMatterInfo.clear()
        myListeners.clear()
    }

    /*******************************************************************************************************************
     * 内部类 - Interface MappingTableListener
     ******************************************************************************************************************/

    data class CKDeviceProtocolData(
        val key: String,  //nodeId或nodeId_bridgeNodeEndpointValue
        val uiId: Int,
        val ckProtocolList: List<GalreNexProtocolData>,
    )

    // 映射表发生变化时的监听者
    interface MappingTableListener {
        /**
         * table is the live mappingTable instance.
         */
        fun onMappingTableChanged(table: Map<String, String>)
    }

}
