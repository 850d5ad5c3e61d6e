/*
 * Three actions, each with a string value; Gson reads and writes them under the same lowercase
 * names.
 */
package com.galrenex.common.repository.thermostat

import com.google.gson.annotations.SerializedName

enum class DisabledOperationAction(val value: String) {
    @SerializedName("close") CLOSE("close"),
    @SerializedName("open") OPEN("open"),
    @SerializedName("keep") KEEP("keep");
}
