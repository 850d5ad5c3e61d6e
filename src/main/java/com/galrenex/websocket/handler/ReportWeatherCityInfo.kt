/*
 * Delegates to CommonDataRepository to report the weather city information it holds.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.repository.CommonDataRepository

/**
 * 10. Process City Info
 */
internal suspend fun syncWeatherCityInfo () {
    CommonDataRepository.reportWeatherCityInfo()
}
