/*
 * Keeps a Matter bridge's sub-devices in the cloud in step with the endpoints the bridge exposes
 * locally. diffMatterBridgeSubDevices is the entry point: it fetches the cloud list, groups local
 * endpoints into supported sub-devices, and matches both sides by bridged endpoint number against
 * the node's entries in MatterMappingEntityManager.currentCKProtocolMap. Cloud entries that are
 * stale or have changed go to removeSubDevices, which deletes them on the server and then locally
 * (device row, mapping table, screenList1). New or changed local sub-devices go to addSubDevices,
 * which posts them and reports the parent/child relation; removal runs first. clearNodeIdDirtyData
 * separately drops other node ids mapped to the same device id.
 */
package com.galrenex.matterhub.devices

import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterhub.MatterHubManager
import com.galrenex.matterhub.MatterHubService
import com.galrenex.matterhub.MatterMappingEntityManager
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.handler.MatterStatusHandler
import com.galrenex.matterhub.requests.GetMatterSubDeviceRequest
import com.galrenex.matterhub.requests.ReportMatterSubDeviceRequest
import com.galrenex.matterhub.utils.ChipUtility
import com.galrenex.matterhub.utils.ProtocolUtility
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

private const val TAG = "MatterBridge"

// 获取指定 bridge 设备下的子设备信息
suspend fun getMatterBridgeSubDeviceInfo(matterDeviceId: String): List<MatterHubManager.ServerMatterInfo>? {
    Logger.d("MATTER_HUB", "$TAG getMatterBridgeSubDeviceInfo(): 是Matter Bridge类型的设备，开始特殊处理")
    val request = GetMatterSubDeviceRequest(MatterHubService.applicationContext, matterDeviceId)
    val response = HttpClient.getInstance().execute(request)
    Logger.d("MATTER_HUB", "$TAG getMatterBridgeSubDeviceInfo(): matterSubDeviceResponse: $response")

    if (response.isSuccess) {
        val matterSubDeviceResponse = response.getOrNull()
        return parseDeviceInfoList(matterSubDeviceResponse?.subDevicesInfo ?: emptyList())
    }
    return null
}

/**
 * Each map is one cloud record, and only its "itemData" object is read: deviceid, extra.uiid and
 * params.subDeviceEndpointValue / params.endpointList. For example, itemData {deviceid:"d1",
 * extra:{uiid:5}, params:{subDeviceEndpointValue:"3", endpointList:[a,b]}} becomes
 * ServerMatterInfo(3, "d1", 5, [a,b]).
 */
fun parseDeviceInfoList(deviceInfoList: List<Map<String, JsonElement>>): MutableList<MatterHubManager.ServerMatterInfo> {
    val serverMatterInfoList = mutableListOf<MatterHubManager.ServerMatterInfo>()
    for (map in deviceInfoList) {
        // Defaults for fields the record may lack: an empty endpoint array, and -1 for uiid and
        // endpoint; a missing uiid is kept as -1 rather than skipping the record.
        var endpointList = JsonArray()
        var bridgeEndpointId = ""
        var bridgeSubDeviceEndpoint = -1;
        var uiId = -1;

        for ((key ,value) in map) {
            if (key == "itemData") {
                for ((itemDataKey, itemDataValue) in value.asJsonObject.entrySet()) {
                    when (itemDataKey) {
                        "deviceid" -> {
                            bridgeEndpointId = itemDataValue.asString
                        }
                        "extra" -> {
                            for ((extraKey, extraValue) in itemDataValue.asJsonObject.entrySet()) {
                                if (extraKey == "uiid") {
                                    uiId = extraValue.asInt
                                }
                            }
                        }
                        "params" -> {
                            for ((paramsKey, paramsValue) in itemDataValue.asJsonObject.entrySet()) {
                                if (paramsKey == "subDeviceEndpointValue") {
                                    // The endpoint arrives as a JSON string, so it must be decimal
                                    // text; "3" parses to 3, while anything non-numeric throws out
                                    // of the whole parse.
                                    bridgeSubDeviceEndpoint = paramsValue.asString.toInt()
                                } else if (paramsKey == "endpointList") {
                                    endpointList = paramsValue.asJsonArray
                                }
                            }
                        }
                    }
                }
            }
        }

        // Records without a device id or an endpoint number cannot be matched by endpoint later,
        // so they are dropped instead of returned.
        if (bridgeEndpointId.isNotEmpty() && bridgeSubDeviceEndpoint != -1) {
            val currentServerMatterInfo = MatterHubManager.ServerMatterInfo(bridgeSubDeviceEndpoint, bridgeEndpointId, uiId, endpointList)
            Logger.d("MATTER_HUB", "$TAG parseDeviceInfoList(): currentServerMatterInfo is $currentServerMatterInfo")
            serverMatterInfoList.add(currentServerMatterInfo)
        }
    }

    return serverMatterInfoList
}

