/*
 * Holds the latest weather city data in a state flow that collectors observe, and refreshes it
 * either from an HTTP request or from single-field updates. One process-wide instance is created
 * lazily with double-checked locking. requestCityInfo runs requests one at a time behind a mutex,
 * stores a successful response and turns every outcome into an int code. startWeatherPolling
 * launches one IO coroutine that waits for the init flag, then repeatedly requests with the local
 * coordinates and sleeps; stopWeatherPolling cancels it.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.LocationUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock

/**
 * 城市信息仓库（单例模式）
 * 持有天气城市数据，提供统一访问点
 */
class CityInfoRepository(private val context: Context) {

    companion object {
        private const val TAG = "CityInfoRepository"

        @Volatile
        private var instance: CityInfoRepository? = null

        @Volatile
        var isRequestingPending = false


        /**
         * The first caller's context wins and later contexts are ignored; storing the application
         * context keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): CityInfoRepository {
            return instance ?: synchronized(this) {
                instance ?: CityInfoRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val _cityInfoFlow = MutableStateFlow<CityInfoResponse?>(null)
    /**
     * SupervisorJob keeps one failed child, such as a crashed polling loop, from cancelling the
     * scope for later launches.
     */
    private val scope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.SupervisorJob() + Dispatchers.IO
    )
    private val _requestMutex = kotlinx.coroutines.sync.Mutex()
    val cityInfoFlow: Flow<CityInfoResponse?>
        get() = _cityInfoFlow

    val cityInfo: CityInfoResponse?
        get() = _cityInfoFlow.value

    /**
     * 更新城市数据
     */
    fun setCityInfo(cityInfo: CityInfoResponse?) {
        _cityInfoFlow.value = cityInfo
    }


    /**
     * Unknown keys are ignored, and a non-numeric value such as weather "abc" throws
     * NumberFormatException, which is logged and leaves the state unchanged; ("weather", "3")
     * calls setWeather(3).
     */
    fun setCityInfo(key: String, value: String) {
        try {
            when (key) {
                "temperature" -> setTemperature(value.toDouble())
                "weather" -> setWeather(value.toInt())
                "tempRange" -> setTempRange(value)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "更新天气信息失败：$e")
        }
    }


    /**
     * 更新 CityInfo 中的温度
     */
    fun setTemperature(temperature: Double) {
        Logger.i(TAG, "长连接更新温度 $temperature")
        val current = _cityInfoFlow.value
        // With no full response stored yet, current is null and the update is dropped, so field
        // updates only patch existing data.
        _cityInfoFlow.value = current?.copy(temperature = temperature)
    }

    /**
     * 更新 CityInfo 中的温度范围
     */
    fun setTempRange(tempRange: String) {
        Log.d(TAG, "长连接更新温度范围 $tempRange")
        val current = _cityInfoFlow.value
        _cityInfoFlow.value = current?.copy(tempRange = tempRange)
    }

    /**
     * 更新 CityInfo 中的天气代码
     */
    fun setWeather(weather: Int) {
        Log.d(TAG, "长连接更新天气代码 $weather")
        val current = _cityInfoFlow.value
        _cityInfoFlow.value = current?.copy(weather = weather)
    }

    /**
     * 主动请求城市信息
     * @param cityId 城市ID（可选，默认使用当前城市）
     * @return 请求结果，0 表示成功，否则为错误码
     */
    suspend fun requestCityInfo(
        geo: String? = null,

        days: Int? = 7,

        cityId: String? = cityInfo?.cityId,
    ): Int {
        // The cityId default is read from the current state at call time, so before the first
        // success it is null; the mutex makes a manual call wait for a polling call rather than
        // overlap.
        return _requestMutex.withLock {
            isRequestingPending = true
            try {
                // ✅ 构建请求参数
                val request = CityInfoRequest(context, geo, days, cityId)
                Log.d(TAG, "开始获取城市信息数据 ${request.getQueryParams()}")

                // ✅ 执行HTTP请求
                val result = HttpClient.getInstance().execute(request)
                // ✅ 处理结果
                if (!result.isSuccess) {
                    // error throws IllegalStateException, which the catch below turns into 500, so
                    // transport failures return 500 while a non-zero server code is returned
                    // unchanged.
                    error(result.exceptionOrNull()?.message ?: "未知错误")
                }
                val response = result.getOrNull()!!
                if (response.code == 0) {
                    // ✅ 请求成功，保存数据
                    setCityInfo(response)
                    Log.d(TAG, "成功获取城市信息数据: $response")
                    0  // 成功返回0
                } else {
                    // ✅ error不为0，返回错误码
                    Logger.e(TAG, "error 不为 0: response=$response")
                    response.code
                }
            } catch (e: Exception) {
                Logger.e(TAG, "获取城市信息失败: ${e.message}")
                500
            } finally {
                isRequestingPending = false
            }
        }
    }

    private var _weatherPollingJob: Job? = null

    fun startWeatherPolling(interval: Long) {
        synchronized(this) {
            // A second start while the job runs does nothing, so the running loop keeps its
            // original interval.
            if (_weatherPollingJob?.isActive == true) return

            // The job suspends until the init flag emits true before its first request.
            _weatherPollingJob = scope.launch {
                // 等待参数初始化完成
                SecureConfigManager.getBooleanFlow("INIT_DEVICE_SYSTEM_PARAMS")
                    .first { it }

                Logger.d(TAG, "初始化流程完成，开始请求天气接口")

                while (isActive) {
                    try {
                        val locationInfo = CommonDataRepository.getLocalWeatherLocationInfo()
                        val location = LocationUtils.formatLatLon(
                            locationInfo?.lat,
                            locationInfo?.lon
                        )
                        // The returned code is ignored here; failures are already logged inside
                        // requestCityInfo.
                        requestCityInfo(geo = location)
                    } catch (e: Exception) {
                        Log.e(TAG, "请求天气失败", e)
                    }

                    // The wait starts after the request finishes, so one cycle takes request time
                    // plus interval; cancellation during the delay ends the loop.
                    delay(interval)
                }
            }

            Logger.d(TAG, "开启天气轮询")
        }
    }

    fun stopWeatherPolling() {
        synchronized(this) {
            _weatherPollingJob?.cancel()
            _weatherPollingJob = null
            Logger.d(TAG, "结束天气轮询")
        }
    }
}
