/*
 * Opens the device detail screen for a scene action once the device is found and fully online.
 * Each failed check throws, and the one catch turns any exception into the Fail code.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context

import com.galrenex.common.db.entity.Action
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.ui_delegate.CommonUIDelegateManager

/**
 * 处理打开设备详情页动作的函数
 * @param action 动作对象，包含设备详情信息
 * @return 执行结果
 */
suspend fun acceptDeviceDetailAction(context: Context, action: Action): Int {
    try {
        Logger.d("LocalSceneExecutor", "执行打开设备详情页作 $action")

        // 从action中获取设备信息
        val deviceDetailInfo = action.deviceDetailInfo!!
        // A null deviceDetailInfo throws at the !! above and ends as Fail.
        val deviceId = deviceDetailInfo.deviceId
        var durationMins = deviceDetailInfo.duration
        val deviceEntity = DeviceRepository.getInstance(context).getDeviceById(deviceId = deviceId) ?: throw IllegalStateException("找不到 device $deviceId")


        // An offline device shows a toast first and then fails.
        if (!DeviceStatusManager.isDeviceAllOnline(deviceId)) {
            CommonUIDelegateManager.getDelegate()?.showDeviceOfflineToast()
            throw IllegalStateException("设备 $deviceId 离线")
        }
        // Duration is scaled by 1000L, so 30 becomes 30000. With no delegate nothing opens, yet
        // Success is still returned.
        CommonUIDelegateManager.getDelegate()?.startDeviceDetailActivity(context, deviceEntity, duration = durationMins * 1000L)
        return OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行打开设备详情页动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }

}
