/*
 * Checks a latitude/longitude pair by requesting city info for it. Only a result of 0 saves the
 * custom weather city and starts a cloud sync through the WebSocket service, if that service
 * exists. Every path that gets past the saving step then resolves the pending panel request with
 * the result code.
 */
package com.galrenex.websocket.handler

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.utils.LocationUtils
import com.galrenex.websocket.async_resp.AsyncResponseManager

suspend fun handleSettingWeatherCityInfoBody(
    lat: String?,
    lon: String?,
    context: Context,
    cityName: String?,
    method: String?,
    panelDeviceId: String,
    requestProtocol: String
) {
    val uniformLatLonString = LocationUtils.formatLatLon(lat, lon)
    val weatherCityInfoResult = CityInfoRepository.getInstance(context)
        .requestCityInfo(uniformLatLonString)
    if (weatherCityInfoResult == 0) {
        Logger.d("UpdateHandler", "天气校准成功，保存校准的经纬度")
        // Each !! throws if its argument is null, which skips the response below.
        CommonDataRepository.setCustomWeatherCityInfo(lon!!, lat!!, cityName!!, method!!)
        ServiceManager.webSocketService?.trySyncEweLinkCloud { syncWeatherCityInfo() }
    } else {
        Logger.e("UpdateHandler", "天气校准失败：errorCode=$weatherCityInfoResult")
    }
    // The error code is sent even on success, where it is 0.
    AsyncResponseManager.resolvePendingRequest(
        panelDeviceId,
        requestProtocol,
        mapOf(
            "setWeatherCityInfoError" to weatherCityInfoResult,
            "NO_SAVE_DB" to true
        )
    )
}
