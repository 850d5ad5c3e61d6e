/*
 * Lets the user search weather locations by typed text and pick one as the stored weather
 * location. Text from the search field is turned into a callbackFlow, debounced and deduplicated,
 * and each filtered query launches a network search whose results replace the held list. The list
 * reaches the adapter through updateCityList, which flags the entry whose id matches
 * localWeatherLocationInfo. Tapping a result saves it as JSON, clears cached city info, requests
 * new city info on an IO coroutine and asks the WebSocket service to sync it. onCreateView must
 * assign rootView before initBaseView runs, and onDestroyView cancels the text-collecting job.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.http.HttpClient
import com.galrenex.common.http.apis.WeatherCityRequest
import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.utils.LocationUtils
import com.galrenex.nspanelpro.ui.adapter.settings.SettingWeatherCityAdapter
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 天气地址搜索
 * 用于：天气定位搜索，根据输入返回对应的天气位置信息
 * 数据流向：用户输入 -> 属性的编辑变化 -> 流式转换 -> UI 列表
 * 用户的UI的操作输入：
 * - 发起网络请求执行天气位置搜索
 * - 将天气中区位置搜索结果 展示在UI中
 * - 实时根据用户输入搜索结果
 * - 最终结果将会 通过 WebSocket 服务同步上报到eWeLink云中
 */
