/*
 * Reacts to status changes of a device that an action controls: it skips when that device's
 * effective status is missing or already matches the action's command, then checks the parameters
 * of each range trigger device and passes every passing trigger source to the executor's
 * acceptActions. Statuses are read fresh from DeviceStatusManager rather than taken from the
 * emitted value.
 */
package com.galrenex.localscene.models

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.localscene.utils.getEffectiveStatus

internal class ActionDeviceListener(
    private val device: DeviceEntity,
    private val rangeDevices: List<TriggerSource>,
    private val action: Action,
    private val executor: LocalSceneExecutor
){
    /**
     * Called with each emitted status, but the argument is only logged.
     */
    suspend operator fun invoke(it: DeviceStatusManager.DeviceStatus?){
        Logger.d(
            TAG,
            "监听到执行设备${device.deviceId}-${device.uiId}状态的改变 $it $rangeDevices"
        )
        val deviceStatus = DeviceStatusManager.getDeviceStatus(device.deviceId)
        val onlineStatus = DeviceStatusManager.getOnlineStatus(deviceStatus)
        val effectiveStatus = getEffectiveStatus(device.deviceId, onlineStatus, deviceStatus)
        // action.command must be non-null; it is asserted before the offline check, so a null
        // command throws even when the device is offline.
        val command = action.command!!
        if (effectiveStatus == null) {
            Logger.d(
                TAG,
                "${device.deviceId}-${device.uiId} 执行动作设备状态为空或不在线 $action"
            )
            return
        }


        // 动作执行的设备属性更新前后没有变化，没必要执行
        if (ActionCommandStatusParser.isStatusMatch(command, effectiveStatus)) {
            Logger.d(
                TAG,
                "${device.deviceId}-${device.uiId} 执行动作设备状态没有变化，忽略 $action"
            )
            return
        }

        // 范围触发设备的条件全部在范围内时才执行动作，有一项不通过则结束
        val passedDevices = mutableListOf<TriggerSource>()
        // A range device with a null effective status is skipped rather than failed, so it neither
        // blocks the action nor adds a trigger source.
        rangeDevices.forEach {
            val rangeDeviceStatus = DeviceStatusManager.getDeviceStatus(it.deviceId!!)
            val rangeDevice = DeviceRepository(
                executor.mContext
            ).getDeviceById(it.deviceId!!)!!
            val rangeOnlineStatus = DeviceStatusManager.getOnlineStatus(rangeDeviceStatus)
            val protocol = UIIDCommonConfig.createProtocol(rangeDevice.uiId)
            val rangeEffectiveStatus = getEffectiveStatus(it.deviceId!!, rangeOnlineStatus, rangeDeviceStatus)
            if (rangeEffectiveStatus == null) {
                Logger.d(TAG, "${rangeDevice.deviceId}-${rangeDevice.uiId} 触发设备状态为空或不在线 $it")
                return@forEach
            }
            val deviceParams = it.deviceParams!!
            deviceParams.forEach { (t, u) ->
                val inRange = if (protocol is SceneRangeValueFunction) {
                    protocol.isInRange(t, u, rangeEffectiveStatus, rangeEffectiveStatus)
                }
                else false
                if (!inRange) {
                    Logger.d(TAG, "${rangeDevice.deviceId}-${rangeDevice.uiId} inRange 不通过 $it")
                    // Returns from invoke itself, not only from the lambda, so one failing
                    // parameter also drops the sources already in passedDevices.
                    return
                }
            }
            Logger.d(
                TAG,
                "监听到执行设备${device.deviceId}-${device.uiId}状态的改变后执行动作"
            )
            // Collected once for each range device that passes every parameter; their actions run
            // after every range device has been checked, so several sources can fire in one call.
            passedDevices.add(it)
        }
        // For example, two range devices that are both in range give two acceptActions calls, each
        // with false.
        passedDevices.forEach { executor.acceptActions(it, false) }
    }

    companion object {
        private const val TAG = "LocalSceneExecutor"
    }
}
