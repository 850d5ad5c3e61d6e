/*
 * Keeps device-wide settings (controller info, local time zone, weather city, display, language,
 * volume and custom domain) as strings under fixed keys in SecureConfigManager, while the
 * temperature unit comes from DeviceInfoRepository. Structured values are written as Gson JSON and
 * parsed back on read, and an empty stored string means the value was never set, which gives null.
 * Most settings have a one-shot getter and a Flow built on getStringFlow for the same key. The
 * 24-hour flag is derived from the stored time zone record, and reportWeatherCityInfo reads the
 * saved weather location and sends it over the websocket service.
 */
package com.galrenex.common.repository

import android.util.Log
import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CustomDomainInfo
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 通用数据仓库 - 处理系统通用数据如天气、时区、语言等
 */
object CommonDataRepository {
    
    private const val TAG = "CommonDataRepository"
    private val gson = Gson()
    
    /**
     * value is the integer code kept in the device info under "panelUnit", and sign is the display
     * suffix for a temperature.
     */
    enum class TemperatureUnit(val value: Int, val sign: String) {
        Celsius(0, "℃"),
        Fahrenheit(1, "℉");
        
        companion object {
            fun fromValue(value: Int): TemperatureUnit {
                // Any unknown code falls back to Celsius, so fromValue(2) returns Celsius rather
                // than failing.
                return entries.find { it.value == value } ?: Celsius
            }
        }
    }

    // 观察设备信息变化以获取温度单位（使用 DeviceInfoRepository 的参数 `panelUnit`）
    fun getTemperatureUnitFlow(): Flow<Int> {
        // The anonymous TypeToken subclass keeps the Int type at runtime for parsing, and
        // Celsius.value (0) is returned while "panelUnit" is absent.
        return DeviceInfoRepository.getDeviceInfoParamFlow("panelUnit", object : TypeToken<Int>() {}.type, TemperatureUnit.Celsius.value)
    }

    /**
     * Does a one-shot read with the same key, type and default as the Flow version above, so both
     * agree on the fallback.
     */
    fun getTemperatureUnit(): Int {
        return DeviceInfoRepository.getDeviceInfoParam("panelUnit", object : TypeToken<Int>() {}.type, TemperatureUnit.Celsius.value)
    }

    //--------------- Controller ---------------
    
    /**
     * 设置Controller信息
     */
    fun setMatterHubControllerInfo(controllerInfo: String) {
        Log.i(TAG, "开始设置Controller信息: $controllerInfo")
        // Each key string here and below is used by its setter, getter and Flow alike, so renaming
        // one without the others splits the stored value.
        SecureConfigManager.putString("MATTER_HUB_CONTROLLER_INFO", controllerInfo)
        Log.d(TAG, "已设置Controller信息")
    }
    
    /**
     * 获取controller信息
     */
    fun getMatterHubControllerInfo(): String {
        return SecureConfigManager.getString("MATTER_HUB_CONTROLLER_INFO", "")
    }

    //--------------- 本地时区信息 ---------------
    
    /**
     * 设置本地时区信息
     */
    fun setLocalTimeZoneInfo(localTimeZoneInfo: LocalTimeZoneInfo) {
        Log.i(TAG, "开始设置 localTimeZoneInfo 信息: $localTimeZoneInfo")
        // The record is stored as JSON so that getLocalTimeZoneInfo and getLocalTimeZoneInfoFlow
        // can parse it back with the same shared Gson instance.
        val localTimeZoneInfoStr = gson.toJson(localTimeZoneInfo)
        SecureConfigManager.putString("LOCAL_SETTING_TIMEZONE_INFO", localTimeZoneInfoStr)
        // 清除默认时区缓存，下次使用时重新读取
        TimeZone.setDefault(null)
        Log.d(TAG, "已设置 localTimeZoneInfo 信息")
    }
    
    /**
     * 获取本地时区信息
     */
    fun getLocalTimeZoneInfo(): LocalTimeZoneInfo? {
        val localTimeZoneInfoStr = SecureConfigManager.getString("LOCAL_SETTING_TIMEZONE_INFO", "")
        // There is no try here, so a malformed stored string makes gson.fromJson throw to the
        // caller, unlike getLocalWeatherLocationInfo and getCustomDomainInfo.
        return if (localTimeZoneInfoStr.isNotEmpty()) {
            gson.fromJson(localTimeZoneInfoStr, LocalTimeZoneInfo::class.java)
        } else {
            null
        }
    }
    
