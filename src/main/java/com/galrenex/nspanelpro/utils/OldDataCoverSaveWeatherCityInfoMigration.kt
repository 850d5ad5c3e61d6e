/*
 * Serializes a WeatherLocationInfo to JSON and stores the string as the local weather city, in the
 * same format dealWeatherCityInfoMigration writes.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.common.repository.CommonDataRepository
import com.google.gson.Gson

// 迁移天气城市信息
private suspend inline fun OldDataCover.saveWeatherCityInfoMigration(weatherLocationInfo: WeatherLocationInfo) {
    val weatherLocationInfoJson = Gson().toJson(weatherLocationInfo)
    CommonDataRepository.setLocalWeatherCityInfo(weatherLocationInfoJson)
}
