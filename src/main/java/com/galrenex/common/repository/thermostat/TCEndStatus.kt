/*
 * Three end states; Gson reads and writes each as the lowercase string also held in value.
 */
package com.galrenex.common.repository.thermostat

import com.google.gson.annotations.SerializedName

enum class TCEndStatus(val value: String) {
    @SerializedName("close") CLOSE("close"),
    @SerializedName("open") OPEN("open"),
    @SerializedName("keep") KEEP("keep")
}
