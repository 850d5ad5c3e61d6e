/*
 * Validates user-entered RTSP or DIY cameras and saves, updates or deletes them as device rows
 * through DeviceRepository. Public methods check input synchronously and report a failure straight
 * to onResult. The repository work then runs in a viewModelScope coroutine, which reports Success
 * or Error through the same callback. New cameras get a fresh random deviceId and a count-based
 * index, while updates rewrite only the name and the rtspUrl tag of the stored row.
 */
package com.galrenex.nspanelpro.ui.activity.camera

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.nspanelpro.config.LocalDeviceUiId
import com.veltaFen.R
import java.util.UUID
import kotlinx.coroutines.launch

class RTSPCameraViewModel : ViewModel() {
    
    companion object {
        private const val TAG = "RTSPCameraViewModel"
    }
    
    /**
     * 保存新的摄像头
     */
    fun saveNewCamera(
        context: Context,
        deviceName: String,
        rtspUrl: String,
        cameraType: CameraType,
        onResult: (CameraResult) -> Unit
    ) {
        // A whitespace-only name counts as missing; this check returns before any coroutine
        // starts, so onResult runs on the caller's thread.
        if (deviceName.isBlank()) {
            onResult(CameraResult.Error(context.getString(R.string.DIY_CAMERA_ADD_NO_DEVICE_NAME)))
            return
        }
        
        if (rtspUrl.isBlank()) {
            onResult(CameraResult.Error(context.getString(R.string.CAMERA_RTSP_URL_PLACEHOLDER)))
            return
        }
        
        // deviceId is a new random UUID, so saving the same name and URL twice creates two
        // separate devices.
        val cameraData = CameraData(
            deviceId = UUID.randomUUID().toString(),
            name = deviceName,
            rtspUrl = rtspUrl,
            createTime = System.currentTimeMillis(),
            type = cameraType
        )
        
        saveCameraToDatabase(context, cameraData, onResult)
    }
    
    /**
     * 更新现有的摄像头
     */
    fun updateCamera(
        context: Context,
        cameraData: CameraData,
        onResult: (CameraResult) -> Unit
    ) {
        // isEmpty lets a whitespace-only name through here, unlike the isBlank check in
        // saveNewCamera; rtspUrl is nullable on CameraData, hence isNullOrEmpty below.
        if (cameraData.name.isEmpty()) {
            onResult(CameraResult.Error(context.getString(R.string.DIY_CAMERA_ADD_NO_DEVICE_NAME)))
            return
        }
        
        if (cameraData.rtspUrl.isNullOrEmpty()) {
            onResult(CameraResult.Error(context.getString(R.string.CAMERA_RTSP_URL_PLACEHOLDER)))
            return
        }
        
        updateCameraInDatabase(context, cameraData, onResult)
    }
    
    /**
     * 保存摄像头到数据库
     */
    private fun saveCameraToDatabase(
        context: Context,
        cameraData: CameraData,
        onResult: (CameraResult) -> Unit
    ) {
        // The callback runs inside this coroutine on viewModelScope's main dispatcher; if the
        // ViewModel is cleared first, the job is cancelled and onResult may never be called.
        viewModelScope.launch {
            try {
                // 计算序列号
                val localDevices = DeviceRepository.getInstance(context)
                    .getDevicesByUiIds(LocalDeviceUiId.allValues)
                
                // The index counts down as local devices accumulate: with 3 matching devices
                // stored, the new camera gets 100000 - 3 = 99997.
                val seq = 100000 - localDevices.size
                
                // 根据摄像头类型设置 uiId
                val uiId = when (cameraData.type) {
                    // The when covers both CameraType values, so it needs no else branch.
                    CameraType.DIY -> LocalDeviceUiId.DIY_CAMERA.value
                    CameraType.RTSP -> LocalDeviceUiId.RTSP_CAMERA.value
                }
                
                // apikey gets its own random UUID, separate from deviceId; the URL is kept in
                // tags, with createTime stored under createSeq.
                val deviceEntity = DeviceEntity(
                    deviceId = cameraData.deviceId,
                    type = "device",
                    name = cameraData.name,
                    uiId = uiId,
                    apikey = UUID.randomUUID().toString(), // 使用 UUID 作为 mac
                    tags = mapOf(
                        "rtspUrl" to (cameraData.rtspUrl ?: ""),
                        "createSeq" to cameraData.createTime
                    ),
                    index = seq
                )
                
                Logger.i(TAG, "saveCamera: 保存${cameraData.type}摄像头设备: $deviceEntity")
                // 保存到数据库
                DeviceRepository.getInstance(context).upsertDevice(deviceEntity)
                Logger.i(TAG, "saveCamera: 保存${cameraData.type}摄像头设备到数据库了, deviceEntity: $deviceEntity")
                
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Logger.e(TAG, "保存摄像头失败: $e")
                // Unlike the other failures, this message is a literal prefix plus the exception
                // text rather than a string resource.
                onResult(CameraResult.Error("保存失败: ${e.message}"))
            }
        }
    }
    
    /**
     * 更新数据库中的摄像头
     */
    private fun updateCameraInDatabase(
        context: Context,
        cameraData: CameraData,
        onResult: (CameraResult) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // 先从数据库获取现有的设备
                val existingDevice = DeviceRepository.getInstance(context).getDeviceById(cameraData.deviceId)
                // A missing row is reported as OPERATE_FAILED instead of being inserted, so
                // updateCamera never creates devices.
                if (existingDevice == null) {
                    Logger.e(TAG, "设备不存在, deviceId: ${cameraData.deviceId}")
                    onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
                    return@launch
                }
                
                // 更新 tags 中的 RTSP URL
                val updatedTags = existingDevice.tags?.toMutableMap() ?: mutableMapOf()
                // Other existing tags, including createSeq when present, are kept; only rtspUrl is
                // overwritten, with an empty string when the new URL is null.
                updatedTags["rtspUrl"] = cameraData.rtspUrl ?: ""
                // 保留原有的 uiId，不修改
                
                val deviceEntity = existingDevice.copy(
                    name = cameraData.name,
                    tags = updatedTags
                )
                
                // Because the entity is a copy of the stored row, deviceId, apikey and index carry
                // over unchanged.
                Logger.i(TAG, "updateCamera: 更新摄像头设备: $deviceEntity")
                // 保存到数据库
                DeviceRepository.getInstance(context).upsertDevice(deviceEntity)
                Logger.i(TAG, "updateCamera: 更新摄像头设备到数据库了, deviceEntity: $deviceEntity")
                
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Logger.e(TAG, "更新摄像头失败: $e")
                onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
            }
        }
    }
    
    /**
     * 删除摄像头
     */
    fun deleteCamera(
        context: Context,
        deviceId: String,
        onResult: (CameraResult) -> Unit
    ) {
        // No validation here: any deviceId string goes straight to the repository, and Success is
        // reported once deleteDeviceById returns without throwing.
        viewModelScope.launch {
            try {
                DeviceRepository.getInstance(context).deleteDeviceById(deviceId)
                Logger.i(TAG, "deleteCamera: 删除摄像头设备: $deviceId")
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Logger.e(TAG, "删除摄像头失败: $e")
                onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
            }
        }
    }
    
}