    /**
     * 观察本地时区信息变化
     */
    fun getLocalTimeZoneInfoFlow(): Flow<LocalTimeZoneInfo?> {
        // Each raw string the config emits is parsed separately, and an emitted empty string
        // becomes null.
        return SecureConfigManager.getStringFlow("LOCAL_SETTING_TIMEZONE_INFO", "").map { localTimeZoneInfoStr ->
            Log.d(TAG, "getLocalTimeZoneInfoFlow(): localTimeZoneInfo 信息: $localTimeZoneInfoStr")
            if (localTimeZoneInfoStr.isNotEmpty()) {
                gson.fromJson(localTimeZoneInfoStr, LocalTimeZoneInfo::class.java)
            } else {
                null
            }
        }
    }

    /**
     * Emits the raw JSON for callers that parse it themselves or only need to notice a change.
     */
    fun getLocalTimeZoneStrInfoFlow(): Flow<String> {
        return SecureConfigManager.getStringFlow("LOCAL_SETTING_TIMEZONE_INFO", "")
    }
    
    
    //--------------- 本地天气城市信息 ---------------
    
    /**
     * 设置本地天气城市信息
     */
    fun setLocalWeatherCityInfo(weatherCityInfo: String,) {
        Log.i(TAG, "开始设置 weatherCityInfo 信息: $weatherCityInfo")
        SecureConfigManager.putString("LOCAL_SETTING_WEATHER_CITY_INFO", weatherCityInfo)
        Log.d(TAG, "已设置 weatherCityInfo 信息")
    }

    /**
     * 设置自定义天气地址
     */
    fun setCustomWeatherCityInfo(
        lon: String,  //经度
        lat: String,  //纬度
        cityName: String,
        method: String = "manual",
    ) {
        // The constructor takes lat before lon, while this method takes lon first, so the argument
        // order must be kept when editing. Only cityName, lat, lon and method come from the
        // caller.
        val weatherLocationInfo = WeatherLocationInfo(
            "",
            "",
            "",
            cityName,
            lat,
            lon,
            "",
            false,
            true,
            method,
        )
        val weatherCityInfo = gson.toJson(weatherLocationInfo)
        // Storing through setLocalWeatherCityInfo keeps the same key and JSON form that
        // getLocalWeatherLocationInfo parses.
        setLocalWeatherCityInfo(weatherCityInfo)
    }

    /**
     * 获取本地天气城市信息
     */
    fun getLocalWeatherCityInfo(): String {
        return SecureConfigManager.getString("LOCAL_SETTING_WEATHER_CITY_INFO", "")
    }

    fun getLocalWeatherLocationInfo(): WeatherLocationInfo? {
        // A parse failure is logged and ends in null, so callers see a corrupt value the same way
        // as an unset one.
        try {
            val savedLocalWeatherCityInfo = getLocalWeatherCityInfo()
            if (savedLocalWeatherCityInfo.isNotEmpty()) {
                val localWeatherLocationInfo = Gson().fromJson(savedLocalWeatherCityInfo, WeatherLocationInfo::class.java)
                Log.d(TAG, "[getLocalWeatherLocationInfo] 从存储中获取到了 savedLocalWeatherCityInfo: $localWeatherLocationInfo")
                return localWeatherLocationInfo
            }
        }catch (e: Exception) {
            Logger.d(TAG, "[getLocalWeatherLocationInfo] catch error: ${e.message}")
        }
        return null
    }

    /**
     * 观察本地天气城市信息变化
     */
    fun getLocalWeatherCityInfoFlow(): Flow<String> {
        return SecureConfigManager.getStringFlow("LOCAL_SETTING_WEATHER_CITY_INFO", "")
    }
    
    //--------------- 本地显示/语言/音量 ---------------
    
    /**
     * 设置本地显示信息
     */
    fun setLocalDisplayInfo(localDisplayInfo: String) {
        Log.i(TAG, "开始设置 localDisplayInfo 信息: $localDisplayInfo")
        SecureConfigManager.putString("LOCAL_SETTING_DISPLAY_INFO", localDisplayInfo)
        Log.d(TAG, "已设置 localDisplayInfo 信息")
    }
    
    /**
     * 获取本地显示信息
     */
    fun getLocalDisplayInfo(): String {
        return SecureConfigManager.getString("LOCAL_SETTING_DISPLAY_INFO", "")
    }
    
    /**
     * 观察本地显示信息变化
     */
    fun getLocalDisplayInfoFlow(): Flow<String> {
        return SecureConfigManager.getStringFlow("LOCAL_SETTING_DISPLAY_INFO", "")
    }
    
    /**
     * 设置本地语言信息
     */
    fun setLocalLanguageInfo(localLanguageInfo: String) {
        Log.i(TAG, "开始设置 localLanguageInfo 信息: $localLanguageInfo")
        SecureConfigManager.putString("LOCAL_SETTING_LANGUAGE_INFO", localLanguageInfo)
        Log.d(TAG, "已设置 localLanguageInfo 信息")
    }
    
