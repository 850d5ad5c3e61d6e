/*
 * Parsed by Gson into hourly and weekly number lists plus daily and monthly entry lists; hourly is
 * what HistoryData sees.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.protocol.functions.HistoryData
import com.google.gson.annotations.SerializedName

class PM25 : HistoryData {

    /**
     * Stays empty when the JSON lacks this key.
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
