/*
 * Holds the editable name and image path of an existing DIY camera, validates them, and writes
 * them onto the stored device record or deletes that record. initData seeds deviceId, deviceName
 * and imagePath, and must run before updateCamera or deleteCamera, since both act on deviceId.
 * updateCamera runs its checks synchronously; only when they all pass does it start a
 * viewModelScope coroutine that reads the stored device, merges the new values into it and upserts
 * it. Each outcome reaches the caller through the onResult callback, once per call.
 */
package com.galrenex.nspanelpro.ui.viewmodel.camera

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.common.repository.DeviceRepository
import com.veltaFen.R
import kotlinx.coroutines.launch

/**
 * DIY摄像头设置页面的ViewModel
 * 用于管理DIY摄像头设置的状态和数据加载
 */
class DIYCameraSettingsViewModel : ViewModel() {
    /**
     * Assigned only inside initData, and only while still empty; it is the key used for both the
     * update lookup and the delete.
     */
    var deviceId: String = ""
        private set

    /**
     * 摄像头名称
     */
    val deviceName = MutableLiveData("")

    /**
     * 摄像头图标地址，从这里取出imagePath,设置到UI上
     */
    val imagePath = MutableLiveData("")

    /**
     * 初始化数据
     * @param deviceId 设备ID
     * @param deviceName 设备名称
     * @param imagePath 图片路径
     */
    fun initData(deviceId: String, deviceName: String?, imagePath: String?) {
        // Each value is taken only while the current one is empty, so a second initData call does
        // not replace a name or path already set; a null argument stores "".
        if (this.deviceId.isEmpty()) {
            this.deviceId = deviceId
        }
        if(this.deviceName.value.isNullOrEmpty()){
            this.deviceName.value = deviceName ?: ""
        }
        if(this.imagePath.value.isNullOrEmpty()){
            this.imagePath.value = imagePath ?: ""
        }
    }

    /**
     * 更新摄像头信息
     * @param context 上下文
     * @param onResult 结果回调函数
     */
    fun updateCamera(context: Context, onResult: (CameraResult) -> Unit) {
        // The checks run in the order name, path, deviceId, and only the first failure is
        // reported; a whitespace-only value counts as blank.
        val name = deviceName.value ?: ""
        val path = imagePath.value ?: ""
        if (name.isBlank()) {
            onResult(CameraResult.Error(context.getString(R.string.DIY_CAMERA_ADD_NO_DEVICE_NAME)))
            return
        }
        if (path.isBlank()) {
            onResult(CameraResult.Error(context.getString(R.string.DIY_CAMERA_ADD_NO_IMAGE_PATH)))
            return
        }
        if (deviceId.isBlank()) {
            Log.e(TAG, "deviceId is blank, cannot update")
            onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
            return
        }
        // Only deviceId, name and imagePath of this object are read later; rtspUrl stays null for
        // updates.
        val cameraData = CameraData(
            deviceId = deviceId,
            name = name,
            rtspUrl = null,
            imagePath = path,
            type = CameraType.DIY
        )
        updateCameraInDatabase(context, cameraData, onResult)
    }

    /**
     * 将摄像头数据更新到数据库
     * @param context 上下文
     * @param cameraData 摄像头数据
     * @param onResult 结果回调函数
     */
    private fun updateCameraInDatabase(
        context: Context,
        cameraData: CameraData,
        onResult: (CameraResult) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val repository = DeviceRepository.getInstance(context)
                // 查询出当前设备
                val existingDevice = repository.getDeviceById(cameraData.deviceId)
                // A missing record is reported as a generic failure, and no new device is created.
                if(existingDevice == null){
                    Log.e(TAG, "设备不存在, deviceId: ${cameraData.deviceId}")
                    onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
                    return@launch
                }
                // 更新需要更新的字段
                val mutableMap = existingDevice.tags?.toMutableMap() ?: mutableMapOf()
                mutableMap["imagePath"] = cameraData.imagePath ?: ""
                // copy changes only name and tags, so uiId, apikey, index and the other fields
                // keep their stored values.
                val deviceUpdate = existingDevice.copy(
                    name = cameraData.name,
                    tags = mutableMap,
                )
                // 更新设备
                repository.upsertDevice(deviceUpdate)

                Log.i(TAG, "updateCamera: 更新DIY摄像头设备到数据库了, deviceEntity: $deviceUpdate")
                
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Log.e(TAG, "更新DIY摄像头失败", e)
                onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
            }
        }
    }

    /**
     * 删除摄像头
     * @param context 上下文
     * @param onResult 结果回调函数
     */
    fun deleteCamera(context: Context, onResult: (CameraResult) -> Unit) {
        // Deletes by the deviceId captured in initData; success is reported as soon as
        // deleteDeviceById returns without throwing.
        viewModelScope.launch {
            try {
                DeviceRepository.getInstance(context).deleteDeviceById(deviceId)

                Log.i(TAG, "deleteCamera: 删除摄像头设备: $deviceId")
                
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Log.e(TAG, "删除摄像头失败", e)
                onResult(CameraResult.Error(context.getString(R.string.OPERATE_FAILED)))
            }
        }
    }

    companion object {
        private const val TAG = "DIYCameraSettingsViewModel"
    }
}
