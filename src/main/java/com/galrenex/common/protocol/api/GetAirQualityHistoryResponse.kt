/*
 * Gson-mapped air quality reply for AirQualityHistoryResponse: temperature and humidity start as
 * empty objects, while voc and pm2 stay null when their keys are absent.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.protocol.functions.AirQualityHistoryResponse
import com.google.gson.annotations.SerializedName

class GetAirQualityHistoryResponse : BaseResponse(), AirQualityHistoryResponse {
    @SerializedName("temperature")
    override var temperature: TemperatureInfo = TemperatureInfo()

    @SerializedName("humidity")
    override var humidity: HumidityInfo = HumidityInfo()

    @SerializedName("voc")
    override var voc: TOVC? = null

    @SerializedName("pm2")
    override var pm2: PM25? = null

    override fun toString(): String {
        // code and success come from BaseResponse, so the log line shows the status next to the
        // readings.
        return "GetAirQualityHistoryResponse(" +
                "temperature=$temperature, " +
                "humidity=$humidity, " +
                "voc=$voc, " +
                "pm2=$pm2, " +
                "code=${code}, " +  // 直接访问 BaseResponse 的字段
                "success=${success}" +
                ")"
    }
}
