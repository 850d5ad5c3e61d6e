/*
 * Creates a new DIY camera device from a name and an image path. saveNewCamera checks both values,
 * then builds a CameraData with a random id and the current time and carries the image path in
 * rtspUrl. saveCameraToDatabase turns that CameraData into a DeviceEntity inside a viewModelScope
 * coroutine and upserts it. The result reaches the caller through onResult.
 */
package com.galrenex.nspanelpro.ui.viewmodel.camera

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.nspanelpro.config.LocalDeviceUiId
import com.veltaFen.R
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * DIY摄像头ViewModel
 * 用于管理DIY摄像头的状态和逻辑
 */
class DIYCameraViewModel : ViewModel() {
    
    /**
     * 保存新DIY摄像头
     * @param context 上下文
     * @param deviceName 设备名称
     * @param imagePath 图片路径
     * @param onResult 结果回调
     */
    fun saveNewCamera(
        context: Context,
        deviceName: String,
        imagePath: String,
        onResult: (CameraResult) -> Unit
    ) {
        // The name is checked before the path, and only the first failure is reported; a
        // whitespace-only value counts as blank.
        if (deviceName.isBlank()) {
            onResult(CameraResult.Error(context.getString(R.string.DIY_CAMERA_ADD_NO_DEVICE_NAME)))
            return
        }
        
        if (imagePath.isBlank()) {
            onResult(CameraResult.Error(context.getString(R.string.DIY_CAMERA_ADD_NO_IMAGE_PATH)))
            return
        }
        
        // 图片路径放在rtspUrl中传递，保存时写入tags的imagePath
        val cameraData = CameraData(
            deviceId = UUID.randomUUID().toString(),
            name = deviceName,
            rtspUrl = imagePath,
            createTime = System.currentTimeMillis(),
            type = CameraType.DIY
        )
        
        saveCameraToDatabase(context, cameraData, onResult)
    }
    

    /**
     * 将摄像头数据保存到数据库
     * @param context 上下文
     * @param cameraData 摄像头数据
     * @param onResult 结果回调
     */
    private fun saveCameraToDatabase(
        context: Context,
        cameraData: CameraData,
        onResult: (CameraResult) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val deviceRepository = DeviceRepository.getInstance(context)
                // Counts every device whose uiId is any LocalDeviceUiId value, not only DIY
                // cameras.
                val devices = deviceRepository.getDevicesByUiIds(LocalDeviceUiId.allValues)

                // 序号随已有本地设备数量递减
                val deviceSeq = 100000 - devices.size
                val deviceEntity = DeviceEntity(
                    deviceId = cameraData.deviceId,
                    type = "device",
                    name = cameraData.name,
                    uiId = LocalDeviceUiId.DIY_CAMERA.value,
                    apikey = UUID.randomUUID().toString(),
                    tags = mapOf("imagePath" to (cameraData.rtspUrl ?: ""), "createSeq" to cameraData.createTime),
                    index = deviceSeq
                )

                Log.i(TAG, "saveCamera: 保存DIY摄像头设备: ${deviceEntity}")

                DeviceRepository.getInstance(context).upsertDevice(deviceEntity)

                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Log.e(TAG, "保存DIY摄像头失败", e)
                // Unlike the settings view model, the error text includes the exception message
                // after a fixed prefix.
                onResult(CameraResult.Error("保存失败: ${e.message}"))
            }
        }
    }

    companion object {
        private const val TAG = "DIYCameraViewModel"
    }
}
