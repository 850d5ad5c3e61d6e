/*
 * Handles an old/new status pair for a trigger device and ignores online/offline transitions. It
 * derives the effective old and new statuses and clears delayed actions through removeDelayAction.
 * It then asks the executor whether the trigger parameters are met and whether the compared
 * statuses changed, and fires the trigger source only when both pass; either failure is only
 * logged.
 */
package com.galrenex.localscene.models

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.localscene.models.trigger_executors.removeDelayAction
import com.galrenex.localscene.utils.getEffectiveStatus

internal class DeviceStatusListener(
    private val device: DeviceEntity,
    private val triggerSource: TriggerSource,
    private val executor: LocalSceneExecutor,
    private val protocol: BaseProtocol

){
    suspend operator fun invoke(changeStatus: Pair<DeviceStatusManager.DeviceStatus?, DeviceStatusManager.DeviceStatus>){
        // oldStatus may be null while newStatus never is; both still go through getOnlineStatus
        // and getEffectiveStatus.
        val (oldStatus, newStatus) = changeStatus
        Logger.d(TAG, "监听到设备 ${device.deviceId}-${device.uiId}状态的改变 $oldStatus -- $newStatus")
        val oldOnlineStatus = DeviceStatusManager.getOnlineStatus(oldStatus)
        val newOnlineStatus = DeviceStatusManager.getOnlineStatus(newStatus)

        /**
         * 当在线离线状态改变的时候不触发任何本地场景
         */
        if (oldOnlineStatus != newOnlineStatus) {
            Logger.d(
                TAG,
                "当在线离线状态改变的时候不触发任何本地场景 oldStatus:$oldStatus newStatus:$newStatus "
            )
            return
        }

        val newEffectiveStatus =
            getEffectiveStatus(device.deviceId, newOnlineStatus, newStatus)

        // The old effective status may be null and is passed as it is to both executor checks.
        val oldEffectiveStatus =
            getEffectiveStatus(device.deviceId, oldOnlineStatus, oldStatus)




        if (newEffectiveStatus == null) {
            Logger.d(TAG, "${device.deviceId}-${device.uiId} 设备状态为空 $triggerSource")
            return
        }

        // Runs before the trigger checks, so delayed jobs are handled with the new status even
        // when the trigger then does not fire.
        removeDelayAction(triggerSource, executor.mDelayJobs,protocol, newEffectiveStatus)
        // triggerSource.deviceParams must be non-null here, or the assertion throws.
        val deviceParams = triggerSource.deviceParams!!
        val checkTriggerConditions = executor.checkDeviceTriggerConditions(protocol,
            device.deviceId,
            deviceParams,
            oldEffectiveStatus,
            newEffectiveStatus)
        if (checkTriggerConditions) {
            Logger.d(
                TAG,
                "监听到该设备状态的改变，判断是否需要触发场景 " +
                        "| oldDeviceStatus=$oldEffectiveStatus | newDeviceStatus=$newEffectiveStatus" +
                        " | triggerParams=$deviceParams"
            )
            // A second gate: met conditions are not enough, because checkStatusChanged must also
            // pass for the old and new statuses. A false result is logged as the properties being
            // the same before and after.
            val checkResult = executor.checkStatusChanged(
                protocol,
                oldEffectiveStatus,
                newEffectiveStatus,
                deviceParams
            )
            if (checkResult) {
                executor.handleTriggerAction(triggerSource)
            } else {
                Logger.d(
                    TAG,
                    "${device.deviceId}-${device.uiId} checkStatusChanged 前后属性一致，不需要触发 $triggerSource"
                )
            }
        } else {
            Logger.d(
                TAG,
                "${device.deviceId}-${device.uiId} checkTriggerConditions 不通过 $triggerSource"
            )
        }
    }

    companion object {
        private const val TAG = "LocalSceneExecutor"
    }
}
