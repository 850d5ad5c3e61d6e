/*
 * Holds the matched locations from a city lookup, defaulting to an empty list when the reply has
 * no locations field.
 */
package com.galrenex.common.http.apis

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class WeatherCityResponse : BaseResponse() {
    @SerializedName("locations")
    val locations: List<WeatherLocationInfo> = emptyList()
}