/**
 * Each sub-device is handled on its own: a failed request or an exception only skips that entry,
 * and the loop goes on with the rest.
 */
suspend fun removeSubDevices(deviceId: String, serverSubDevices: List<MatterHubManager.ServerMatterInfo>) {
    if (serverSubDevices.isEmpty()) {
        return
    }
    // 向服务器上报移除
    for (serverSubDevice in serverSubDevices) {
        val id = serverSubDevice.deviceId
        Logger.i("MATTER_HUB", "$TAG removeSubDevices id is $id")
        try {
            // DELETE is keyed by both the parent bridge id and the sub-device id; no body is sent.
            val request = ReportMatterSubDeviceRequest(
                MatterHubService.applicationContext,
                null,
                mapOf("parentId" to deviceId, "deviceid" to id),
                HttpMethod.DELETE
            )
            val response = HttpClient.getInstance().execute(request)
            val subDeviceResponse = response.getOrNull()
            Logger.i("MATTER_HUB", "$TAG removeSubDevices response $subDeviceResponse")

            // 服务器上报失败 不执行本地的删除操作
            if (subDeviceResponse == null || !subDeviceResponse.isSuccess()) {
                Logger.i("MATTER_HUB", "$TAG removeSubDevices 向服务端上报删除的matter子设备失败")
                continue
            }

            Logger.i("MATTER_HUB", "$TAG removeSubDevices 成功向服务端上报删除的matter子设备")

            // Read before the delete, so the row is still there to find its mapping-table key.
            val deleteDevice = DeviceRepository.getInstance(MatterHubService.applicationContext).getDeviceById(id)
            // The local row is deleted even when the read above found nothing; only the mapping
            // cleanup depends on that read.
            DeviceRepository.getInstance(MatterHubService.applicationContext).deleteDeviceById(id)
            // 移除设备的mapping表中的数据
            if (deleteDevice != null) {
                // The mapping entry is located through the deleted device plus its bridged
                // endpoint number, given as a string to match how addSubDevices stores
                // subDeviceEndpointValue.
                MatterMappingEntityManager.removeFromMappingTable(deleteDevice, mapOf("subDeviceEndpointValue" to serverSubDevice.subDeviceEndpointValue.toString()))
            }
            Logger.i("MATTER_HUB", "$TAG removeSubDevices 本地移除卡片中的设备数据 deleteDevice: $deleteDevice")
            // Drops the id from screenList1 and reports the change, once per removed sub-device.
            removeMatterSubDeviceEffect(listOf(id))
        } catch (e: Exception) {
            Logger.e("MATTER_HUB", "$TAG removeSubDevices catch ex: ${e.message} 向服务端上报删除的matter子设备失败")
        }
    }
}

/**
 * Without a local parent row, or without its Matter node and fabric ids, nothing is sent.
 * Everything before the try runs unguarded, so a protocol key without "_" or a non-hex node id
 * throws to the caller.
 */