class WeatherCityFragment(
    // Made again by the fragment manager without arguments, the page marks the stored location.
    var localWeatherLocationInfo: WeatherLocationInfo? = CommonDataRepository.getLocalWeatherLocationInfo()
) : BaseFragment() {

    companion object {
        private const val TAG = "WeatherCityFragment"
    }

    /**
     * fragment的主视图， 创建完成后会被加载并显示
     */
    private lateinit var rootView: View


    /**
     * 天气城市搜索适配器
     */
    private lateinit var settingWeatherCityAdapter: SettingWeatherCityAdapter


    /**
     * 天气地址搜索框
     */
    private var searchInputView: EditText? = null

    /**
     * 没有搜索结果的提示
     */
    internal var weatherCityNoDataTips: TextView? = null

    /**
     * 监听输入框文本变化的 job
     * 在视图销毁时取消
     */
    private var textChangeJob: Job? = null

    /**
     * 持有天气地址搜索结果集
     * 默认为空列表
     */
    private var responseWeatherLocationInfoList: List<WeatherLocationInfo> = mutableListOf();

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view; rootView must be set here first, since every lookup in initBaseView reads it.
        rootView = inflater.inflate(R.layout.setting_weather_city_fragment, container, false)


        initBaseView()

        return rootView
    }


    /**
     * Wires the back button, the text-to-search flow, the result list and the keyboard-hiding
     * listeners; it assumes rootView is already inflated.
     */
    private fun initBaseView() {
        val customNavBar = rootView.findViewById<CustomNavBar>(R.id.weatherCityDetailHeader)

        weatherCityNoDataTips = rootView.findViewById(R.id.weatherCityNoDataTips)

        searchInputView = rootView.findViewById(R.id.weatherCitySearch)

        customNavBar.visibility = View.VISIBLE
        /**
         * 返回按钮的点击监听器
         */
        customNavBar.setOnLeftButtonClickListener(onBackClick)

        /**
         * 将输入框内容的使用callbackFlow转换为冷流
         */
        val textChangeFlow = callbackFlow {
            // Only afterTextChanged feeds the flow; the other two callbacks just log, so each edit
            // yields one emission of the full current text.
            val textWatcher = object : TextWatcher {
                // 获取输入框之前的旧值
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    Log.i(TAG, "beforeTextChanged(): text is $text")
                }

                // 获取输入框当前的文本
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    Log.i(TAG, "onTextChanged(): text is $text")
                }

                // A null editable is sent as an empty string. trySend does not suspend, and its
                // result is ignored.
                override fun afterTextChanged(editable: Editable?) {
                    // 将编辑后的文本发送到流中
                    trySend(editable?.toString().orEmpty())
                }


            }

            // The watcher and the editor action listener are attached only when the flow is
            // collected, so nothing is sent before repeatOnLifecycle starts the block.
            searchInputView?.apply {
                addTextChangedListener(textWatcher)
                /**
                 * 在输入完成后，点击开始搜索按钮，搜索时将软键盘隐藏，方便用户查看搜索结果
                 */

                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The search action only hides the keyboard. The search itself is already
                        // driven by the text flow, and returning true consumes the action.
                        hideKeyboard()
                        true // 返回 true 表示你处理了该事件
                    } else {
                        false
                    }
                }
            }


            // awaitClose keeps the producer alive until collection is cancelled, then removes this
            // watcher, so a later restart of the flow does not leave two watchers on the field.
            awaitClose {
                searchInputView?.removeTextChangedListener(textWatcher)
            }
        }


        /**
         * 为天气地址搜索框 设置监听搜索框文本变化的将其转换为冷流
         */
        textChangeJob = viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops whenever the view drops below STARTED and restarts when it returns.
            // Each restart reruns the callbackFlow block, adding a fresh watcher and resetting the
            // distinctUntilChanged state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                textChangeFlow
                    .debounce(500) // 防止过于频繁的搜索
                    .distinctUntilChanged() // 避免重复值
                    .collect { input ->
                        Log.d(TAG, "输入框文本发生了变化 text is: $input")
                        // 去除首尾空白、合并连续空白，最多保留 40 个字符
                        val filteredInput = input.trim().replace(Regex("\\s+"), " ").take(40)

                        // The length check runs after trimming, space collapsing and the
                        // 40-character cut. For example, "  New   York " becomes "New York" (8
                        // characters) and is searched, while " a " becomes "a" (1 character) and
                        // clears the list.
                        if (filteredInput.length >= 2) {

                            // The no-data tip is shown while the search is pending; the response
                            // handler hides it again when results arrive.
                            weatherCityNoDataTips?.visibility = View.VISIBLE
                            // executeWeatherCitySearch launches its own coroutine and returns at
                            // once, so the collector is not blocked waiting on the network.
                            executeWeatherCitySearch(filteredInput)
                        } else {

                            weatherCityNoDataTips?.visibility = View.GONE
                            // Below two characters the tip is hidden and both the held results and
                            // the adapter data are emptied.
                            resetLocationInfoList()
                        }
                    }
            }
        }

        val searchImageView = rootView.findViewById<ImageView>(R.id.weatherCitySearchImage)
        /**
         * 天气城市搜索列表的管理器
         */
        val linearLayoutManager = LinearLayoutManager(requireContext())

        /**
         * 获取城市搜索列表视图
         */
        val weatherCityRecyclerView = rootView.findViewById<RecyclerView>(R.id.settingWeatherCityList)
        /**
         * 设置布局管理器
         * 这是决定项目如何呈现在RecyclerView中的方式。
         * 例如，我们使用了LinearLayoutManager来使项目垂直排列。
         */
        weatherCityRecyclerView.layoutManager = linearLayoutManager
        /**
         * 初始化适配器
         */
        settingWeatherCityAdapter = SettingWeatherCityAdapter(
            requireContext(),
            mutableListOf(),
            onItemClickItemListener
        )

        /**
         * 设置天气城市搜索列表的适配器：
         * 在设置布局管理器后，我们需要将一个适配器设置给RecyclerView。
         * 适配器负责创建视图并将数据绑定到这些视图上。
         */
        weatherCityRecyclerView.adapter = settingWeatherCityAdapter

        // 列表开始拖动时收起键盘
        weatherCityRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the start of a drag hides the keyboard; settling and idle states are
                // ignored.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard()
                }
            }
        })

        // 监听点击事件
        searchImageView.setOnClickListener {
            hideKeyboard()
        }

        // 监听整个视图的点击事件
        rootView.setOnClickListener {
            // A tap anywhere on the empty page area also dismisses the keyboard.
            hideKeyboard()
        }
    }

    /**
     * 隐藏软件盘
     */
    private fun hideKeyboard() {
        // The keyboard is hidden using the search field's window token, since that field is the
        // one that opens the keyboard.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchInputView?.windowToken, 0)
    }

    /**
     * 执行天气城市搜索请求
     * @param searchText 搜索框中输入的文本内容
     */
    fun executeWeatherCitySearch(
        searchText: String
    ) {

        // The outer try covers failures while getting the view's scope or launching; the inner try
        // covers request and response handling.
        try {
            // Tied to the view lifecycle scope, so a pending search is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val weatherCityRequest =
                        WeatherCityRequest(requireContext(), searchText, LocalLanguageManager.getCurrentLanguageTag())

                    val weatherCityResponse = HttpClient.getInstance().execute(weatherCityRequest)
                    Log.d(TAG, "[weatherCityResponse] 请求 weatherCityResponse: $weatherCityResponse")
                    // A failed result or null data leaves the previous list and tip state as they
                    // were.
                    if (weatherCityResponse.isSuccess) {
                        val weatherCityData = weatherCityResponse.getOrNull()
                        weatherCityData?.let {
                            responseWeatherLocationInfoList = it.locations.toMutableList()
                            // Zero locations show the no-data tip; any location hides it.
                            weatherCityNoDataTips?.visibility = if (responseWeatherLocationInfoList.isEmpty()) View.VISIBLE else View.GONE
                            updateCityList()
                        }
                    }

                } catch (ex: Exception) {
                    Log.i(TAG, "executeWeatherCitySearch(): weatherCityRequest catch error, ex is $ex", ex)
                }
            }
        } catch (ex: Exception) {
            Log.i(TAG, "executeWeatherCitySearch(): catch error, ex is $ex", ex)
        }
    }

    /**
     * 清空搜索结果并刷新列表
     */
    fun resetLocationInfoList() {
        // A new empty list replaces the reference instead of clearing the old one.
        responseWeatherLocationInfoList = mutableListOf();
        updateCityList()
    }

    fun updateCityList() {
        // Each result is copied with isCurrentWeatherLocation recomputed by id, leaving the held
        // list untouched. For example, with a stored id "A" and result ids A and B, the flags come
        // out true and false. When localWeatherLocationInfo is null, the comparison is against
        // null.
        val newList = responseWeatherLocationInfoList.map { it.copy(
            isCurrentWeatherLocation = it.id == localWeatherLocationInfo?.id
        ) }

        // The adapter receives a new mutable list on every refresh.
        settingWeatherCityAdapter.updateData(newList.toMutableList())
    }

    /**
     * 点击天气地址搜索结果的 监听器
     */
    private val onItemClickItemListener =
        object : SettingWeatherCityAdapter.ItemClickListener {
            // The selection is assigned before updateCityList so that the tapped row is the one
            // flagged. Cached city info is cleared before the new request is launched.
            override fun onItemClick(weatherLocationInfo: WeatherLocationInfo) {
                // 先把软键盘隐藏走一波
                hideKeyboard()
                // 当前被点击的城市设置为当前城市
                localWeatherLocationInfo = weatherLocationInfo.copy(
                    isCurrentWeatherLocation = true,
                    // Chosen by hand rather than located automatically.
                    method = "manual"
                )

                /**
                 * 存储获取到的天气地址到本地
                 */
                val weatherLocationInfoJson = Gson().toJson(localWeatherLocationInfo)
                // The stored JSON is the copy with the flag set to true and method "manual", not
                // the raw tapped item.
                CommonDataRepository.setLocalWeatherCityInfo(weatherLocationInfoJson)
                /**
                 * 更新本地的天气列表数据
                 */
                updateCityList()

                /**
                 * 清除缓存的城市信息
                 */
                CityInfoRepository.getInstance(requireContext()).setCityInfo(null)

                /**
                 * 发起地址设置请求，同时请求最新的天气数据
                 */
                CoroutineScope(Dispatchers.IO).launch {
                    // 构建完整的经纬度字符串
                    val completeLatLng = LocationUtils.formatLatLon(weatherLocationInfo.lat, weatherLocationInfo.lon)

                    // 如果 id 为空字符串，将其设置为 null
                    var id: String? = weatherLocationInfo.id

                    // A blank id such as "" or "  " becomes null, so requestCityInfo is called
                    // with the coordinates and a null cityId.
                    id = if (id.isNullOrBlank()) {
                        null
                    } else {
                        id
                    }

                    // geo is the coordinate string built by LocationUtils.formatLatLon from the
                    // tapped item's lat and lon.
                    CityInfoRepository.getInstance(requireContext()).requestCityInfo(geo = completeLatLng, cityId = id)
                }

                /**
                 * 发起上报请求：同步地址信息到云端
                 */
                ServiceManager.webSocketService?.trySyncEweLinkCloud {
                    // The report is passed as a lambda and is reached only when webSocketService
                    // is non-null.
                    CommonDataRepository.reportWeatherCityInfo()
                }
            }
        }


    /**
     * The text job is cancelled before the view is torn down, which also stops the flow and
     * removes its text watcher.
     */
    override fun onDestroyView() {
        // 取消输入框文本变化的监听
        textChangeJob?.cancel()

        super.onDestroyView()
    }
}
