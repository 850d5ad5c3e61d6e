/*
 * Shows the current temperature and a weather icon in a main-screen grid cell, and opens the
 * forecast screen when the cell is tapped and the PIN check passes. The views are looked up once
 * in init. bind draws the view model's cached weather at once, then starts a coroutine that
 * collects the view model's state flow so later updates redraw the same views. unbind stops that
 * collection and removes the click listener but keeps the scope. cleanup cancels the whole scope,
 * so it belongs at the end of the holder's life.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.WeatherUtil
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.fragment.main.forecast.WeatherForecastFragment
import com.galrenex.nspanelpro.ui.viewmodel.main.MainViewModelFactory
import com.galrenex.nspanelpro.ui.viewmodel.main.WeatherViewModel
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class WeatherViewHolder(
    context: Context,
    container: View
) : BaseGridViewHolder(context, container) {

    companion object {
        private const val TAG = "WeatherViewHolder"
    }

    /**
     * The context must be a MainActivity; any other context throws ClassCastException while the
     * holder is being built.
     */
    private val mainViewModelFactory: MainViewModelFactory =
        (context as MainActivity).mainViewModelFactory
    private var weatherViewModel: WeatherViewModel =
        mainViewModelFactory.weatherViewModel
    private var job: Job? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.Main lets
     * collected values update views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 视图引用
    private var weatherLayout: LinearLayout? = null
    private var weatherIcon: ImageView? = null
    private var temperatureText: TextView? = null


    init {
        // A failed lookup is only logged and leaves the views null; every later use goes through
        // safe calls, so the cell then simply draws nothing.
        try {
            // 获取天气组件节点
            weatherLayout = container.findViewById(R.id.weatherLayout)
            weatherIcon = weatherLayout?.findViewById(R.id.weatherIcon)
            temperatureText = weatherLayout?.findViewById(R.id.temperatureText)

        } catch (e: Exception) {
            Log.e(TAG, "获取天气组件节点失败: $e")
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)

        Log.d(TAG, "开始收集UI状态")
        startDataCollection()

        // The cached value is drawn right away, so the cell is not blank while it waits for the
        // flow to emit.
        updateWeatherInfo(weatherViewModel.weatherInfo)

        weatherLayout?.setOnClickListener {
            onItemClick(payload)
        }
    }

    override fun adaptViewToScreen(options: Options) {
        VersionUtils.inchHandler(
            handle4Inch = {
                val size = if (options.layout == R.layout.main_simple_grid_weather_time_1) {
                    UICoverUtils.dpToIntPx(36f)
                } else {
                    UICoverUtils.dpToIntPx(80f)
                }
                weatherIcon?.layoutParams?.apply {
                    width = size
                    height = size
                }
                temperatureText?.textSize = 24f
            }
        )
    }

    private fun startDataCollection() {
        // The job handle is kept so that unbind can stop this one collection without cancelling
        // the shared scope.
        job = launchCatching(scope, TAG) {
            weatherViewModel.weatherInfoStateFlow.collect { weatherData ->
                updateWeatherInfo(weatherData)
            }
        }
    }

    fun onItemClick(payload: Payload?) {
        // The forecast opens only inside the pinCodeVerified block, and any error while opening it
        // is logged, not thrown.
        pinCodeVerified {
            try {
                // 打开天气预报Fragment
                val weatherForecastFragment = WeatherForecastFragment()
                val activity = context as MainActivity
                activity.openFragment(weatherForecastFragment)
            } catch (e: Exception) {
                Log.e(TAG, "打开天气预报Fragment失败", e)
            }
        }
    }

    fun updateWeatherInfo(weatherInfo: WeatherViewModel.WeatherInfo) {
        Log.d(TAG, "收到天气状态更新: $weatherInfo")

        val temperatureUnitSign = CommonDataRepository.TemperatureUnit.fromValue(weatherInfo.temperatureUnit).sign

        // A null cityInfo or a temperature that is not a Number shows "--" followed by a space and
        // the unit sign.
        val temperatureDisplay = weatherInfo.cityInfo?.let { info ->
            val temp = info.temperature
            if (temp is Number) {
                // The stored temperature is treated as Celsius and is converted only when the unit
                // setting is Fahrenheit; both paths format to one decimal place.
                if (weatherInfo.temperatureUnit == CommonDataRepository.TemperatureUnit.Fahrenheit.value) {
                    WeatherUtil.celsiusToFahrenheit(temp, format = "%.1f")
                } else {
                    WeatherUtil.formatTemperature(temp, format = "%.1f")
                }
            } else "--"
        } ?: "--"
        // The leading U+200E left-to-right mark keeps the number before the unit sign in
        // right-to-left locales.
        temperatureText?.text = "\u200E$temperatureDisplay $temperatureUnitSign"

        // 更新天气图标
        updateWeatherIcon(weatherInfo.cityInfo?.weather)
    }

    override fun unbind() {
        // Only the collection stops here; the scope stays alive, so a later bind can start a new
        // job.
        job?.cancel()
        job = null
        weatherLayout?.setOnClickListener(null)
    }

    override fun cleanup() {
        Log.d(TAG, "清理ViewHolder资源")
        scope.cancel()
    }

    /**
     * 更新天气图标
     */
    private fun updateWeatherIcon(weatherCode: Int?) {
        // A null weather code is passed on unchanged, and ImageResProvider chooses the drawable
        // for it.
        weatherIcon?.setImageDrawable(
            context.getDrawable(ImageResProvider.getWeatherIconForCode(weatherCode))
        )
    }
}
