/*
 * Maps the usage reply onto IHistoryResponse: the temperature and humidity keys fill tempHistory
 * and humHistory, which start as empty objects.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.google.gson.annotations.SerializedName

class GetDeviceUsageDataResponse : BaseResponse(), IHistoryResponse {
    @SerializedName("temperature")
    override var tempHistory: TemperatureInfo = TemperatureInfo()
    @SerializedName("humidity")
    override var humHistory: HumidityInfo = HumidityInfo()
    @SerializedName("pressure")
    override val pressureHistory: PressureHistory? = null
    @SerializedName("illumination")
    override val illuminationInfo: IlluminationInfo? = null
}
