/*
 * Holds one forecast entry as Gson reads it; fields keep their initial values when a key is
 * absent, and officialIcon takes whatever type the JSON value has.
 */
package com.galrenex.common.repository.city_info

import com.google.gson.annotations.SerializedName

class Forecast {
    @SerializedName("officialIcon")
    val officialIcon: Any = ""

    @SerializedName("date")
    val date: String = ""

    @SerializedName("weather")
    var weather: Int = 0

    @SerializedName("tempRange")
    val tempRange: String = ""

    override fun toString(): String {
        return "Forecast(officialIcon=$officialIcon, date=$date, weather=$weather, tempRange=$tempRange)"
    }
}
