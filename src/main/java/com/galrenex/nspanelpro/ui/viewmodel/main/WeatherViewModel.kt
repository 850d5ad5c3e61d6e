package com.galrenex.nspanelpro.ui.viewmodel.main

import android.content.Context
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.repository.city_info.CityInfoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** The weather of the panel's city with the temperature unit to show it in. */
class WeatherViewModel(context: Context, scope: CoroutineScope) {

    data class WeatherInfo(
        val cityInfo: CityInfoResponse?,
        val temperatureUnit: Int
    )

    private val cityInfoRepository = CityInfoRepository.getInstance(context)

    val weatherInfoStateFlow: StateFlow<WeatherInfo> =
        combine(cityInfoRepository.cityInfoFlow, CommonDataRepository.getTemperatureUnitFlow()) { city, unit ->
            WeatherInfo(city, unit)
        }.stateIn(
            scope, SharingStarted.Eagerly,
            WeatherInfo(cityInfoRepository.cityInfo, CommonDataRepository.getTemperatureUnit())
        )

    val weatherInfo: WeatherInfo get() = weatherInfoStateFlow.value
}