    /**
     * 获取本地语言信息
     */
    fun getLocalLanguageInfo(): String {
        return SecureConfigManager.getString("LOCAL_SETTING_LANGUAGE_INFO", "")
    }
    
    /**
     * 观察本地语言信息变化
     */
    fun getLocalLanguageFlow(): Flow<String> {
        return SecureConfigManager.getStringFlow("LOCAL_SETTING_LANGUAGE_INFO", "")
    }
    
    /**
     * 设置本地音量信息
     */
    fun setLocalVolumeInfo(localVolumeInfo: String) {
        Log.i(TAG, "开始设置 localVolumeInfo 信息: $localVolumeInfo")
        SecureConfigManager.putString("LOCAL_SETTING_VOLUME_INFO", localVolumeInfo)
        Log.d(TAG, "已设置 localVolumeInfo 信息")
    }
    
    /**
     * 获取本地音量信息
     */
    fun getLocalVolumeInfo(): String {
        return SecureConfigManager.getString("LOCAL_SETTING_VOLUME_INFO", "")
    }
    
    /**
     * 观察本地音量信息变化
     */
    fun getLocalVolumeFlow(): Flow<String> {
        return SecureConfigManager.getStringFlow("LOCAL_SETTING_VOLUME_INFO", "")
    }
    
    /**
     * 获取24小时制设置
     */
    fun getUse24HourSystem(): Boolean {
        val localTimeZoneInfo = getLocalTimeZoneInfo()
        // With no stored time zone record the device counts as 24-hour; otherwise the stored flag
        // decides.
        return if(localTimeZoneInfo == null) true else
            if (localTimeZoneInfo.use24HourSystem) true else false
    }
    
    /**
     * 观察24小时制设置变化
     */
    fun getUse24HourSystemFlow(): Flow<Boolean> {
        // Applies the same rule as getUse24HourSystem to every emission, so an unset record emits
        // true.
        return getLocalTimeZoneInfoFlow().map {
            if(it == null) true else it.use24HourSystem
        }
    }
    
    //--------------- 自定义域名信息 ---------------
    
    /**
     * 设置自定义域名信息
     */
    fun setCustomDomainInfo(customDomainInfo: CustomDomainInfo) {
        Log.i(TAG, "开始设置 customDomainInfo 信息: $customDomainInfo")
        val customDomainInfoStr = gson.toJson(customDomainInfo)
        SecureConfigManager.putString("LOCAL_WEB_CUSTOM_DOMAIN_INFO", customDomainInfoStr)
        Log.d(TAG, "已设置 customDomainInfo 信息")
    }
    
    /**
     * 获取自定义域名信息
     */
    fun getCustomDomainInfo(): CustomDomainInfo? {
        // The try covers both the config read and the JSON parse, and either failure returns null.
        try {
            val customDomainInfoStr = SecureConfigManager.getString("LOCAL_WEB_CUSTOM_DOMAIN_INFO", "")
            return if (customDomainInfoStr.isNotEmpty()) {
                gson.fromJson(customDomainInfoStr, CustomDomainInfo::class.java)
            } else {
                null
            }
        }catch (e: Exception) {
            Logger.d(TAG, "[getCustomDomainInfo] catch error: ${e.message}")
        }
        return null
    }
    
    /**
     * 观察自定义域名信息变化
     */
    fun getCustomDomainInfoFlow(): Flow<String> {
        // Unlike the time zone Flow, this one emits the raw JSON string, not a parsed
        // CustomDomainInfo.
        return SecureConfigManager.getStringFlow("LOCAL_WEB_CUSTOM_DOMAIN_INFO", "")
    }
    
    suspend fun reportWeatherCityInfo() {
        // A missing or unparseable location does not stop the report. With nothing saved, the
        // payload becomes {"weatherCityInfo": {"lon": "", "lat": "", "cityName": "", "method":
        // "auto"}}, whereas setCustomWeatherCityInfo stores "manual" by default.
        val localWeatherLocationInfo = getLocalWeatherLocationInfo()
        val deviceID = StaticDataManager.getDeviceID()
        val data = mapOf(
            "weatherCityInfo" to mapOf(
                "lon" to (localWeatherLocationInfo?.lon ?: ""),
                "lat" to (localWeatherLocationInfo?.lat ?: ""),
                "cityName" to (localWeatherLocationInfo?.name ?: ""),
                "method" to (localWeatherLocationInfo?.method ?: "auto")
            )
        )
        // When webSocketService is null, the safe call skips the report with no error and no log.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceID,
            IWebSocketService.ReportType.Update,
            data
        )
    }
}
