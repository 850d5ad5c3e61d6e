/*
 * Holds the decoded history reply, with illumination, temperature and humidity sections read from
 * their JSON keys.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.google.gson.annotations.SerializedName

class GetLuxHistoryResponse : BaseResponse(), IHistoryResponse {

    @SerializedName("illumination")
    override var illuminationInfo: IlluminationInfo? = null
        /**
         * Outside code can only read this value, though Gson can still set it by reflection.
         */
        private set

    @SerializedName("temperature")
    override var tempHistory: TemperatureInfo? = TemperatureInfo()

    @SerializedName("humidity")
    override var humHistory: HumidityInfo? = HumidityInfo()
}
