/*
 * Gathers the cached city weather, resolves a display city name, and pushes both as a JSON object
 * under WEATHER_NOTIFY, optionally to one sessionId. When no city info is cached, nothing is sent.
 * The city name comes from the local location if it is marked custom. Otherwise it comes from a
 * suspending WeatherService lookup on coordinates taken out of cityId. Failures anywhere,
 * including inside that lookup, are logged and swallowed by weatherInfoNotify.
 */
package com.galrenex.localweb.web.modules.sys.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.service.WeatherService
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "SysModule"

/** * 推送天气数据 通知 * - 无城市天气信息时跳过推送 * - 自定义城市优先使用其名称；否则根据 cityId 中的经纬度查询城市名 */
suspend fun weatherInfoNotify(sessionId: String? = null) {
    try {
        val context = LocalWebModule.requireContext()

        val localWeatherLocationInfo = CommonDataRepository.getLocalWeatherLocationInfo()

        val cityInfo = CityInfoRepository.getInstance(context).cityInfo

        if (cityInfo == null) {
            Logger.d(TAG, "没有城市天气信息，跳过推送")
            return
        }

        // 优先使用手动定位的自定义城市名；否则根据cityId中的经纬度查询城市名
        val fullCityName = (if (localWeatherLocationInfo?.isCustom == true) {
            localWeatherLocationInfo.name
        } else {
            null
        }) ?: getCityNameByCityId(cityInfo.cityId)

        Logger.d(TAG, "推送天气信息: weather=${cityInfo.weather}, temperature=${cityInfo.temperature}, tempRange=${cityInfo.tempRange}, cityName=$fullCityName")

        val iconUrl = "/api/v1/static/weather/${cityInfo.weather}.png"
        // tempRange is read as min,max. For example, "18, 25" gives 18.0 and 25.0. A missing or
        // non-numeric part gives null, which put writes as JSON null.
        val tempParts = cityInfo.tempRange.split(",").map { it.trim() }
        val tempMin = tempParts.getOrNull(0)?.toDoubleOrNull()
        val tempMax = tempParts.getOrNull(1)?.toDoubleOrNull()

        val data = buildJsonObject {
            put("weather", cityInfo.weather)
            put("temperature", cityInfo.temperature)
            put("tempMin", tempMin)
            put("tempMax", tempMax)
            put("cityName", fullCityName ?: "")
            put("iconUrl", iconUrl)
        }
        WsSessionManager.notify(SysActions.WEATHER_NOTIFY, data, sessionId = sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}

/** * 从cityId提取经纬度，调用城市查询接口获取城市名称（按用户语言设置） */
private suspend fun getCityNameByCityId(cityId: String): String? {
    val geo = WeatherService.extractGeo(cityId) ?: run {
        Logger.w(TAG, "无法从cityId提取经纬度: $cityId")
        return null
    }
    // 根据用户语言设置选择查询接口的lang参数
    val localeStr = SecureConfigManager.getString(ConfigConstants.LOCAL_WEB_LANGUAGE, "en-US")
    // Any locale starting with zh, such as zh-TW, maps to zh-CN. Everything else, including the
    // en-US default, maps to en.
    val apiLang = if (localeStr.startsWith("zh")) "zh-CN" else "en"
    return WeatherService.fetchCityName(geo, apiLang)
}
