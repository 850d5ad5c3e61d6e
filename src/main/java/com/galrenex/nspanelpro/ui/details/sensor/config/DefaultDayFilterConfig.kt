package com.galrenex.nspanelpro.ui.details.sensor.config

import android.util.Log
import com.galrenex.common.protocol.api.Histories
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Default device history filter configuration
 * Remove cached historical data from non-today (including more than a year ago)
 */
object DefaultDayFilterConfig : DeviceHistoryFilterConfig {

    override fun filterHistories(histories: List<Histories>): List<Histories> {
        // Get today’s date string (formatted as yyyy-MM-dd)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Both dates use the device's default time zone, so "today" means the local calendar day;
        // a record from 23:30 yesterday is dropped even if it is under an hour old.
        val todayDateString = dateFormat.format(Date())
        
        return histories.filter { history ->
            try {
                // Convert historical timestamps to dates
                val historyDate = Date(history.opsTime)
                // Comparing formatted day strings matches year, month and day together, so the
                // same date a year earlier never counts as today.
                val historyDateString = dateFormat.format(historyDate)
                
                // Check if it’s today
                historyDateString == todayDateString
            } catch (e: Exception) {
                Log.e("DeviceHistoryFilterConfig", "Failed to filter today's histories", e)
                false
            }
        }
    }
}
