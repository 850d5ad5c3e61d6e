/*
 * Validates camera details entered on the device and stores them as local DeviceEntity rows
 * through DeviceRepository, creating new rows or editing existing ones. The public methods check
 * the name and URL on the caller's thread. If the input is invalid they call onResult with an
 * error right away. Valid input goes to a private method that launches a coroutine on the given
 * scope, reads and writes the repository, and calls onResult from inside that coroutine. The only
 * instance is the lazily created companion property.
 */
package com.galrenex.common.manager.camera.rtsp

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
 * The constructor is private, so callers use instance.
 */
class RTSPCameraManager private constructor() {

    companion object {
        private const val TAG = "RTSPCameraManager"
        /**
         * A lazy property is synchronized by default, so concurrent first accesses still create a
         * single instance.
         */
        val instance: RTSPCameraManager by lazy { RTSPCameraManager() }
    }

    object DeviceConstants {
        /**
         * New local devices take their index by counting down from this value.
         */
        const val MAX_LOCAL_DEVICE_INDEX = 100000
        const val DIY_CAMERA_UI_ID = 10001   // DIY 摄像头
        const val RTSP_CAMERA_UI_ID = 10002  // 第三方标准 RTSP 摄像头

        /**
         * Used to count the existing local devices when a new device's index is assigned.
         */
        val allLocalUiIds = listOf(DIY_CAMERA_UI_ID, RTSP_CAMERA_UI_ID)
    }

    /**
     * 离线提交，保存一个全新的 CameraData 到本地数据库
     */
    fun saveNewCamera(
        context: Context,
        deviceName: String,
        rtspUrl: String,
        cameraType: CameraType,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        onResult: (CameraResult) -> Unit,
        emptyNameMsg: String = "设备名称不能为空",
        emptyUrlMsg: String = "RTSP 地址不能为空"
    ) {
        // Whitespace-only names are rejected. The error is reported synchronously, before any
        // coroutine starts.
        if (deviceName.isBlank()) { onResult(CameraResult.Error(emptyNameMsg)); return }
        if (rtspUrl.isBlank()) { onResult(CameraResult.Error(emptyUrlMsg)); return }

        // 离线模式，生成唯一 UUID 作为身份证
        val randomUuid = UUID.randomUUID().toString()
        // This timestamp is stored later as the createSeq tag.
        val currentMs = System.currentTimeMillis()

        val cameraData = CameraData(
            deviceId = randomUuid,
            name = deviceName,
            rtspUrl = rtspUrl,
            createTime = currentMs,
            type = cameraType
        )

        // Returns at once. Success or a database error arrives through onResult after the
        // coroutine runs.
        saveCameraToDatabase(context, cameraData, scope, onResult)
    }

    /**
     * 修改已有的本地摄像头设备
     */
    fun updateCamera(
        context: Context,
        cameraData: CameraData,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        onResult: (CameraResult) -> Unit,
        emptyNameMsg: String = "设备名称不能为空",
        emptyUrlMsg: String = "RTSP 地址不能为空",
        operateFailedMsg: String = "操作失败"
    ) {
        if (cameraData.name.isBlank()) { onResult(CameraResult.Error(emptyNameMsg)); return }
        // Only null or empty URLs are rejected here, so a whitespace-only URL passes, unlike the
        // isBlank check in saveNewCamera.
        if (cameraData.rtspUrl.isNullOrEmpty()) { onResult(CameraResult.Error(emptyUrlMsg)); return }

        updateCameraInDatabase(context, cameraData, scope, onResult, operateFailedMsg)
    }

    /**
     * 保存到数据库
     */
    private fun saveCameraToDatabase(
        context: Context,
        cameraData: CameraData,
        scope: CoroutineScope,
        onResult: (CameraResult) -> Unit
    ) {
        // With the default CoroutineScope(Dispatchers.IO), onResult runs on an IO thread, so
        // callers that touch UI must switch threads themselves.
        scope.launch {
            try {
                // 1. 获取当前本地已有的设备 (只查那两个本地的类型)
                val existingDevices = DeviceRepository.getInstance(context).getDevicesByUiIds(DeviceConstants.allLocalUiIds)

                // 2. 自动分配设备索引号
                val deviceIndex = DeviceConstants.MAX_LOCAL_DEVICE_INDEX - existingDevices.size
                // In the deviceIndex calculation above, three existing local devices give 100000 -
                // 3 = 99997, so each newer device gets a smaller index.
                val finalDeviceId = cameraData.deviceId
                // This when has no else branch, so it compiles only while these two cases cover
                // every CameraType.
                val finalUiId = when (cameraData.type) {
                    CameraType.DIY -> DeviceConstants.DIY_CAMERA_UI_ID
                    CameraType.RTSP -> DeviceConstants.RTSP_CAMERA_UI_ID
                }

                // A null rtspUrl is stored as an empty string. createSeq holds the creation time
                // in milliseconds.
                val finalTags = mapOf(
                    "rtspUrl" to (cameraData.rtspUrl ?: ""),
                    "createSeq" to cameraData.createTime
                )

                val newDeviceEntity = DeviceEntity(
                    deviceId = finalDeviceId,
                    // 统一使用 "device" 字符串作为 deviceType
                    type = "device",
                    name = cameraData.name,
                    uiId = finalUiId,
                    tags = finalTags,
                    index = deviceIndex
                )
                // 把加工好的 DeviceEntity 写入数据库
                DeviceRepository.getInstance(context).upsertDevice(newDeviceEntity)

                Logger.i(TAG, "saveCamera: 保存成功, $newDeviceEntity")
                onResult(CameraResult.Success)

            } catch (e: Exception) {
                // Any exception from the repository lands here, and its message is passed to the
                // caller.
                Logger.e(TAG, "saveCamera失败: $e")
                onResult(CameraResult.Error("保存失败: ${e.message}"))
            }
        }
    }

    /**
     * 更新到数据库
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
                val deviceRepo = DeviceRepository.getInstance(context)
                val targetDeviceId = cameraData.deviceId
                // 1. 找到这个设备
                val existingDevice = deviceRepo.getDeviceById(targetDeviceId)

                // An unknown deviceId is reported with the generic message, and nothing is
                // written.
                if (existingDevice == null) {
                    Logger.e(TAG, "设备不存在, deviceId=$targetDeviceId")
                    onResult(CameraResult.Error(operateFailedMsg))
                    return@launch
                }
                // 2. 只修改 name 和 tags 里面的 rtspUrl
                val currentTags = existingDevice.tags?.toMutableMap() ?: mutableMapOf()
                // The existing tags are copied first, so other keys such as createSeq survive and
                // only rtspUrl is replaced.
                currentTags["rtspUrl"] = cameraData.rtspUrl ?: ""

                // copy keeps deviceId, type, uiId and index unchanged, so upsert overwrites the
                // same row.
                val updatedDevice = existingDevice.copy(
                    name = cameraData.name,
                    tags = currentTags
                )
                // 3. 存进去里面
                deviceRepo.upsertDevice(updatedDevice)

                Logger.i(TAG, "updateCamera: 更新成功, $updatedDevice")
                onResult(CameraResult.Success)

            } catch (e: Exception) {
                Logger.e(TAG, "updateCamera失败: $e")
                // Unlike a failed save, the exception text is only logged, and the caller receives
                // the generic message.
                onResult(CameraResult.Error(operateFailedMsg))
            }
        }
    }
}
