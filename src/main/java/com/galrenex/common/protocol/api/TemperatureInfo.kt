/*
 * Gson model for hourly, weekly, daily and monthly series; unlike TempHistory it also carries the
 * weekly list.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.protocol.functions.HistoryData
import com.google.gson.annotations.SerializedName

class TemperatureInfo : HistoryData {

    /**
     * Provides HistoryData's hourly property.
     */
    @SerializedName("hourly")
    override var hourly: List<Double> = listOf()
    @SerializedName("weekly")
    var weekly: List<Double> = listOf()
    @SerializedName("daily")
    var daily: List<DailyData> = listOf()
    @SerializedName("monthly")
    var monthly: List<MonthlyData> = listOf()
}