suspend fun addSubDevices(deviceId: String, diffSubDevices: List<MatterHubManager.AddDevicesMatterInfo>) {
    if (diffSubDevices.isEmpty()) {
        return
    }

    // 向服务器上报新增 - 先查询出来当前
    val currentDevice = DeviceRepository.getInstance(MatterHubService.applicationContext).getDeviceById(deviceId) ?: return

    val nodeId = currentDevice.matterNodeId ?: return
    val fabricId = currentDevice.matterFabricId ?: return
    // matterNodeId is stored as hex text, e.g. "1A" gives 26; that numeric form is what the
    // node-label read below needs.
    val ulNodeId = nodeId.toULong(16)
    val subDeviceList = mutableListOf<Map<String, Any>>()
    for (mappingInfo in diffSubDevices) {
        // Protocol keys have the form "<nodeId>_<endpoint>", so "26_3" gives bridged endpoint 3.
        val subDeviceEndPoint = mappingInfo.protocolData.key.split("_")[1].toInt()
        val initParams = mutableMapOf<String, Any>()
        val endpointList = mutableListOf<Map<String, Any>>()
        initParams["matterFabricId"] = fabricId
        initParams["matterNodeId"] = nodeId
        // Numbers are sent as strings here and in endpointList, the same form parseDeviceInfoList
        // expects back for subDeviceEndpointValue.
        initParams["subDeviceEndpointValue"] = subDeviceEndPoint.toString()
        // endpointList
        for (endpointInfo in mappingInfo.endpointInfoList) {
            val endpointMap = mutableMapOf<String, Any>()
            endpointMap["endpointValue"] = endpointInfo.endpointValue.toString()
            endpointMap["deviceType"] = endpointInfo.deviceTypeList.map { it.toString() }
            endpointMap["serverClusterList"] = endpointInfo.serverClusters.map { it.toString() }
            endpointMap["clientClusterList"] = endpointInfo.clientClusters.map { it.toString() }
            endpointList.add(endpointMap)
        }
        initParams["endpointList"] = endpointList
        val ckParams = MatterStatusHandler.getCkProtocolParams(mappingInfo.protocolData.key)
        // Merged last, so any protocol parameter with the same name as one set above replaces it.
        initParams.putAll(ckParams)
        Logger.d("MATTER_HUB", "${TAG} addSubDevices initParams: $initParams")
        val subDeviceName = MatterStatusHandler.readBridgedDeviceBasicInfoNodeLabel(ulNodeId.toLong(), subDeviceEndPoint)

        val deviceMap = mutableMapOf<String, Any>()
        deviceMap["parentId"] = deviceId
        deviceMap["uiid"] = mappingInfo.protocolData.uiId
        deviceMap["params"] = initParams
        // The name field is left out when the bridge reports no label, instead of sending an empty
        // name.
        if (!subDeviceName.isNullOrEmpty()) {
            deviceMap["name"] = subDeviceName
        }
        subDeviceList.add(deviceMap)
        Logger.d("MATTER_HUB", "${TAG} addSubDevices reqParam: $deviceMap")
    }

    try {
        // Body shape: {"subDevices":[{parentId, uiid, params, name?}, ...], "type":4}; each map
        // value is turned into a JSON tree by Gson, so nested lists and maps keep their structure.
        val jsonObject = JsonObject().apply {
            val subDevicesArray = JsonArray().apply {
                for (device in subDeviceList) {
                    val deviceObject = JsonObject()
                    for ((key, value) in device) {
                        deviceObject.add(key, Gson().toJsonTree(value))
                    }
                    add(deviceObject)
                }
            }
            add("subDevices", subDevicesArray)
            addProperty("type", 4)
        }
        Logger.d("MATTER_HUB", "${TAG} addSubDevices jsonObject: $jsonObject")
        val request = ReportMatterSubDeviceRequest(MatterHubService.applicationContext, jsonObject, null, HttpMethod.POST)
        val response = HttpClient.getInstance().execute(request)
        val subDeviceResponse = response.getOrNull()
        Logger.i("MATTER_HUB", "$TAG addSubDevices response $subDeviceResponse")

        // 服务器上报失败 不执行后续操作
        if (subDeviceResponse == null || subDeviceResponse.code != 0) {
            Logger.i("MATTER_HUB", "$TAG addSubDevices 向服务端上报新增的matter子设备失败")
            return
        }

        // 将父设备与子设备的关联也上报到云端
        val deviceIdList = parseDeviceInfoList(subDeviceResponse.thingList).map {
            mapOf("type" to "device", "index" to 0, "id" to it.deviceId)
        }.toMutableList()
        // 本地已有的非第三方设备也一并加入关联列表
        val allDevices = DeviceRepository.getInstance(MatterHubService.applicationContext).getAllDevices()
        // Every local device that is not "third-party" is also put into the relation list, keeping
        // its own index, unless its id is already there from the response; the list sent is
        // therefore the full set, not just the new children.
        val localDeviceList = allDevices.filter { it.type != "third-party" }
        for (device in localDeviceList) {
            val isDeviceInCloud = deviceIdList.any { (it["id"] as String) == device.deviceId }
            if (isDeviceInCloud) {
                continue
            }
            deviceIdList.add(mapOf("type" to "device", "index" to device.index, "id" to device.deviceId))
        }
        Logger.i("MATTER_HUB", "$TAG relationSubDevices relation $deviceIdList")
        // 上报指令
        val relationResult = handleDeviceRelation(MatterHubService.applicationContext, deviceIdList)
        // 把上报结果同步到本地
        addToDefaultScreenList(relationResult)
    } catch (e: Exception) {
        Logger.e("MATTER_HUB", "$TAG removeSubDevices catch ex: ${e.message} 向服务端上报新增的matter子设备失败")
    }
}

