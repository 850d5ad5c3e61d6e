/*
 * Holds the decoded city weather reply, with one field per JSON key and a list of Forecast
 * entries.
 */
package com.galrenex.common.repository.city_info

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON keeps its default; an explicit
 * JSON null can still make forecasts null, and officialIcon takes whatever type its JSON value
 * has.
 */
data class CityInfoResponse constructor(
    @SerializedName("cityId") val cityId: String = "",
    @SerializedName("tempRange") val tempRange: String = "",
    @SerializedName("weather") val weather: Int = 0,
    @SerializedName("lastUpdatedAt") val lastUpdatedAt: Long = 0,
    @SerializedName("temperature") val temperature: Double = 0.0,
    @SerializedName("forecasts") val forecasts: List<Forecast>? = listOf(),
    @SerializedName("dst") val dst: Int = 0,
    @SerializedName("dstChange") val dstChange: String? = null,
    @SerializedName("officialIcon") val officialIcon: Any = "",
    @SerializedName("date") val date: String? = null
) : BaseResponse()
