/*
 * Builds the weather settings page, with a header that shows the title and a back action, and a
 * city row that opens WeatherCityFragment. The stored location is read once when the view is made.
 * For the view's lifetime the page then follows a string flow from CommonDataRepository: each
 * non-empty string is parsed with Gson into localWeatherLocationInfo and the row's end text is
 * refreshed. That field is shared by the click handler, the parse step and updateUI. updateUI
 * needs cityChooseIncludeWrapper set by initBaseView, and onCreateView runs before onViewCreated.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.setRtlDrawable
import com.veltaFen.R
import com.google.gson.Gson
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * headerTitle is kept in the arguments, so the page that the system makes again through the no-arg
 * constructor shows it too.
 */
class WeatherSettingFragment(): BaseFragment() {
    /**
     * Puts the title in the arguments; the headerTitle getter reads it back, and gives an empty
     * string when the key is absent.
     */
    constructor(headerTitle: String) : this() {
        arguments = Bundle().apply { putString("headerTitle", headerTitle) }
    }

    val headerTitle: String get() = requireArguments().getString("headerTitle", "")

    private lateinit var rootView: View
    private lateinit var cityChooseIncludeWrapper: View
    /**
     * Stays null until the repository or the flow supplies a location; while null, the row has no
     * end text and WeatherCityFragment receives null.
     */
    private var localWeatherLocationInfo: WeatherLocationInfo? = null
    companion object {
        private const val TAG = "WeatherSettingFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // 读取本地保存的天气定位信息
        localWeatherLocationInfo = CommonDataRepository.getLocalWeatherLocationInfo()

        rootView = inflater.inflate(R.layout.setting_weather_fragment, container, false)

        initBaseView()

        return rootView
    }

    private fun initBaseView() {
        val headerView = rootView.findViewById<CustomNavBar>(R.id.weatherSettingDetailHeader)
        headerView.visibility = View.VISIBLE
        headerView.setTitle(headerTitle)
        headerView.setOnLeftButtonClickListener(onBackClick)

        // 城市选择
        cityChooseIncludeWrapper = rootView.findViewById(R.id.cityChooseIncludeWrapper)
        cityChooseIncludeWrapper.setOnClickListener {
            // Passes the value held at click time, so a later update from the flow reaches the
            // next click.
            replaceFragment(WeatherCityFragment(localWeatherLocationInfo))
        }
        cityChooseIncludeWrapper.findViewById<TextView>(R.id.settingNormalItemName).text = getString(R.string.SELECT_CITY)
        val chooseCityImgView = cityChooseIncludeWrapper.findViewById<ImageView>(R.id.settingNormalEndIcon)
        chooseCityImgView.visibility = View.VISIBLE
        chooseCityImgView.setRtlDrawable(R.drawable.common_next_step)
        val layoutParams = chooseCityImgView.layoutParams
        // Sets the icon to a 20 dp square, converted to pixels by DensityUtils for the current
        // density.
        layoutParams.width = DensityUtils.dpToPx(requireContext(), 20f)
        layoutParams.height = DensityUtils.dpToPx(requireContext(), 20f)
        chooseCityImgView.layoutParams = layoutParams
        if (localWeatherLocationInfo != null) {
            with(cityChooseIncludeWrapper.findViewById<TextView>(R.id.settingNormalItemEndDesc)) {
                visibility = View.VISIBLE
                text = localWeatherLocationInfo!!.name
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 响应天气定位信息变化
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs while the view lifecycle is at least CREATED and is cancelled when the view is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                Log.i(TAG, "repeatOnLifecycle")
                // An upstream error is logged and the flow then completes, so the state below
                // keeps its last value.
                val weatherCityInfoStrFlow = CommonDataRepository.getLocalWeatherCityInfoFlow()
                    .catch { e ->
                        Log.e(TAG, "处理天气城市信息流异常", e)
                    }

                // The initial value is an empty string, which handleNewLocalWeather skips, so the
                // value read in onCreateView stays on screen until the store emits. The upstream
                // stays active for 5000 ms after the last collector stops. Equal consecutive
                // strings reach the collector only once.
                val weatherCityInfoStrFlowState = weatherCityInfoStrFlow.stateIn(
                    viewLifecycleOwner.lifecycleScope,
                    SharingStarted.WhileSubscribed(5000),
                    ""
                )

                weatherCityInfoStrFlowState.collect { weatherInfoStr ->
                    handleNewLocalWeather(weatherInfoStr)
                }

            }
        }


    }


    /**
     * 处理新的本地天气信息通知
     */
    private fun handleNewLocalWeather(newWeatherInfoStr: String) {

        catchError {
            Log.d(TAG, "[handleNewLocalWeather]监听到了新的 newWeatherInfoStr: $newWeatherInfoStr")
            safeRun {
                if (newWeatherInfoStr.isNotEmpty()) {
                    // Gson returns before the field is assigned, so a malformed string that makes
                    // it throw leaves the previous location in place.
                    localWeatherLocationInfo = Gson().fromJson(newWeatherInfoStr, WeatherLocationInfo::class.java)
                    Log.d(TAG,"[handleNewLocalWeather] 从存储中获取到了新的 localWeatherLocationInfo: $localWeatherLocationInfo")
                    updateUI()
                }
            } onFailure {
                Logger.d(TAG, "[handleNewLocalWeather] catch error: ${it.message}")
            }

        }
    }

    /**
     * 更新UI
     */
    private fun updateUI() {
        // This only ever shows the text; when the field is null, the row keeps whatever it showed
        // before.
        if (localWeatherLocationInfo != null) {
            with(cityChooseIncludeWrapper.findViewById<TextView>(R.id.settingNormalItemEndDesc)) {
                visibility = View.VISIBLE
                text = localWeatherLocationInfo!!.name
            }
        }
    }
}