// 执行删除组件
suspend fun removeMatterSubDeviceEffect(deviceIdList: List<String>) {
    val currentScreenList = PannelsRepository.getScreenList("screenList1")
    Logger.i("MATTER_HUB", "${TAG} removeSubDevices deviceIdList: $deviceIdList")
    try {
        val result = PannelsRepository.removeIdListFromScreenList(deviceIdList, "screenList1")
        if (currentScreenList == result) {
            Logger.d("MATTER_HUB", "${TAG} 修改前后的数组内容没有变化 不进行后续操作")
            return
        }

        val reportParams = mapOf(
            "screenList1" to result
        )

        // Saved locally before reporting; if no web socket service exists the report is skipped
        // while the local change stays.
        PannelsRepository.setScreenList("screenList1", result)
        Logger.d("MATTER_HUB", "${TAG} 删除设备后 修改 screenList 成功：$result")
        ServiceManager.webSocketService?.reportDeviceMessage(StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, reportParams)
        Logger.d("MATTER_HUB", "${TAG} 上报默认删除到设备分屏 1 $reportParams")
    } catch (e: Exception) {
        Logger.e("MATTER_HUB", "${TAG} 删除设备失败${e.message}")
    }
}

// 获取当前父设备下的所有子设备 找出对应mappingTable 中应该有但是实际没有的数据 以及找出实际有但是应该没有的数据
suspend fun diffMatterBridgeSubDevices(nodeId: Long, deviceId: String, addDeviceOriginEndpointInfoList: List<EndpointInfo>) {
    Logger.d("MATTER_HUB", "${TAG} ${nodeId} diffMatterBridgeSubDevices endpointInfoList:${addDeviceOriginEndpointInfoList}")
    // 云端的最新数据
    val matterSubDevicesServer = getMatterBridgeSubDeviceInfo(deviceId) ?: run {
        Logger.d("MATTER_HUB", "${TAG} ${nodeId} 云端 bridge ${deviceId} 数据获取失败")
        return
    }
    // 当前本地组装好的数据
    // 1_1 为 "$nodeId_$bridgeSubDeviceEndpointValue"
    val currentCKProtocolMap = MatterMappingEntityManager.currentCKProtocolMap
    // 当前设备下所有存在 mappingTable 中的子设备 之前 mappingTable 中条目/id 所以 unknown 类型的设备可以过滤掉
    Logger.d("MATTER_HUB", "${TAG} ${nodeId}  当前设备的ckProtocolMap:${currentCKProtocolMap}")
    
    // Limits the local side to this node and to entries with a known uiId; the removal loop
    // further down still checks the full map.
    val currentCkProtocolMapOfCurrentNode = currentCKProtocolMap.filterKeys {
        it.startsWith("${nodeId}_")
    }.filter {
        // 去掉 unknown 类型
        it.value.uiId != -1
    }

    val newSubDevicesEndpointInfoList = mutableListOf<List<EndpointInfo>>()
    val removeSubDeviceList = mutableListOf<MatterHubManager.AddDevicesMatterInfo>()
    val resendAddSubDeviceList = mutableListOf<MatterHubManager.ServerMatterInfo>()

    // 过滤出需要创建卡片的子设备 - 设备类型不支持的子设备忽略
    // 把子设备的所有ep设备类型都传入接口获取uiId, 都是"unknown"类型的忽略该设备
    val tmpUnknownNewSubDeviceList = addDeviceOriginEndpointInfoList.filter {
        // 确保是 mainEndpoint
        it.bridgeNodeEndpointValue != null
    }
    // 找到 mainEndpoint 的所有相关 endpoint + mainEndpoint 的类型都不支持的才过滤掉
    for (mainEndpoint in tmpUnknownNewSubDeviceList) {
        val parts = addDeviceOriginEndpointInfoList.filter { endPoint ->
            mainEndpoint.partsList.contains(endPoint.endpointValue)
        }
        val newSubDeviceEndpoint = parts + mainEndpoint
        val deviceTypeList = ChipUtility.getMatterDeviceTypeList(newSubDeviceEndpoint)
        val reallyDeviceType = ChipUtility.getReallyDeviceType(deviceTypeList)
        val isValidDeviceType = ChipUtility.isSupportedDeviceType(reallyDeviceType)
        // 不支持时再带上 bridged 设备类型判断一次
        var isValidBridgeDeviceType = isValidDeviceType
        // A group whose types are unsupported is checked again with bridged device types included,
        // and is kept if either check passes.
        if (!isValidDeviceType) {
            val deviceTypeListWithBridge = ChipUtility.getMatterDeviceTypeList(newSubDeviceEndpoint, true)
            val reallyDeviceTypeWithBridge = ChipUtility.getReallyDeviceType(deviceTypeListWithBridge)
            isValidBridgeDeviceType = ChipUtility.isSupportedDeviceType(reallyDeviceTypeWithBridge)
        }
        if (isValidBridgeDeviceType) {
            newSubDevicesEndpointInfoList.add(newSubDeviceEndpoint)
        }
    }

    // 循环每个本地设备 匹配交集 找到需要添加的 子设备 初步对比子设备需要移除的 子设备不一定要删除 但是还是进行操作
    // 本地有的才有可能需要 添加 - 按 currentCKProtocolMap 循环
    for ((key, value) in currentCkProtocolMapOfCurrentNode) {
        // endpointDiff 即 bridged 的 endpointValue
        val endpointDiff = key.split("_")[1].toInt()
        Log.i("MATTER_HUB", "${TAG} childSubDeviceEndpointValue, $endpointDiff")
        // currentCKProtocolMap 的 value 中没有 endpoint 的信息 需要从 addDeviceOriginEndpointInfoList 中获取
        // 此处 value 是 CKProtocol 的数据 key 为 1_1 1_2 代表 endpoint 是 1 和 2
        val serverSubDeviceInfo = matterSubDevicesServer.find {
            it.subDeviceEndpointValue == endpointDiff
        }
        Log.i("MATTER_HUB", "${TAG} oldDeviceInfo, $serverSubDeviceInfo")
        // 获取到当前的 endpoint 集合 遍历上面找出来的合法子设备列表 如果当前包含则添加
        // 比如当前  1_2 可能属于一个 dimmableLight 类型的子设备 但是没有被添加到 合法的子设备列表中
        val validCurrentSubDevice = newSubDevicesEndpointInfoList.find { endPointArr ->
            endPointArr.any {
                it.endpointValue == endpointDiff
            }
        }

        // Local entries that belong to no supported group are left alone on both sides; they are
        // neither added nor removed.
        if (validCurrentSubDevice.isNullOrEmpty()) {
            // 当前不在合法设备之内 不进行处理
            continue
        }
        Log.i("MATTER_HUB", "找到 addDeviceOriginEndpointInfoList: $validCurrentSubDevice")

        // removeSubDeviceList collects what is passed to addSubDevices; resendAddSubDeviceList
        // collects what is passed to removeSubDevices.
        if (serverSubDeviceInfo == null) {
            // 如果本地有 接口没有 则添加新增
            removeSubDeviceList.add(MatterHubManager.AddDevicesMatterInfo(validCurrentSubDevice, value))
        } else {
            // 本地有 接口也有
            val isSame = isSameSubDevice(validCurrentSubDevice, serverSubDeviceInfo)
            if (isSame) continue
            // 不相同 则删除并添加
            resendAddSubDeviceList.add(serverSubDeviceInfo.copy())

            // 需要添加的
            removeSubDeviceList.add(MatterHubManager.AddDevicesMatterInfo(validCurrentSubDevice, value))
        }
    }

    // 循环子设备 找到 cloud 中有 本地缓存中无的 需要移除
    for (item in matterSubDevicesServer) {
        // The check uses the unfiltered map, so a cloud entry whose key is still present under an
        // unknown uiId is kept. The earlier loop only handles keys that are in the map, so no
        // cloud entry is queued for removal twice.
        if (!currentCKProtocolMap.containsKey("${nodeId}_${item.subDeviceEndpointValue}")) {
            resendAddSubDeviceList.add(item.copy())
        }
    }

    Logger.i("MATTER_HUB", "$TAG diffMatterBridgeSubDevices 需要关联的子设备 $removeSubDeviceList")
    Logger.i("MATTER_HUB", "$TAG diffMatterBridgeSubDevices 需要移除的子设备 $resendAddSubDeviceList,")
    // 向服务器上报移除
    removeSubDevices(deviceId, resendAddSubDeviceList)
    addSubDevices(deviceId, removeSubDeviceList)
}

