/*
 * Two trigger kinds; Gson maps each to the same string its value holds.
 */
package com.galrenex.common.repository.thermostat

import com.google.gson.annotations.SerializedName

enum class TCTriggerType(val value: String) {
    @SerializedName("manual") MANUAL("manual"),
    @SerializedName("auto") AUTO("auto")
}
