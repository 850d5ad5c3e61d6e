/*
 * Reports whether a device is in frequent mode and builds humiture params for it. The builder
 * returns null unless overridden.
 */
package com.galrenex.common.protocol.functions

interface FrequentModeFunction {
    fun isFrequentMode(thingID: String): Boolean
    fun getFrequentModeHumitureParams(
        thingID: String,
        temperature: Float? = null,
        humidity: Float? = null,
        sequence: String,
    ): Map<String, Any>? {
        return null
    }
}
