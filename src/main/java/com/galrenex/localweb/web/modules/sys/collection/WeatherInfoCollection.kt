/*
 * Starts an IO coroutine that watches the web language (default en-US), the stored city info and
 * the local weather city id. It calls weatherInfoNotify after each later change to any of them.
 * Any error is logged and ends the collection, and nothing restarts it.
 */
package com.galrenex.localweb.web.modules.sys.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.sys.notifier.weatherInfoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

private const val TAG = "SysModule"

/**
 * 监听天气信息并在变化时发出通知
 */
fun CoroutineScope.startWeatherInfoCollection() = launch(Dispatchers.IO) {
    try {
        val application = LocalWebModule.requireContext()
        combine(
            SecureConfigManager.getStringFlow(ConfigConstants.LOCAL_WEB_LANGUAGE, "en-US"),
            CityInfoRepository.getInstance(application).cityInfoFlow,
            CommonDataRepository.getLocalWeatherCityInfoFlow()
        ) { lang, cityInfo, cityId -> Triple(lang, cityInfo, cityId) }
            .drop(1)  // 跳过初始状态
            .catch { e ->
                Logger.e(TAG, "WeatherInfo collection error", e)
            }
            .collectLatest {
                // drop(1) skips the value formed when all three flows first emit, so startup does
                // not notify. collectLatest cancels a running notify call when a newer value
                // arrives.
                weatherInfoNotify()
            }
    } catch (e: Exception) {
        // Catches failures outside the flow's catch operator, such as requireContext or an
        // exception thrown by the notifier.
        Logger.e(TAG, "监听天气信息失败: $e")
    }
}
