/*
 * Five temperature preference modes; Gson reads and writes each as the lowercase string also held
 * in value.
 */
package com.galrenex.common.repository.thermostat

import com.google.gson.annotations.SerializedName

enum class TemperaturePreference(val value: String) {
    @SerializedName("comfort") COMFORT("comfort"),
    @SerializedName("energy") ENERGY("energy"),
    @SerializedName("sleep") SLEEP("sleep"),
    @SerializedName("home") HOME("home"),
    @SerializedName("away") AWAY("away")
}
