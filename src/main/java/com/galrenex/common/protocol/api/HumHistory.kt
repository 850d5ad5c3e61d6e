/*
 * Gson model with hourly, daily and monthly series but no weekly list; TempHumHistoryResponse
 * holds it under the humHistory key.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.protocol.functions.HistoryData
import com.google.gson.annotations.SerializedName

class HumHistory : HistoryData {

    @SerializedName("hourly")
    override var hourly: List<Double> = listOf()
    @SerializedName("daily")
    var daily: List<DailyData> = listOf()
    @SerializedName("monthly")
    var monthly: List<MonthlyData> = listOf()
}
