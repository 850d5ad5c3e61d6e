/*
 * Keeps one shared instance that manages camera devices stored in DeviceRepository. deleteCamera
 * deletes a device in a coroutine and reports the outcome through a callback.
 * loadCamerasFromDatabase reads the devices whose UI ids are in the local UI id set and turns each
 * one's tags into a CameraData. reportCameraList sends that list over the WebSocket service as an
 * Update report. Each method catches its own exceptions and logs them, so no failure reaches the
 * caller.
 */
package com.galrenex.common.manager.camera.base

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.camera.rtsp.RTSPCameraManager
import com.galrenex.common.model.CameraData
import com.galrenex.common.model.CameraResult
import com.galrenex.common.model.CameraType
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class BaseCameraManager private constructor() {

    // 使用 lazy 委托，确保线程安全的单例初始化
    companion object {
        private const val TAG = "RTSPCameraManager"
        /**
         * The instance is built on the first getInstance call, and every later call returns that
         * same object.
         */
        private val lazyInstance by lazy { BaseCameraManager() }
        fun getInstance() = lazyInstance
    }

    // 删除摄像头
    fun deleteCamera(
        context: Context,
        deviceId: String,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
        onResult: (CameraResult) -> Unit,
        operateFailedMsg: String = "操作失败"
    ) {
        // The default scope is a new IO scope on each call and nothing cancels it, so onResult
        // runs on an IO worker thread and not on the main thread.
        scope.launch {
            try {
                DeviceRepository.getInstance(context).deleteDeviceById(deviceId)
                Logger.i(TAG, "deleteCamera: 删除成功, deviceId=$deviceId")
                onResult(CameraResult.Success)
            } catch (e: Exception) {
                Logger.e(TAG, "deleteCamera失败: $e")
                // The caller gets its own message and not the exception's text.
                onResult(CameraResult.Error(operateFailedMsg))
            }
        }
    }

    // 从数据库加载摄像头数据
    suspend fun loadCamerasFromDatabase(context: Context): List<CameraData> {
        // The list is returned even if an exception stops the loop, so a failure partway through
        // yields the cameras read up to that point.
        val cameraList = mutableListOf<CameraData>()
        try {
            val deviceRepository = DeviceRepository.getInstance(context)
            // 获取所有摄像头设备UI ID
            val allCameraUiIds = RTSPCameraManager.DeviceConstants.allLocalUiIds
            // 从数据库获取所有该类型设备
            val devices = deviceRepository.getDevicesByUiIds(allCameraUiIds)
            devices.forEach { device ->
                // 打印每个设备的基本信息
                Logger.d(TAG, "处理设备: ${device.deviceId}, 名称: ${device.name}, uiId: ${device.uiId}")
                // 从tags中解析rtspUrl、createSeq和imagePath
                val url = device.tags?.get("rtspUrl")?.toString() ?: ""
                // The value is kept only if it is a Long. A tag stored as another type, such as an
                // Int 5, becomes 0L.
                val createSeq = device.tags?.get("createSeq") as? Long ?: 0L
                val imagePath = device.tags?.get("imagePath")?.toString() ?: ""
                // 根据uiId确定摄像头类型
                val cameraType = when (device.uiId) {
                    10002 -> CameraType.RTSP
                    10001 -> CameraType.DIY
                    else -> {
                        Logger.w(TAG, "未知的摄像头类型 uiId: ${device.uiId}")
                        // Any uiId other than 10002 or 10001 is logged and then treated as RTSP.
                        CameraType.RTSP
                    }
                }
                val cameraData = CameraData(
                    deviceId = device.deviceId,
                    name = device.name,
                    rtspUrl = url,
                    imagePath = imagePath,
                    createTime = createSeq,
                    type = cameraType
                )
                cameraList.add(cameraData)
                Logger.d(TAG, "添加摄像头: ${cameraData.name}, URL: $url, 类型: $cameraType")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "从数据库加载摄像头数据时出错: $e")
        }
        return cameraList
    }

    /**
     * 摄像头上报
     */
    suspend fun reportCameraList(context: Context) {
        try {
            val webSocketService = ServiceManager.webSocketService
            // 本地数据
            val localCameraList = loadCamerasFromDatabase(context)
            val reportData = mutableMapOf<String, Any?>()
            // When rtspUrl is empty, imagePath is sent under the rtspUrl key. For example, a url
            // of "" with an imagePath of "/a.jpg" sends "/a.jpg".
            reportData["cameraList"] = localCameraList.map {data ->
                mapOf(
                    "deviceId" to data.deviceId,
                    "name" to data.name,
                    // 没有 rtspUrl 时改用图片路径
                    "rtspUrl" to (if (data.rtspUrl.isNullOrEmpty()) data.imagePath else data.rtspUrl),
                    "type" to data.type.name, // 添加类型字段
                    "createTime" to data.createTime
                )
            }
            Logger.d(TAG, "本地所有摄像头数据 $localCameraList")
            // If webSocketService is null, res is null and the else branch runs.
            var res: JSONObject?= webSocketService?.reportDeviceMessage(StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, reportData)

            // getInt throws when the reply has no "error" key, and the catch below handles that
            // case.
            if (res?.getInt("error") == 0) {
                Logger.d(TAG, "摄像头上报成功 res > $res")
            } else {
                // error throws IllegalStateException, which the catch below only logs, so the
                // caller cannot tell that the report failed.
                error("error 不等于 0，res=$res")
            }

        } catch (e: Exception) {
            Logger.e(TAG, "摄像头上报失败 $e")
        }
    }
}
