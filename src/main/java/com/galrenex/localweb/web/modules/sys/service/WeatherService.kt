/*
 * Holds weather helpers in a singleton: it pulls coordinate text out of a city id, rewrites
 * coordinates as rounded and reversed pairs, triggers a repository weather refresh, and looks up
 * city names over HTTP. fetchCityName formats the coordinates first and uses them with the
 * language tag as the key into a map shared by all calls. Both suspend functions catch exceptions,
 * log them, and return false or null instead of throwing.
 */
package com.galrenex.localweb.web.modules.sys.service

import com.galrenex.common.http.HttpClient
import com.galrenex.common.http.apis.WeatherCityRequest
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.utils.LocationUtils
import com.galrenex.localweb.LocalWebModule
import java.util.Locale

/**
 * 天气服务。
 * 提供天气坐标提取、刷新天气信息、城市名称获取能力。
 *
 * 缓存策略：
 * - 城市名称：按坐标与语言首次获取后存入应用级内存缓存。
 */
internal object WeatherService {
    private const val TAG = "SysModule"

    /** 城市名称缓存（应用级，key=格式化坐标:语言标签, value=城市名） */
    private val cityNameCache = mutableMapOf<String, String>()

    /**
     * 提取天气模块所需的坐标信息。
     *
     * 返回 cityId 中 "WA@" 之后的部分；不含 "WA@" 时返回 cityId 本身。
     * 示例输入:
     * 1) "WA@29.424492,106.551423"
     * 2) null
     * 示例输出:
     * 1) "29.424492,106.551423"
     * 2) null
     *
     * @param cityId PluginCityInfo.id
     * @return 提取出的字符串，为空时返回 null
     */
    fun extractGeo(cityId: String?): String? {
        cityId ?: return null
        // substringAfter returns the whole string when "WA@" is absent, so plain coordinates pass
        // through unchanged, while an input of exactly "WA@" yields an empty string that becomes
        // null.
        val extracted = cityId.substringAfter("WA@")

        return extracted.takeIf { it.isNotEmpty() }
    }

    /**
     * 格式化坐标：将逗号分隔的两项顺序颠倒，数值保留两位小数。
     *
     * @param geo 逗号分隔的坐标字符串，如 "29.424492,106.551423"
     * @return 颠倒顺序后的字符串，如 "106.55,29.42"
     */
    fun formatGeo(geo: String): String {
        // For "29.424492,106.551423" the parts are reversed and rounded to give "106.55,29.42". A
        // part that does not parse as a number is kept unchanged, and Locale.ROOT keeps "." as the
        // decimal separator.
        return geo.split(",").reversed().joinToString(",") { str ->
            str.toDoubleOrNull()?.let { "%.2f".format(Locale.ROOT, it) } ?: str
        }
    }

    /**
     * 调用 CityInfoRepository 请求天气。
     *
     * @return true 表示请求成功，false 表示失败
     */
    suspend fun refreshWeather(): Boolean {
        return try {
            val context = LocalWebModule.requireContext()
            val loc = CommonDataRepository.getLocalWeatherLocationInfo()
            val coords = LocationUtils.formatLatLon(loc?.lat, loc?.lon)
            val repo = CityInfoRepository.getInstance(context)
            val result = repo.requestCityInfo(coords)
            // Only a repository result code of 0 counts as success.
            result == 0
        } catch (e: Exception) {
            Logger.e(TAG, "刷新天气异常: ${e.message}")
            false
        }
    }

    /**
     * 根据地理位置和语言获取城市名称。
     * 首次请求成功后存入应用级内存缓存。
     *
     * @param geo 坐标字符串，请求前经 formatGeo 处理
     * @param langTag 语言标签，如 "zh-CN"、"en-US" 等
     * @return 城市名称，获取失败返回 null
     */
    suspend fun fetchCityName(geo: String, langTag: String): String? {
        val formattedGeo = formatGeo(geo)
        val cacheKey = "$formattedGeo:$langTag"
        // The key looks like "106.55,29.42:zh-CN", so coordinates that differ only beyond two
        // decimals share one entry, and a hit skips the network request.
        cityNameCache[cacheKey]?.let {
            Logger.d(TAG, "命中城市名称缓存: key=$cacheKey, cityName=$it")
            return it
        }

        return try {
            val context = LocalWebModule.requireContext()
            val request = WeatherCityRequest(context, formattedGeo, langTag)
            val result = HttpClient.getInstance().execute(request)
            if (result.isSuccess) {
                // The first location's adm2 is used, and a null name is returned without being
                // cached, so the next call tries again.
                val cityName = result.getOrNull()?.locations?.firstOrNull()?.adm2
                if (cityName != null) {
                    cityNameCache[cacheKey] = cityName
                }
                Logger.d(TAG, "获取城市名称成功: geo=$formattedGeo, langTag=$langTag, cityName=$cityName")
                cityName
            } else {
                Logger.w(TAG, "获取城市名称失败: ${result.exceptionOrNull()?.message}")
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取城市名称异常: ${e.message}")
            null
        }
    }
}
