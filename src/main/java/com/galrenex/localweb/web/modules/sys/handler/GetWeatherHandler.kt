/*
 * Handles the weather action by asking WeatherService to refresh, then replying ok with no weather
 * data in the reply.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.service.WeatherService

class GetWeatherHandler : BaseWsMessageHandler(SysActions.GET_WEATHER) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        Logger.d("SysModule", "收到天气刷新请求")
        // The reply does not depend on how the refresh turns out: ok is returned whenever
        // refreshWeather returns without throwing.
        WeatherService.refreshWeather()
        return ok()
    }
}
