/*
 * Handles the remote sync-to-Matter websocket action. It reads one list of serial numbers to sync
 * and one to unsync from the message data. Each serial is mapped to a device id through the BLE
 * remote repository, and both id lists go to the Matter bridge service. The service's callback is
 * turned into a suspend call, and the wait is bounded by a timeout. The failed entries it reports
 * become the response through buildSyncDevicesToMatterResult.
 */
package com.galrenex.localweb.web.modules.remote.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.model.BleRemoteDeviceMatterSyncPayload
import com.galrenex.common.model.ISubDevicesMatterSyncResultCallback
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.remote.RemoteActions
import com.galrenex.localweb.web.util.dataObject
import kotlin.coroutines.resume
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * 同步设备到 Matter 的处理器
 * 调用流程：
 * 1. 提取 syncSerialNumberList
 * 2. 提取 syncSerialNumberList ， unSyncSerialNumberList， 调用 MatterBridgeService 的 syncBleRemoteDevicesToMatterBySerialNumbers 将设备同步到 Matter
 */
object SyncDevicesToMatterHandler : WsMessageHandler {
    private const val TAG = "Remote.SyncDevicesToMatterHandler"
    /**
     * Upper bound of 60 seconds on the lookups and the wait for the bridge callback; when it is
     * exceeded, withTimeout throws and handle ends in its catch block.
     */
    private const val TIMEOUT_MS = 60_000L

    override val action: String
        get() = RemoteActions.SYNC_DEVICES_TO_MATTER


    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        // Every exception below, including a missing service or the timeout, is logged and
        // rethrown as IllegalStateException carrying only the message, so callers see a single
        // exception type.
        try {
            // 从 message 中提取 syncSerialNumberList 和 unsyncSerialNumberList
            val data = context.dataObject()
            
            // A null data object or an absent key gives an empty list; each array element is read
            // as the string content of a primitive.
            val sourceToSyncList = data?.get("syncSerialNumberList")
                ?.jsonArray
                ?.map { it.jsonPrimitive.content } ?: emptyList()

            val sourceToUnsyncList = data?.get("unsyncSerialNumberList")
                ?.jsonArray
                ?.map { it.jsonPrimitive.content } ?: emptyList()

            // 使用 ServiceHub 获取 MatterBridgeService
            val serviceHub = ServiceHub.getInstance(LocalWebModule.requireContext())
            // Without a bridge service nothing can be synced, so the handler fails at once through
            // the catch block.
            val matterBridgeService = serviceHub.getMatterBridgeService()
                ?: throw IllegalStateException("找不到 MatterBridgeService")

            val request = BleRemoteDeviceMatterSyncPayload(
                sourceToSyncList,
                sourceToUnsyncList
            )

            val failedSerialList = mutableListOf<String>()
            // A service that never calls back is cut off here, which cancels the async task.
            withTimeout(TIMEOUT_MS) {
                // 收集所有任务
                coroutineScope {
                    val deferredList = mutableListOf<Deferred<List<String>>>()

                    /* 待过链的 BLE 设备列表 */
                    if (sourceToSyncList.isNotEmpty() || sourceToUnsyncList.isNotEmpty()) {
                        deferredList.add(async {
                            // 转换成 id
                            val syncIdList = sourceToSyncList.map { sources ->
                                val bleRemoteDeviceInfo = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(sources)
                                // A serial with no stored device maps to an empty string instead
                                // of being dropped, so the id list keeps the length and order of
                                // the serial list; [s1, s2] with only s1 known gives [id1, ""].
                                bleRemoteDeviceInfo?.deviceid ?: ""
                            }

                            val unsyncIdList = sourceToUnsyncList.map { sources ->
                                val bleRemoteDeviceInfo = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(sources)
                                bleRemoteDeviceInfo?.deviceid ?: ""
                            }

                            syncBleDevices(
                                matterBridgeService,
                                syncIdList,
                                unsyncIdList
                            )
                        })
                    }


                    // 等待所有任务完成并获取结果
                    for (deferred in deferredList) {
                        // await rethrows any failure of the task, which then reaches the catch
                        // block.
                        val failedSerial = deferred.await()
                        failedSerialList.addAll(failedSerial)
                    }
                }
            }


            return buildSyncDevicesToMatterResult(failedSerialList)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
            throw IllegalStateException("$TAG Fail: ${e.message}")
        }
    }

    /**
     * 同步设备到 Matter 的单独任务
     * 调用 MatterBridgeService 的 syncBleRemoteDevicesToMatterBySerialNumbers 方法
     * 
     * @param matterBridgeService Matter 桥接服务接口
     * @param sourceToSyncList 要同步的设备列表
     * @param sourceToUnsyncList 要取消同步的设备列表
     * @return 同步失败的序列号列表
     */
    suspend fun syncBleDevices(
        matterBridgeService: IMatterBridgeService,
        sourceToSyncList: List<String>,
        sourceToUnsyncList: List<String>
    ): List<String> {
        // 创建请求对象
        val request = BleRemoteDeviceMatterSyncPayload(
            sourceToSyncList,
            sourceToUnsyncList
        )
        // 使用 suspendCancellableCoroutine 将回调转换为协程
        return suspendCancellableCoroutine { continuation ->
            // 调用 MatterBridgeService 的同步方法
            matterBridgeService.syncBleRemoteDevicesToMatterBySerialNumbers(request, object : ISubDevicesMatterSyncResultCallback.Stub() {
                // Only the failed entries are passed on; the successful ones are discarded.
                override fun onResult(successSerialNumbers: List<String>, failedSerialNumbers: List<String>) {
                    // Once the continuation has been resumed or cancelled it is no longer active,
                    // so a second callback or a callback after the timeout does not resume it
                    // again.
                    if (continuation.isActive) {
                        continuation.resume(failedSerialNumbers)
                    }
                }
            })
        }
    }
}
