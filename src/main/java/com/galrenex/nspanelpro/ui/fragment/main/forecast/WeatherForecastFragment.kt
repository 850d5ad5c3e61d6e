/*
 * Shows a weather forecast page: it fills a list and background from the city info cached in
 * CityInfoRepository, and adds a footer that shows when that data was last updated. A refresh on
 * the IO dispatcher asks the repository for new city info for the stored weather location. If that
 * request fails and no forecasts exist, the refresh shows the empty block's retry button. After
 * the view is created, three collectors watch the city info, temperature unit and 12/24-hour flows
 * and redraw the matching parts. onCreateView starts the refresh before initBaseView binds the
 * views, but the refresh only touches emptyBlock inside a later Main-thread step.
 */
package com.galrenex.nspanelpro.ui.fragment.main.forecast

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.repository.city_info.Forecast
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.LocationUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.ForecastAdapter
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeatherForecastFragment : Fragment() {
    companion object{
        private const val TAG = "WeatherForecastFragment"
    }
    private lateinit var rootView: View
    private lateinit var backgroundImage: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var pageLeftText: TextView
    private lateinit var forecastListWrapper: ListView
    private lateinit var lastUpdatedTime: TextView
    private lateinit var emptyBlock: Empty
    /**
     * Only set in initBaseView when a context is present, so every later use goes through a
     * null-safe call.
     */
    private var adapter: ForecastAdapter? = null
    /**
     * Set on the main thread and cleared on an IO thread in refreshForecast's finally block, so
     * only one refresh runs at a time.
     */
    private var isRefreshing = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.main_weather_forecast_fragment, container, false)
        refreshForecast()
        initBaseView()
        return rootView
    }

    private fun initBaseView(){
        rootView.run {
            backgroundImage = rootView.findViewById(R.id.backgroundImage)
            forecastListWrapper = rootView.findViewById(R.id.forecastList)
            pageLeftText = rootView.findViewById(R.id.pageLeftText)
            closeButton = rootView.findViewById(R.id.pageClose)
            emptyBlock = rootView.findViewById(R.id.emptyBlock)

            // The lambda sets the page title to text size 28 and makes the close button a 29dp
            // square.
            VersionUtils.inchHandler(
                {
                    val size = 29f
                    val pageSize = 28f
                    val length = UICoverUtils.dpToIntPx(size)
                    pageLeftText.textSize = pageSize
                    closeButton.layoutParams.apply {
                        width = length
                        height = length
                    }
                }
            )

            // The footer needs AbsListView.LayoutParams because ListView lays it out as a list
            // row. It has 12dp top and 25dp bottom padding and is one right-aligned line ending in
            // an ellipsis.
            val weatherUpdateTextView = TextView(context).apply {
                layoutParams = AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val top = 12f
                val bottom = 25f
                val topPx = UICoverUtils.dpToIntPx(top)
                val bottomPx = UICoverUtils.dpToIntPx(bottom)
                setPadding(0, topPx, 0, bottomPx)
                setTextColor(ContextCompat.getColor(context, R.color.semiTransparentWhite))
                val textSize = 16f
                setTextSize(textSize)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.END
            }
            lastUpdatedTime = weatherUpdateTextView
            forecastListWrapper.addFooterView(weatherUpdateTextView)
            // 取消列表的过度滑动阴影
            forecastListWrapper.overscrollFooter = ColorDrawable(Color.TRANSPARENT)

            // Enlarges the close button's touch area by 50 without changing its drawn size.
            with(ViewExtensions) { closeButton.expandTouchArea(50) }
            closeButton.setOnClickListener(onBackClickListener)
            // The retry button runs the same refresh and does nothing if one is already in
            // progress.
            emptyBlock.setOnButtonClickListener {
                refreshForecast()
            }
            // 初始化数据
            this@WeatherForecastFragment.context?.let { context ->
                val instance = CityInfoRepository.getInstance(context)
                val cityInfo = instance.cityInfo
                // Shows cached data right away. With no city info, the list is empty and the
                // background comes from weather 0.
                val forecasts = cityInfo?.forecasts ?: emptyList()
                val weather = cityInfo?.weather ?: 0
                pageLeftText.text = getString(com.veltaFen.R.string.FORECASTDAYS)
                updateBackground(weather)
                updateLastUpdatedTime()
                adapter = ForecastAdapter(context, forecasts, R.layout.main_weather_forecast_item)
                forecastListWrapper.adapter = adapter
            }
        }
    }

    private fun refreshForecast() {
        if (isRefreshing) return

        isRefreshing = true

        // This scope is not tied to the view lifecycle. If the fragment is detached,
        // requireContext throws, the catch logs it and finally still clears the flag.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val localWeatherLocationInfo = CommonDataRepository.getLocalWeatherLocationInfo()
                Log.d(TAG, "获取到的天气位置信息 $localWeatherLocationInfo")
                val lat = localWeatherLocationInfo?.lat
                val lon = localWeatherLocationInfo?.lon
                // Both coordinates are null when no stored location exists, and formatLatLon
                // receives them as they are.
                val location = LocationUtils.formatLatLon(lat, lon)
                val cityInfoRepository = CityInfoRepository.getInstance(requireContext())
                val updateResult = cityInfoRepository.requestCityInfo(location)
                // Reads the city info again after the request so the check below sees any data the
                // request stored.
                val cityInfo = CityInfoRepository.getInstance(requireContext()).cityInfo
                val cityInfoNotNull = !cityInfo?.forecasts.isNullOrEmpty()
                // A nonzero result means the request failed. For example, result 1 with no
                // forecasts shows the retry button and hides the tips, while result 1 with cached
                // forecasts changes nothing. List visibility is handled separately by
                // updateForecastList through the flow.
                if (updateResult != 0 && !cityInfoNotNull) {
                    withContext(Dispatchers.Main) {
                        emptyBlock.showButton()
                        emptyBlock.hideTips()
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "刷新天气异常：$e")
            } finally {
                isRefreshing = false
            }
        }
    }

    /**
     * Gives "<prefix> <time>" in 24-hour mode and "<prefix> <time> <AM or PM string>" otherwise. A
     * null timestamp sets the footer text to null, so it shows nothing.
     */
    internal fun updateLastUpdatedTime() {
        context?.let {
            val cityInfo = CityInfoRepository.getInstance(it).cityInfo
            val timestamp = cityInfo?.lastUpdatedAt

            val prefix = it.getString(R.string.WEATHER_UPDATED_TIME)
            val formattedText = timestamp?.let { ts ->
                val use24HourSystem = CommonDataRepository.getUse24HourSystem()
                val dateTime = DateTimeUtil.getLocalDateTime(ts)
                // The period comes from the hour of the local time and only matters when the
                // 12-hour format is in use.
                val noon = DateTimeUtil.getPeriodByHour(dateTime.hour)
                val ampm = if (noon == DateTimeUtil.Period.AM) it.getString(R.string.AM) else it.getString(R.string.PM)
                val timeString = DateTimeUtil.getTimeFormattedString(dateTime, use24HourSystem)

                Log.d(TAG,"获取到的时间是$dateTime")
                "$prefix ${timeString}${if(use24HourSystem) "" else " ${ampm}"}"
            }

            lastUpdatedTime.text = formattedText
        }
    }

    /**
     * The weather value picks a drawable resource id, and null is passed on unchanged.
     */
    internal fun updateBackground(weather: Int?) {
        val drawable = ImageResProvider.getForecastBackgroundDrawable(weather)
        backgroundImage.setImageResource(drawable)
    }

    internal fun updateForecastList(forecasts: List<Forecast>) {
        val isEmpty = forecasts.isEmpty()
        // The empty block and the list are shown one at a time. An empty forecast list shows the
        // block and hides the list.
        emptyBlock.visibility = if (isEmpty) View.VISIBLE else View.GONE
        forecastListWrapper.visibility = if (isEmpty) View.GONE else View.VISIBLE
        adapter?.updateData(forecasts)
    }

    /**
     * Fails and only logs if the host activity is not a MainActivity or the fragment is no longer
     * attached.
     */
    val onBackClickListener = View.OnClickListener {
        try {
            (requireActivity() as MainActivity).closeFragment()
        } catch (e: Exception) {
            Log.e(TAG, "天气预报Fragment关闭失败", e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors start when the view lifecycle reaches CREATED and are cancelled when
            // the view is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                context?.let { context ->
                    // 监听城市信息变化
                    launch {
                        // Each emission redraws the background, the list and the footer time. An
                        // error is logged and ends this collector, and the other two keep running.
                        CityInfoRepository.getInstance(context).cityInfoFlow.catch { e ->
                            Log.e(TAG, "处理天气城市信息流异常", e)
                        }.collect { info ->
                            val forecasts = info?.forecasts ?: emptyList()
                            val weather = info?.weather
                            updateBackground(weather)
                            updateForecastList(forecasts)
                            updateLastUpdatedTime()
                        }
                    }
                    // 监听温度单位变化
                    launch {
                        CommonDataRepository.getTemperatureUnitFlow().collect {
                            // The flow's value is not used. The rows are rebound with their
                            // current data so they show the new temperature unit.
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    // 监听12/24小时制变化
                    launch {
                        CommonDataRepository.getUse24HourSystemFlow().collect {
                            // The footer is reformatted so the AM/PM suffix appears or disappears
                            // when the hour format changes.
                            updateLastUpdatedTime()
                        }
                    }
                }
            }
        }
    }
}
