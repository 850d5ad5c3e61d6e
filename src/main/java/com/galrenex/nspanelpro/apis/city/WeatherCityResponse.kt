/*
 * Holds the parsed locations array; it starts empty but is nullable, so readers must handle null.
 */
package com.galrenex.nspanelpro.apis.city

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class WeatherCityResponse : BaseResponse() {
    @SerializedName("locations")
    val locations: List<WeatherLocationInfo>? = emptyList()
}
