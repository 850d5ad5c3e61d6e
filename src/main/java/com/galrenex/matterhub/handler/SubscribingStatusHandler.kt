/*
 * Reacts to a change in a Matter node's subscription status. It reports the node as reachable or
 * unreachable to the cloud and, if the node maps to a local device id, updates that device's LAN
 * online state. It then updates the reachable flag of every child entry whose key starts with the
 * node id and an underscore. When the node is online, each child's flag comes from reading its
 * bridged basic info. When it is offline, each flag is set to false without any read.
 * reportReachable sends the HTTP request with retries, and reportReachableNodes calls it with type
 * 1 after its own guard checks.
 */
package com.galrenex.matterhub.handler

import android.content.Context
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.matterhub.MatterHubManager
import com.galrenex.matterhub.MatterHubService
import com.galrenex.matterhub.MatterMappingEntityManager
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.chip.data.GalreNexProtocolData
import com.galrenex.matterhub.requests.ReportReachableRequest
import com.galrenex.matterhub.utils.ControllerUtility
import com.galrenex.matterhub.utils.ProtocolUtility
import kotlin.time.Duration

/**
 * 处理 Matter 设备订阅状态的变化：
 * 1. 上报云端 (ReportReachableRequest)
 * 2. 更新 LAN 在线状态 (DeviceStatusManager)
 * 3. 更新子设备的 Reachable 状态 (CKProtocol / ProtocolUtility)
 */
object SubscribingStatusHandler {
    private const val TAG = "SubscribingStatusHandler"

    /**
     * The cloud report happens before the device id check, so a node with no local mapping is
     * still reported, and only the local updates are skipped.
     */
    suspend fun handleMessage(context: Context, matterDeviceSubsInfo: MatterHubManager.MatterDeviceSubsInfo) {
        val matterNodeId = matterDeviceSubsInfo.nodeId
        // The mapping key is the node id written in decimal, for example "255" for node 255.
        val deviceId = MatterMappingEntityManager.getDeviceIdByKey(matterNodeId.toString())

        // 按 keepAlive 上报可达 (1) 或不可达 (0)
        val nodeIdList = listOf(matterNodeId)
        // reportReachable catches its own failures, so the local updates below run whether or not
        // the cloud report succeeded.
        reportReachable(
            context,
            nodeIdList,
            if (matterDeviceSubsInfo.keepAlive) 1 else 0
        )
        Logger.i("MATTER_HUB", "SubscribingStatusHandler 向云端上报 $matterNodeId matterDeviceSubsInfo.keepAlive: ${matterDeviceSubsInfo.keepAlive}")

        // With no mapped device id there is no LAN status to update and no child handling.
        if (deviceId == null) {
            Logger.i("MATTER_HUB", "SubscribingStatusHandler  $matterNodeId 设备状态上报更新时 handleMessage $matterNodeId deviceId 为空")
            return
        }

        // 1. 更新 UI 状态 (LAN在线)
        DeviceStatusManager.updateLanOnlineStatus(deviceId, matterDeviceSubsInfo.keepAlive)

        // 2. 处理 Matter 子设备
        if (!matterDeviceSubsInfo.keepAlive) {
            // The offline path does not suspend because it marks children unreachable without
            // contacting the device.
            handleChildMatterUnReachable(matterDeviceSubsInfo)
        } else {
            updateChildMatterReachable(matterDeviceSubsInfo)
        }
    }

    // 当 Matter 设备上线时, 读取并更新其子设备的可达状态
    private suspend fun updateChildMatterReachable(matterDeviceSubsInfo: MatterHubManager.MatterDeviceSubsInfo) {
        // Any exception thrown from filtering, fetching the pointer or reporting ends the loop,
        // and the remaining children keep their old values.
        try {
            val matterNodeId = matterDeviceSubsInfo.nodeId
            // 1. 列出所有属于该 Master Bridge 的子设备数据
            val childCKProtocolMap = MatterMappingEntityManager.currentCKProtocolMap
                .filterKeys {
                    // The underscore keeps prefixes exact, so for node 12 a key such as "123_x"
                    // does not match, while "12_x" does.
                    it.startsWith("${matterNodeId}_")
                }
            Logger.i("MATTER_HUB", "SubscribingStatusHandler childCKProtocolMap: $childCKProtocolMap")
            // 2. 获取设备指针
            val devicePointer = MatterClientManager.getConnectedDevicePointer(matterNodeId)
            // 3. 遍历更新
            childCKProtocolMap.forEach { (keyString, ckDeviceProtocolData) ->
                    ckDeviceProtocolData.ckProtocolList.forEach {ckProtocol ->
                        when (ckProtocol) {
                                // 读取子设备 BasicInfo 验证存活性, 读取失败视为不可达
                            is GalreNexProtocolData.BasicInfoReachableGalreNexProtocol -> {
                                // The flag starts as false, so a read that throws leaves the child
                                // marked unreachable.
                                var readBridgedDeviceBasicInfoReachable = false
                                try {
                                    readBridgedDeviceBasicInfoReachable =
                                        ClustersHelper.readBridgedDeviceBasicInfoReachable(
                                            devicePointer,
                                            ckProtocol.endpointValue // 子设备的 endpoint
                                        )
                                } catch (e: Exception) {
                                    val message = e.message
                                    Logger.i(
                                        "MATTER_HUB",
                                        "ChipUtility 读取设备在线状态 catch error $message-- ${e}"
                                    )
                                }
                                Logger.i(
                                    "MATTER_HUB",
                                    "SubscribingStatusHandler 当前Matter子设备的 uiId 是[${ckDeviceProtocolData.uiId}], 此时需要更新设备状态 reachable: $readBridgedDeviceBasicInfoReachable"
                                )
                                // (先更新值)
                                ckProtocol.value = readBridgedDeviceBasicInfoReachable
                                // (再上报子设备可达状态)
                                ProtocolUtility.reportChildMatterReachableStatus(
                                    keyString,
                                    readBridgedDeviceBasicInfoReachable
                                )

                            }

                            else -> Unit
                        }
                    }
            }
        }catch (e: Exception) {
            Logger.e("MATTER_HUB", "SubscribingStatusHandler handleChildMatterUnReachable catch ex: ${e.message}")
        }
    }

