/*
 * Receives hourly, weekly, daily and monthly series from Gson under those JSON keys;
 * TempHumHistoryResponse fills it from the pressure key.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.protocol.functions.HistoryData
import com.google.gson.annotations.SerializedName

class PressureHistory : HistoryData {

    @SerializedName("hourly")
    override var hourly: List<Double> = listOf()
    @SerializedName("weekly")
    var weekly: List<Double> = listOf()
    @SerializedName("daily")
    var daily: List<DailyData> = listOf()
    @SerializedName("monthly")
    var monthly: List<MonthlyData> = listOf()
}
