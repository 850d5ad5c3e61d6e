package com.galrenex.nspanelpro.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.Forecast
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.nspanelpro.ui.layout.WeatherTemperatureView
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows of the weather forecast: the day, its weather icon, its high and low in the panel's unit,
 * and a bar placing the day's range within the whole forecast's range. tempRange reads "min,max".
 */
class ForecastAdapter(
    private val context: Context,
    private var forecasts: List<Forecast>,
    private val layoutRes: Int
) : BaseAdapter() {

    fun updateData(newForecasts: List<Forecast>) {
        forecasts = newForecasts
        notifyDataSetChanged()
    }

    override fun getCount(): Int = forecasts.size

    override fun getItem(position: Int): Forecast = forecasts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    private fun range(forecast: Forecast): Pair<Float, Float>? {
        // The order of the two numbers does not matter: " 30, 18" gives 18 to 30. Anything but two
        // parseable numbers gives null, and the row shows "--".
        val parts = forecast.tempRange.split(",").mapNotNull { it.trim().toFloatOrNull() }
        return if (parts.size == 2) minOf(parts[0], parts[1]) to maxOf(parts[0], parts[1]) else null
    }

    private fun dayName(date: String): String = try {
        val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)
        // A date that does not parse as yyyy-MM-dd is shown as given.
        if (parsed == null) date else SimpleDateFormat("EEE", Locale.getDefault()).format(parsed)
    } catch (e: Exception) {
        date
    }

    /**
     * tempRange holds Celsius; conversion happens only here, for the text. The bar gets the raw
     * Celsius values.
     */
    private fun display(celsius: Float): String =
        if (CommonDataRepository.getTemperatureUnit() == CommonDataRepository.TemperatureUnit.Fahrenheit.value) {
            WeatherUtil.celsiusToFahrenheit(celsius, format = "%.0f")
        } else {
            WeatherUtil.formatTemperature(celsius, format = "%.0f")
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutRes, parent, false)
        val forecast = forecasts[position]
        val dayRange = range(forecast)
        // Days without a valid range are left out. The bar's bounds are the lowest low and highest
        // high across all days, recomputed for every row.
        val ranges = forecasts.mapNotNull { range(it) }
        val sign = CommonDataRepository.TemperatureUnit.fromValue(CommonDataRepository.getTemperatureUnit()).sign
        view.findViewById<TextView>(R.id.forecastTitle).text = dayName(forecast.date)
        view.findViewById<ImageView>(R.id.forecastWeather).setImageResource(ImageResProvider.getWeatherIconForCode(forecast.weather))
        // The left-to-right mark keeps a minus sign in front of the number in right-to-left
        // layouts.
        view.findViewById<TextView>(R.id.maximumTemp).text = dayRange?.let { "\u200E${display(it.second)}$sign" } ?: "--"
        view.findViewById<TextView>(R.id.minimumTemp).text = dayRange?.let { "\u200E${display(it.first)}$sign" } ?: "--"
        // Arguments in order: forecast high, forecast low, day's high, day's low. Each is null
        // when no range exists.
        view.findViewById<WeatherTemperatureView>(R.id.weatherTemperatureView).setTemperatureData(
            ranges.maxOfOrNull { it.second }, ranges.minOfOrNull { it.first },
            dayRange?.second, dayRange?.first, null, false
        )
        return view
    }
}