    // 当 Matter 设备下线时, 将其子设备标记为不可达
    private fun handleChildMatterUnReachable(matterDeviceSubsInfo: MatterHubManager.MatterDeviceSubsInfo) {
        try {
            val matterNodeId = matterDeviceSubsInfo.nodeId
            // 1. 列出所有属于该 Master Bridge 的子设备数据
            val mutableMap = MatterMappingEntityManager.currentCKProtocolMap
            // This uses the same "nodeId_" prefix rule as the online path.
            val childCKProtocolMap = mutableMap.filterKeys {
                it.startsWith("${matterNodeId}_")
            }
            Logger.i("MATTER_HUB", "SubscribingStatusHandler childCKProtocolMap: $childCKProtocolMap")
            // 2. 遍历更新
            childCKProtocolMap.forEach { (keyString, ckDeviceProtocolData) ->
                    ckDeviceProtocolData.ckProtocolList.forEach {ckProtocol ->
                        when (ckProtocol) {
                            is GalreNexProtocolData.BasicInfoReachableGalreNexProtocol -> {

                                Logger.i("MATTER_HUB", "SubscribingStatusHandler 当前Matter子设备的 uiId 是[${ckDeviceProtocolData.uiId}], 此时需要更新设备Reachable状态false")
                                // The flag is set directly because the parent node is offline and
                                // cannot be read.
                                ckProtocol.value = false
                                ProtocolUtility.reportChildMatterReachableStatus(
                                    keyString,
                                    false,
                                )
                            }

                            else -> Unit
                        }
                    }
            }
        }catch (e: Exception) {
            Logger.e("MATTER_HUB", "SubscribingStatusHandler handleChildMatterUnReachable catch ex: ${e.message}")
        }
    }

    // 向云端上报节点可达
    suspend fun reportReachableNodes(
        matters: List<Long>,
        needKeepAliveNodes: Boolean,
        refresh: Boolean = true,
    ) {
        // When needKeepAliveNodes is true, nothing is sent for an empty list.
        if (needKeepAliveNodes) {
            if (matters.isNotEmpty()) {
                reportReachable(
                    MatterHubService.applicationContext,
                    matters,
                    1,
                    refresh
                )
            }
        } else {
            // When needKeepAliveNodes is false, the guard checks the mapping table rather than the
            // list, so a call can still go out with an empty matters list. Both branches report
            // type 1.
            if (MatterMappingEntityManager.mappingTable.isNotEmpty()) {
                reportReachable(
                    MatterHubService.applicationContext,
                    matters,
                    1,
                    refresh
                )
            }
        }
    }

    /** 向云端上报可达状态 */
    suspend fun reportReachable(
        context: Context,
        matters: List<Long>,
        type: Int,
        refresh: Boolean = false
    ) {
        // Any type other than 1 is logged as unreachable.
        Logger.i("SubscribingStatusHandler", "上报${if (type == 1) "可达" else "不可达"}, matters: $matters")
        try {
            // 构建上报列表
            val devices =
                matters.map { mapOf("nodeId" to it.toULong().toString(16).uppercase().padStart(16, '0'), "type" to type) }
            // One request object is built here and reused for every retry attempt.
            val request = ReportReachableRequest(context, devices, refresh)
            // 最多尝试 3 次
            val result = ControllerUtility.retryWithDynamicParams(
                3,
                Duration.ZERO,
                { it.isSuccess }
            ) {
                HttpClient.getInstance().execute(request)
            }
            Logger.d("SubscribingStatusHandler", "[ReportReachableRequest] 上报结果: $result")
            // A failure after all attempts is only logged, and the caller gets no signal of it.
            if (!result.isSuccess) {
                Logger.d("SubscribingStatusHandler", "[ReportReachableRequest] 上报可达失败")
            }
        } catch (e: Exception) {
            // Exceptions are caught and logged at debug level too, so this method never throws to
            // handleMessage or reportReachableNodes.
            Logger.d("SubscribingStatusHandler", "[ReportReachableRequest] 上报可达失败 catch exception: ${e.message}")
        }
    }
}
