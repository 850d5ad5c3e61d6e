/*
 * Gson model for hourly, weekly, daily and monthly series, each starting as an empty list so that
 * missing keys leave them empty.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.protocol.functions.HistoryData
import com.google.gson.annotations.SerializedName

class TOVC : HistoryData {

    @SerializedName("hourly")
    override var hourly: List<Double> = listOf()
    @SerializedName("weekly")
    var weekly: List<Double> = listOf()
    @SerializedName("daily")
    var daily: List<DailyData> = listOf()
    @SerializedName("monthly")
    var monthly: List<MonthlyData> = listOf()
}
