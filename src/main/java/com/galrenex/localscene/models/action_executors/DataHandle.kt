/*
 * Runs a scene's data-handle action, and only the "deviceNotify" type is handled. It loads the
 * action's device, builds notification data from the device and the trigger source, claims the
 * event on a per-device lock object and, if the claim succeeds, saves a message-center entry.
 * Every failure, including a thrown exception, comes back as the Fail code instead of propagating.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.MessagePayload
import com.galrenex.common.repository.message_center.getDeviceNotifyInfo

import com.galrenex.common.repository.MessageRepository

/**
 * Returns Success only once the message is saved, and Duplicate when the event was already
 * claimed.
 */
suspend fun acceptDataHandleAction(context: Context, action: Action, triggerSource: TriggerSource): Int{
    try {
        // A null dataHandleInfo makes type null, so the else branch returns Fail.
        val type = action.dataHandleInfo?.type
        val deviceId = action.dataHandleInfo?.deviceId
        when (type) {
            "deviceNotify" -> {
                Logger.d("LocalSceneExecutor", "acceptDataHandleAction triggerSource: ${triggerSource.deviceParams}")
                val deviceEntity = DeviceRepository(context).getDeviceById(deviceId.toString())
                    ?: return OperationExecuteResultCode.Fail.value
                val (deviceLock, deviceInfo) = getDeviceNotifyInfo(deviceEntity, triggerSource)
                    ?: return OperationExecuteResultCode.Fail.value
                // This second lookup with "messageCenter" supplies only the message type and text,
                // and its lock is ignored.
                val (_, messageInfo) = getDeviceNotifyInfo(deviceEntity, triggerSource, "messageCenter")
                    ?: return OperationExecuteResultCode.Fail.value
                // Claiming comes before saving, so a false result ends with Duplicate and nothing
                // is written.
                val isUnique = deviceLock.addMessageIfAbsent(deviceEntity.deviceId, deviceInfo)
                if (!isUnique) {
                    Logger.d(
                        "LocalSceneExecutor",
                        "acceptDataHandleAction 事件已被认领，跳过 deviceId=${deviceEntity.deviceId} " +
                                "trigTime=${deviceInfo.trigTime} payload=${deviceInfo.payload}"
                    )
                    return OperationExecuteResultCode.Duplicate.value
                }
                // The message time is the current clock, not the trigger time.
                val message = MessageInfo(
                    deviceEntity.name,
                    messageInfo.type,
                    messageInfo.message,
                    System.currentTimeMillis(),
                    payload = MessagePayload(deviceEntity.deviceId)
                )
                MessageRepository(context).saveMessage(message)
            }
            else -> {
                Logger.w("LocalSceneExecutor", "未处理的类型: $type")
                return OperationExecuteResultCode.Fail.value
            }
        }
    }catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行dataHandle动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }
    return OperationExecuteResultCode.Success.value
}