/**
 * Two sub-devices count as the same when they map to the same uiId and have the same number of
 * endpoints. For example, local uiId 5 with 2 endpoints matches a cloud entry with uiid 5 and a
 * 2-item endpointList, whatever the endpoint numbers or clusters are.
 */
private fun isSameSubDevice(localMatterEndpointInfoList: List<EndpointInfo>, serverDeviceInfo: MatterHubManager.ServerMatterInfo): Boolean {
    val localMatterEndpointInfoTypes = ChipUtility.getMatterDeviceTypeList(localMatterEndpointInfoList)
    var localUiId = ProtocolUtility.getMatterUiIdByDeviceTypeList(localMatterEndpointInfoTypes)
    // Like the support check in diffMatterBridgeSubDevices, an unresolved uiId (-1) is retried
    // with bridged device types included.
    if (localUiId == -1) {
        val localMatterEndpointInfoTypesWithBridgedDevice = ChipUtility.getMatterDeviceTypeList(localMatterEndpointInfoList, true)
        localUiId = ProtocolUtility.getMatterUiIdByDeviceTypeList(localMatterEndpointInfoTypesWithBridgedDevice)
    }

    Logger.i("MATTER_HUB", "${TAG} isSameSubDevice(): localUiId: ${localUiId}, serverDeviceInfo.uiId: ${serverDeviceInfo.uiId}")
    if (localUiId != serverDeviceInfo.uiId) {
        return false
    }

    //subDevice.endpointSize= itemData.params.endpointList.size() 判断，如果深度可能大于两层则需要递归判断
    Log.i("MATTER_HUB", "${TAG} isSameSubDevice(): localMatterEndpointInfoList size: ${localMatterEndpointInfoList.size}, serverDeviceInfo.endpointList.size: ${serverDeviceInfo.endpointList.size()}")

    return localMatterEndpointInfoList.size == serverDeviceInfo.endpointList.size()
}

/**
 * Any other node id whose mapping-table entry points at the same device id is treated as stale and
 * deleted. For example, table {"10":"devA","12":"devA","15":"devB"} with nodeId 12 and deviceId
 * devA deletes node 10 only.
 */
fun clearNodeIdDirtyData(nodeId: Long, deviceId: String) {
    val innerMap = MatterMappingEntityManager.mappingTable
    // Matching keys are collected first, so the walk over the table ends before any delete handler
    // runs.
    val filteredMap = mutableMapOf<String, String>()
    for ((key, value) in innerMap) {
        if (value == deviceId && key != nodeId.toString()) {
            filteredMap[key] = value
        }
    }
    val filteredKeys = filteredMap.keys
    if (filteredKeys.isNotEmpty()) {
        Logger.d("MATTER_HUB", "${TAG} 移除废弃 nodeID : $filteredKeys")
        for (id in filteredKeys) {
            // Mapping keys must be decimal node ids here, since each one is parsed back into a
            // Long.
            MatterMappingEntityManager.handleNodeIdBeDeleteMsg(id.toLong())
        }
    }
}
