/*
 * Validates and stores locally added DIY cameras as DeviceEntity rows through DeviceRepository,
 * and reports each outcome through an onResult callback. Save and update check their input on the
 * caller's thread and call onResult at once when a check fails. Otherwise they launch the
 * repository work in the given scope, which by default is a new IO-dispatcher scope, so later
 * callbacks arrive off the main thread. A save first counts the stored local devices to pick the
 * new row's index, while an update reads the stored row and merges into it.
 */
package com.galrenex.common.manager.camera.diy

import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.common.repository.DeviceRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DIY摄像头管理器（本地添加的摄像头）
 *
 * 负责DIY摄像头的业务逻辑处理，包括：
 * - 保存新摄像头
 * - 更新摄像头信息
 * - 删除摄像头
 */
class DIYCameraManager private constructor() {

    /**
     * The instance is built on first access, and lazy's default mode synchronizes that first build
     * across threads.
     */
    companion object {
        private const val TAG = "DIYCameraManager"

        /**
         * 单例实例
         */
        val instance: DIYCameraManager by lazy { DIYCameraManager() }
    }

    object DeviceConstants {
        const val DIY_CAMERA_UI_ID = 10001
        const val RTSP_CAMERA_UI_ID = 10002
        /**
         * Both DIY and RTSP uiIds count as local devices when a new DIY camera's index is
         * computed.
         */
        val allLocalUiIds = listOf(DIY_CAMERA_UI_ID, RTSP_CAMERA_UI_ID)

        /**
         * Each new DIY row takes this value minus the number of stored local devices as its index.
         */
        const val MAX_LOCAL_DEVICE_INDEX = 100000
    }

    /**
     * 保存新摄像头
     *
     * @param context 上下文
     * @param deviceName 设备名称
     * @param imagePath 自定义图片路径
     * @param scope 协程作用域
     * @param onResult 保存结果回调
     * @param emptyNameMsg 设备名称为空提示
     * @param emptyPathMsg 图片地址为空提示
     */
    fun saveNewCamera(
        context: Context,
        deviceName: String,
        imagePath: String,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        onResult: (CameraResult) -> Unit,
        emptyNameMsg: String = "设备名称不能为空",
        emptyPathMsg: String = "图片地址不能为空",
    ) {
        // These blank checks run before any coroutine starts, so their errors reach onResult
        // synchronously on the caller's thread.
        if (deviceName.isBlank()) {
            onResult(CameraResult.Error(emptyNameMsg))
            return
        }
        if (imagePath.isBlank()) {
            onResult(CameraResult.Error(emptyPathMsg))
            return
        }

        // The image path is carried in the rtspUrl field, and the random UUID becomes the row's
        // deviceId.
        val cameraData = CameraData(
            deviceId = UUID.randomUUID().toString(),
            name = deviceName,
            rtspUrl = imagePath,
            createTime = System.currentTimeMillis(),
            type = CameraType.DIY
        )

        saveCameraToDatabase(context, cameraData, scope, onResult)
    }

    /**
     * 保存摄像头到数据库
     */
    private fun saveCameraToDatabase(
        context: Context,
        cameraData: CameraData,
        scope: CoroutineScope,
        onResult: (CameraResult) -> Unit
    ) {
        scope.launch {
            try {
                val deviceId = cameraData.deviceId
                val customName = cameraData.name
                val wifiId = UUID.randomUUID().toString()


                // Counts rows with either local uiId, not just DIY ones.
                val devices = DeviceRepository.getInstance(context).getDevicesByUiIds(DeviceConstants.allLocalUiIds)

                // For example, with 3 stored local devices the new row gets index 100000 - 3 =
                // 99997, so each further save without deletes gets a lower index.
                val maxDeviceIndex: Int = DeviceConstants.MAX_LOCAL_DEVICE_INDEX - devices.size

                // createSeq holds the creation time in milliseconds, and a later update keeps this
                // tag and replaces only imagePath.
                val tags = mapOf("imagePath" to cameraData.rtspUrl.orEmpty(),
                    "createSeq" to cameraData.createTime)

                val deviceEntity = DeviceEntity(
                    deviceId = deviceId,
                    type = "device",
                    name = customName,
                    index = maxDeviceIndex,
                    uiId = DeviceConstants.DIY_CAMERA_UI_ID,
                    tags = tags
                    )
                Logger.i(TAG, "saveCamera: 保存DIY摄像头设备: $deviceEntity")
                DeviceRepository.getInstance(context).upsertDevice(deviceEntity)

                onResult(CameraResult.Success)
            } catch (e: Exception) {
                // Any exception from the lookup or the upsert ends as an Error carrying the
                // exception message, so nothing propagates to the scope.
                Logger.e(TAG, "保存DIY摄像头失败: $e")
                onResult(CameraResult.Error("保存失败: ${e.message}"))
            }
        }
    }

