/*
 * Turns a device ID into a live MJPEG camera feed for a details screen, reporting progress through
 * a LOADING, PLAYING, ERROR or STOPPED state. initializeCamera looks up the device, reads the
 * stream address from its tags, checks it with isValidMjpegUrl and hands it to startMjpegStream.
 * That method opens the stream and publishes the resulting input stream and state. The one live
 * subscription is held in mjpegSubscription, which unsubscribe and onCleared release.
 */
package com.galrenex.nspanelpro.ui.viewmodel.camera

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.repository.DeviceRepository
import com.github.niqdev.mjpeg.Mjpeg
import com.github.niqdev.mjpeg.MjpegInputStream
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Subscription

class DIYCameraDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val deviceRepository = DeviceRepository.getInstance(application)

    enum class CameraState {
        IDLE,
        LOADING,
        PLAYING,
        ERROR,
        STOPPED
    }

    private val _cameraState = MutableLiveData<CameraState>()
    val cameraState: LiveData<CameraState> = _cameraState

    private val _mjpegStream = MutableLiveData<MjpegInputStream?>()
    val mjpegStream: LiveData<MjpegInputStream?> = _mjpegStream

    private var mjpegSubscription: Subscription? = null

    /**
     * Stays null until a lookup succeeds and is not reset when a later lookup fails.
     */
    var deviceEntity: DeviceEntity? = null

    fun initializeCamera(deviceId: String) {
        Log.d(TAG, "初始化摄像头，设备ID: $deviceId")

        // Set before the coroutine starts, so observers see LOADING at once.
        _cameraState.value = CameraState.LOADING

        viewModelScope.launch {
            try {
                // 从 Repository 获取设备实体
                val entity = deviceRepository.getDeviceById(deviceId)
                if (entity == null) {
                    Log.e(TAG, "未找到设备: $deviceId")
                    _cameraState.value = CameraState.ERROR
                    return@launch
                }

                deviceEntity = entity

                // 从 tags 中获取 MJPEG URL
                val extraInfo = entity.tags
                // A missing tags map, a missing key or a non-String value all become null here and
                // end in ERROR below.
                val mjpegUrl = extraInfo?.get("imagePath") as? String

                if (mjpegUrl.isNullOrEmpty()) {
                    Log.e(TAG, "设备未配置摄像头地址: $deviceId")
                    _cameraState.value = CameraState.ERROR
                    return@launch
                }

                // 验证URL格式
                if (!isValidMjpegUrl(mjpegUrl)) {
                    Log.e(TAG, "无效的 MJPEG URL 格式: $mjpegUrl")
                    _cameraState.value = CameraState.ERROR
                    return@launch
                }

                // 启动 MJPEG 流
                startMjpegStream(mjpegUrl)
            } catch (e: Exception) {
                Log.e(TAG, "初始化摄像头失败", e)
                _cameraState.value = CameraState.ERROR
            }
        }
    }

    private fun startMjpegStream(url: String) {
        Log.d(TAG, "开始播放 MJPEG 流: $url")

        // 取消之前的订阅
        mjpegSubscription?.unsubscribe()

        // 使用协程在 IO 线程执行网络请求
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The input stream is delivered only through the subscribe callbacks; this
                    // assignment just keeps the handle for later release.
                    mjpegSubscription = Mjpeg.newInstance().open(url)
                        .subscribe(
                            { inputStream ->
                                Log.d(TAG, "MJPEG 流连接成功, inputStream: $inputStream")
                                _mjpegStream.value = inputStream
                                _cameraState.value = CameraState.PLAYING
                            },
                            { error ->
                                Log.e(TAG, "MJPEG 流连接失败", error)
                                _cameraState.value = CameraState.ERROR
                            }
                        )
                } catch (e: Exception) {
                    Log.e(TAG, "启动 MJPEG 流异常", e)
                    // Switches to Main before setting the state because the catch runs inside the
                    // IO context.
                    withContext(Dispatchers.Main) {
                        _cameraState.value = CameraState.ERROR
                    }
                }
            }
        }
    }

    /**
     * 验证MJPEG URL格式是否正确
     */
    private fun isValidMjpegUrl(url: String): Boolean {
        if (url.isBlank()) return false

        // 检查基本格式
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false
        }

        // 检查URL是否包含有效的主机和端口
        return MJPEG_URL_PATTERN.matcher(url).matches()
    }

    fun unsubscribe() {
        // Only a still-active subscription is released, but the field is cleared either way, so
        // the method can be called repeatedly.
        if (mjpegSubscription != null && !mjpegSubscription!!.isUnsubscribed) {
            mjpegSubscription!!.unsubscribe()
            Log.d(TAG, "已取消 MJPEG 流订阅")
        }
        mjpegSubscription = null
    }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "ViewModel 被清理，停止摄像头")

        // 取消订阅
        if (mjpegSubscription != null && !mjpegSubscription!!.isUnsubscribed) {
            mjpegSubscription!!.unsubscribe()
            Log.d(TAG, "ViewModel清理：已取消 MJPEG 流订阅")
        }
        mjpegSubscription = null

        // Publishing STOPPED and a null stream tells any remaining observers the feed has ended.
        _cameraState.value = CameraState.STOPPED
        _mjpegStream.value = null
    }

    companion object {
        private const val TAG = "DIYCameraDetailsViewModel"

        // MJPEG URL格式验证正则表达式
        private val MJPEG_URL_PATTERN: Pattern = Pattern.compile(
            "^https?://[\\w.-]+(:\\d+)?/?.*$",
            Pattern.CASE_INSENSITIVE
        )
    }
}
