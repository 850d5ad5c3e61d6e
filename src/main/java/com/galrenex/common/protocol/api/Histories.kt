/*
 * Gson model of one logged operation: request, operation time, user agent, optional switch maps,
 * account and trigger type.
 */
package com.galrenex.common.protocol.api

import com.google.gson.annotations.SerializedName

class Histories {

    @SerializedName("request")
    var request: String = ""
    @SerializedName("opsTime")
    var opsTime: Long = 0
    @SerializedName("userAgent")
    var userAgent: String = ""
    @SerializedName("opsSwitchs")
    var opsSwitchs: List<Map<*, *>>? = null
    @SerializedName("opsAccount")
    var opsAccount: String? = null
    @SerializedName("triggerType")
    var triggerType: Int? = null

    /**
     * Builds a brace-wrapped text with quoted keys; values appear unquoted through their own
     * toString, and null fields print as null.
     */
    override fun toString(): String {
        return "{ \"request\": $request, \"opsTime\": $opsTime, \"userAgent\": $userAgent" +
            ", \"opsSwitchs\": $opsSwitchs, \"opsAccount\": $opsAccount, \"triggerType\": " +
            "$triggerType }"
    }
}
