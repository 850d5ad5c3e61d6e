/*
 * Sets a custom weather location by formatting the request's latitude and longitude into a
 * location name, asking the city-info repository to resolve it, and mapping the numeric result to
 * a response. Only a result of 0 stores the coordinates and city name and, when a WebSocket
 * service exists, syncs them to the cloud.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.utils.LocationUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toLocationRequest
import com.galrenex.localweb.web.util.dataObject

private const val TAG = "SysModule.SetLocationHandler"

internal class SetLocationHandler : BaseWsMessageHandler(SysActions.SET_LOCATION) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // A missing payload returns a bare 10002 with no message.
        val data = context.dataObject()?.toLocationRequest()
            ?: return fail(10002)

        val locationName = LocationUtils.formatLatLon(data.lat, data.lon)

        val result = CityInfoRepository
            .getInstance(LocalWebModule.requireContext())
            .requestCityInfo(locationName)

        val each = when (result) {
            0 -> {
                Logger.d(TAG, "本地网页天气校准成功")
                CommonDataRepository.setCustomWeatherCityInfo(data.lon, data.lat, data.cityName)
                // The cloud report runs only if the service is present; the local save above
                // happens regardless.
                ServiceManager.webSocketService?.trySyncEweLinkCloud {
                    CommonDataRepository.reportWeatherCityInfo()
                }
                ok()
            }
            // Result 520 maps to 10022; any other non-zero result becomes 500.
            520 -> fail(10022)
            else -> fail(500)
        }
        return each
    }
}