    /**
     * 更新摄像头信息
     *
     * @param context 上下文
     * @param cameraData 摄像头数据
     * @param scope 协程作用域
     * @param onResult 更新结果回调
     * @param emptyNameMsg 设备名称为空提示
     * @param emptyPathMsg 图片地址为空提示
     * @param operateFailedMsg 操作失败提示
     */
    fun updateCamera(
        context: Context,
        cameraData: CameraData,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        onResult: (CameraResult) -> Unit,
        emptyNameMsg: String = "设备名称不能为空",
        emptyPathMsg: String = "图片地址不能为空",
        operateFailedMsg: String = "操作失败"
    ) {
        if (cameraData.name.isBlank()) {
            onResult(CameraResult.Error(emptyNameMsg))
            return
        }

        // Only a null or empty rtspUrl is rejected here, and the database lookup and write happen
        // only after this check passes.
        if (!cameraData.rtspUrl.isNullOrEmpty()) {
            updateCameraInDatabase(context, cameraData, scope, onResult, operateFailedMsg)
        } else {
            onResult(CameraResult.Error(emptyPathMsg))
        }
    }

    /**
     * 更新数据库中的摄像头
     */
    private fun updateCameraInDatabase(
        context: Context,
        cameraData: CameraData,
        scope: CoroutineScope,
        onResult: (CameraResult) -> Unit,
        operateFailedMsg: String
    ) {
        scope.launch {
            try {
                // A missing row is reported with the generic failure message rather than thrown.
                val existingDevice = DeviceRepository.getInstance(context).getDeviceById(cameraData.deviceId)
                if (existingDevice != null) {
                    // 保留现有的标签，只更新需要修改的字段
                    val updatedTags = existingDevice.tags?.toMutableMap() ?: mutableMapOf()
                    // Only imagePath is overwritten, so createSeq and any other stored tags
                    // survive the update.
                    updatedTags["imagePath"] = cameraData.rtspUrl ?: ""

                    // copy keeps the deviceId, index, uiId and type of the stored row, so an
                    // update never changes the camera's index.
                    val updatedDevice = existingDevice.copy(
                        name = cameraData.name,
                        tags = updatedTags
                    )
                    DeviceRepository.getInstance(context).upsertDevice(updatedDevice)
                    Logger.i(TAG, "updateCamera: 更新成功, $updatedDevice")
                    onResult(CameraResult.Success)
                } else {
                    Logger.e(TAG, "设备不存在, deviceId=${cameraData.deviceId}")
                    onResult(CameraResult.Error(operateFailedMsg))
                }
            } catch (e: Exception) {
                // Exception details go only to the log, and the caller sees operateFailedMsg.
                Logger.e(TAG, "updateCamera失败: $e")
                onResult(CameraResult.Error(operateFailedMsg))
            }
        }
    }

    /**
     * 删除摄像头
     *
     * @param context 上下文
     * @param deviceId 设备ID
     * @param scope 协程作用域
     * @param onResult 删除结果回调
     * @param operateFailedMsg 操作失败提示
     */
    fun deleteCamera(
        context: Context,
        deviceId: String,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        onResult: (CameraResult) -> Unit,
        operateFailedMsg: String = "操作失败"
    ) {
        // No check is made on deviceId before deleting, and any repository exception becomes
        // Error(operateFailedMsg).
        scope.launch {
            try {
                DeviceRepository.getInstance(context).deleteDeviceById(deviceId)
                Logger.i(TAG, "deleteCamera: 删除成功, deviceId=$deviceId")
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Logger.e(TAG, "deleteCamera失败: $e")
                onResult(CameraResult.Error(operateFailedMsg))
            }
        }
    }
}
