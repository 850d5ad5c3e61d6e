/*
 * Renders a grid card for a humiture-style sensor: temperature and humidity with comfort colours,
 * plus a bottom row with two readings for air-quality or weather-station cards, and a background
 * colour that follows switch state. bind works out the sensor type from the device uiId and, on
 * 1x1 tiles, re-anchors the temperature block above the bottom row. Each online-status change
 * cancels and relaunches three collectors on a Main-dispatched scope. Each collector writes the
 * newest card map into the shared cardShowInfo field and redraws its own part of the card. unbind
 * stops the collectors and resets that state, and cleanup cancels the scope itself.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * 温湿度传感器视图持有者
 * 负责显示温湿度传感器的温度、湿度和开关状态
 */
class HumitureSensorViewHolder(
    context: Context, 
    container: View
) : BaseThingGridViewHolder(context, container) {

    companion object {
        private const val TAG = "HumitureSensorViewHolder"
        /**
         * Nested tables of card layouts for each screen type, each holding three lists of three
         * entries; a null entry means that position has no layout.
         */
        val screenLayoutMap =
            mapOf(
                GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                    listOf(R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_2),
                    listOf(R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_1),
                    listOf(R.layout.main_thing_humiture_sensor_1, null, null)
                ),
                GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                    listOf(R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_2, R.layout.main_thing_humiture_sensor_2),
                    listOf(R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_2, R.layout.main_thing_humiture_sensor_2),
                    listOf(R.layout.main_thing_humiture_sensor_1, null, null)
                ),
                GridConfig.ScreenType.NsPanelPro195 to listOf(
                    listOf(R.layout.main_thing_humiture_sensor_3, R.layout.main_thing_humiture_sensor_2, R.layout.main_thing_humiture_sensor_2),
                    listOf(R.layout.main_thing_humiture_sensor_1, R.layout.main_thing_humiture_sensor_2, R.layout.main_thing_humiture_sensor_2),
                    listOf(R.layout.main_thing_humiture_sensor_1, null, null)
                )
            )
    }

    // 协程相关组件
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the collector jobs from loadDeviceData so a reload or unbind can cancel them first;
     * without this, each status change would add another collector for the same flow.
     */
    private val coroutineJobs = mutableListOf<Job>()

    // 设备状态
    private var isOn = false
    /**
     * Latest value from getCardShowInfo, shared by the humiture, air-quality and weather-station
     * updaters; it is read only through a cast to Map, so a value of another type leaves every
     * view unchanged.
     */
    private var cardShowInfo: Any? = emptyMap<String, Any>()
    /**
     * Recomputed from deviceEntity.uiId in bind and again on every humiture redraw.
     */
    private var sensorType: UIIDCommonConfig.StatusCardType = UIIDCommonConfig.StatusCardType.UNKNOWN

    // UI组件
    private val defaultColor = context.getColor(R.color.white)
    private var humidityText: TextView? = null
    private var humidityUnitText: TextView? = null
    private var percentText: TextView? = null
    private var temperatureText: TextView? = null
    private var temperatureUnitText: TextView? = null
    /**
     * The airQualityItem row is reused for both card kinds: PM2.5 and VOC for air quality,
     * pressure and illumination for a weather station.
     */
    private var bottomStatus: LinearLayout? = null
    private var bottomStatusStartText: TextView? = null
    private var bottomStatusEndText: TextView? = null
    private var humidityWrapper: ConstraintLayout? = null
    private var airQualityWrapper: LinearLayout? = null
    private var temperatureWrapperContainer: LinearLayout? = null
    private var statusStartImage: ImageView? = null
    private var statusEndImage: ImageView? = null

    init {
        // findViewById returns null for ids missing from the inflated layout, so any of these
        // fields may stay null; every later use goes through a safe call.
        try {
            humidityText = container.findViewById(R.id.humidityText)
            humidityUnitText = container.findViewById(R.id.humidityUnitText)
            percentText = container.findViewById(R.id.percentText)
            temperatureText = container.findViewById(R.id.temperatureText)
            temperatureUnitText = container.findViewById(R.id.temperatureUnitText)
            bottomStatus = container.findViewById(R.id.airQualityItem)
            // These are looked up inside the bottom row, not the whole card, so both stay null
            // when airQualityItem is absent.
            bottomStatusStartText = bottomStatus?.findViewById(R.id.airQualityStatusStartText)
            bottomStatusEndText = bottomStatus?.findViewById(R.id.airQualityStatusEndText)
            humidityWrapper = container.findViewById(R.id.humidityWrapper)
            airQualityWrapper = container.findViewById(R.id.airQualityWrapper)
            temperatureWrapperContainer = container.findViewById(R.id.temperatureWrapperContainer)
            statusStartImage = container.findViewById(R.id.statusStartImage)
            statusEndImage = container.findViewById(R.id.statusEndImage)
        } catch (e: Exception) {
            Log.e(TAG, "初始化温湿度传感器卡片失败", e)
        }
    }

    /**
     * Changes only MarginLayoutParams and skips the write when the margin already matches,
     * avoiding a needless layout pass; evaluates to null when the view or its params are null.
     */
    private fun setTopMarginSafe(
        view: View?, 
        margin: Int
    ) = view?.layoutParams
        ?.let { layoutParams ->
            if (layoutParams is ViewGroup.MarginLayoutParams && layoutParams.topMargin != margin) {
                layoutParams.topMargin = margin
                // Assigning the params back makes the view apply the edited margin.
                view.layoutParams = layoutParams
                view.requestLayout()
            }
        }

    /**
     * 设置空气质量布局方向
     */
    private fun updateAirQualityLayout(isCompact: Boolean) = bottomStatus?.let { layout ->
        if (isCompact) {
            // 紧凑布局：横向排列
            layout.orientation = LinearLayout.HORIZONTAL
            // Compact rows lay the two readings side by side, e.g. PM2.5 to the left of VOC on a
            // 1x1 tile.
            layout.gravity = Gravity.NO_GRAVITY
        } else {
            // 大尺寸布局：纵向排列
            layout.orientation = LinearLayout.VERTICAL
            // Larger tiles stack the two readings and centre them vertically.
            layout.gravity = Gravity.CENTER_VERTICAL
        }
        layout.requestLayout()
    }

    /**
     * 绑定设备数据
     */
    override suspend fun bind(
        payload: Payload?, 
        options: Options
    ) {
        // The base bind runs first; sensorType is then read from the bound entity's uiId.
        super.bind(payload, options)
        sensorType = UIIDCommonConfig.getStatusCardType(deviceEntity.uiId)
        Log.d(TAG, "bind getStatusCardType sensorType:${sensorType}" +
                ",  uiId:${deviceEntity.uiId}")
        
        // 设置传感器类型相关的UI
        if (sensorType == UIIDCommonConfig.StatusCardType.AIR_QUALITY || sensorType == UIIDCommonConfig.StatusCardType.WEATHER_STATION) {
            Log.d(TAG, "bind bottomStatus?.isVisible:${bottomStatus?.isVisible}")
            bottomStatus?.isVisible = true
            // When the temperature container has no ConstraintLayout params, binding stops here,
            // so weather-station icons are not set either.
            if (!setDeviceCardGridViewBinding(options)) return
            
            // 设置WEATHER_STATION的图标
            if (sensorType == UIIDCommonConfig.StatusCardType.WEATHER_STATION) {
                // Weather stations reuse the air-quality row with pressure and illumination icons;
                // air-quality cards keep the icons from the layout.
                statusStartImage?.setImageResource(R.drawable.ic_pressure_white)
                statusEndImage?.setImageResource(R.drawable.ic_illumination_white)
            }
        }
    }

    // 返回 false 表示温度容器的布局参数不可用，绑定到此结束
    private fun setDeviceCardGridViewBinding(options: BaseGridViewHolder.Options): Boolean {
        // Only 1x1 tiles are rearranged; larger spans keep the constraints from the layout and
        // still return true.
        if (options.rowSpan == 1 && options.columnSpan == 1) {
            bottomStatus?.isVisible = true
            
            val layoutParams = temperatureWrapperContainer?.layoutParams
            // Also covers a missing temperatureWrapperContainer, whose params read as null.
            if (layoutParams !is ConstraintLayout.LayoutParams) return false
            
            // 配置布局约束参数
            layoutParams.apply {
                // Clearing the bottom-to-parent constraint before adding bottom-to-top avoids two
                // bottom anchors, so the temperature sits directly above airQualityWrapper.
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                bottomToTop = R.id.airQualityWrapper
            }
            // Reassigning the edited params makes the constraint change take effect.
            temperatureWrapperContainer?.layoutParams = layoutParams
            // 设置内部容器边距
            setTopMarginSafe(humidityWrapper, 0)
            setTopMarginSafe(airQualityWrapper, 0)
            
            // 设置空气质量布局方向
            updateAirQualityLayout(true)
        }
        return true
    }

    /**
     * 处理在线状态变化
     */
    override fun handleOnlineStatusChange(
        payload: Payload?, 
        options: BaseGridViewHolder.Options
    ) {
        // The collectors restart first, then every updater redraws from cached state, so the card
        // reflects the new online status before any flow emits.
        super.handleOnlineStatusChange(payload, options)
        // 更新所有相关信息
        loadDeviceData()
        updateSwitchStatus()
        updateHumitureInfo()
        updateAirQualityInfo()
        updateWeatherStationInfo()
    }

    /**
     * 处理容器点击事件
     */
    override fun handleContainerClick(
        payload: Payload?, 
        options: BaseGridViewHolder.Options
    ) {
        // Switch-capable devices toggle in place; every other protocol opens the device detail
        // view.
        if (protocol is SwitchFunction) {
            handleSwitchToggle()
        } else {
            navigateToDeviceDetail()
        }
    }

    /**
     * 加载设备数据
     */
    private fun loadDeviceData() {
        // Cancel then clear, so exactly three live jobs exist after each reload.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        // The humiture and air-quality observers each call getCardShowInfo separately, and both
        // overwrite the same cardShowInfo field.
        coroutineJobs.add(scope.launch { observeHumitureStatus() })
        coroutineJobs.add(scope.launch { observeSwitchStatus() })
        coroutineJobs.add(scope.launch { observeAirQualityStatus() })
        Log.d(TAG, "loadDeviceData:  end")
    }

    /**
     * 处理开关切换
     */
    fun handleSwitchToggle() = pinCodeVerified { ifThingOnline {
        // Runs only inside the blocks passed to pinCodeVerified and ifThingOnline, and launches on
        // the Main scope so the status change is requested off the click handler.
        scope.launch {
            val deviceId = deviceEntity.deviceId
            (protocol as? SwitchFunction)?.let { switchProtocol ->
                val params = switchProtocol.getToggleParams(deviceId)
                changeDeviceStatusWithErrorHandle(deviceId, params)
            }
        }
    } }

    /**
     * 监听温湿度状态流
     */
    private suspend fun observeHumitureStatus() {
        protocol.let { prot ->
            val deviceId = deviceEntity.deviceId
            // Protocols without InfoShowCardFunction are never collected, so the card keeps its
            // placeholder values.
            if (prot !is InfoShowCardFunction) return
            // collectLatest cancels an unfinished update when a newer value arrives; a null flow
            // ends the coroutine immediately.
            prot.getCardShowInfo(context, onlineStatus, deviceId)?.collectLatest { info ->
                cardShowInfo = info
                updateHumitureInfo()
            }
        }
    }

    /**
     * 监听空气质量状态流
     */
    private suspend fun observeAirQualityStatus() {
        protocol.let { prot ->
            val deviceId = deviceEntity.deviceId
            if (prot !is InfoShowCardFunction) return
            prot.getCardShowInfo(context, onlineStatus, deviceId)?.collectLatest { info ->
                cardShowInfo = info
                updateAirQualityInfo()
                // The weather-station update runs after the air-quality one, so for a
                // WeatherStation map its pressure and illumination overwrite the same two texts.
                updateWeatherStationInfo()
            }
        }
    }

    /**
     * 监听开关状态流
     */
    private suspend fun observeSwitchStatus() = protocol.let { prot ->
        val deviceId = deviceEntity.deviceId
        (prot as? SwitchFunction)?.let { switchProt ->
            switchProt.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { switchStatus ->
                isOn = switchStatus == "on"
                // Only the exact string "on" counts as on; "off", other strings or null give
                // false.
                updateSwitchStatus()
            }
        }
    }

    /**
     * 更新温湿度信息显示
     */
    private fun updateHumitureInfo() {
        (cardShowInfo as? Map<*, *>)?.let { infoMap ->
            // 提取温湿度数据
            val temperature = infoMap["temperature"] as? String ?: "--"
            // Missing keys and non-String values both fall back to "--"; a numeric humidity such
            // as 45 also shows "--" because the cast fails.
            val humidity = infoMap["humidity"] as? String ?: "--"
            val temperatureUnit = infoMap["temperatureUnit"] as? String ?: "℃"
            val humidityUnit = infoMap["humidityUnit"] as? String ?: "%RH"
            val humiComfort = infoMap["humiComfort"] as? String
            val tempComfort = infoMap["tempComfort"] as? String

            // Re-read here so the offline rule below uses the current type even when this runs
            // from a collector.
            sensorType = UIIDCommonConfig.getStatusCardType(deviceEntity.uiId)
            
            // 更新湿度显示
            humidityText?.text = if (sensorType == UIIDCommonConfig.StatusCardType.AIR_QUALITY && 
                onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                "--"
            } else {
                // Only AIR_QUALITY cards blank readings while offline; other types keep the last
                // value.
                humidity
            }
            // Splits the unit at its leading percent signs: "%RH" gives "%" here and "RH" below,
            // while "g/m³" gives an empty string here.
            percentText?.text = humidityUnit.takeWhile { it == '%' }
            humidityUnitText?.text = humidityUnit.dropWhile { it == '%' }
            
            // 更新温度显示
            temperatureText?.text = if (sensorType == UIIDCommonConfig.StatusCardType.AIR_QUALITY && 
                onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                "--"
            } else {
                temperature
            }
            // The temperature unit is shown whole; the default is ℃ when the key is missing.
            temperatureUnitText?.text = temperatureUnit

            Log.d(TAG, "updateHumitureInfo humidity=$humidity, humiComfort=$humiComfort")
            
            // 处理特殊状态下的颜色
            val isSpecialState = sensorType == UIIDCommonConfig.StatusCardType.AIR_QUALITY
            
            // 更新文字颜色
            humidityText?.setTextColor(if (isSpecialState) {
                context.getColor(R.color.defaultTextColor)
            } else {
                DeviceCardUIDisplayUtil.getHumiStateColorInt(
                    humidity, defaultColor, humiComfort)
            })
            humidityUnitText?.setTextColor(if (isSpecialState) {
                context.getColor(R.color.defaultTextColor)
            } else {
                DeviceCardUIDisplayUtil.getHumiStateColorInt(
                    humidity, defaultColor, humiComfort)
            })
            percentText?.setTextColor(if (isSpecialState) {
                context.getColor(R.color.defaultTextColor)
            } else {
                DeviceCardUIDisplayUtil.getHumiStateColorInt(
                    humidity, defaultColor, humiComfort)
            })
            temperatureText?.setTextColor(if (isSpecialState) {
                context.getColor(R.color.defaultTextColor)
            } else {
                DeviceCardUIDisplayUtil.getTempStateColorInt(
                    temperature, defaultColor, tempComfort)
            })
            temperatureUnitText?.setTextColor(if (isSpecialState) {
                context.getColor(R.color.defaultTextColor)
            } else {
                DeviceCardUIDisplayUtil.getTempStateColorInt(
                    temperature, defaultColor, tempComfort)
            })
        }
    }

    /**
     * 更新空气质量信息
     */
    private fun updateAirQualityInfo() = (cardShowInfo as? Map<*, *>).let { it ->
        val voc = it?.get("voc") as? Number
        // Read from the "pm2" key and must be a Number; when it is absent, the previous text stays
        // on screen.
        val pm2_5 = it?.get("pm2") as? Number
        // The offline "--" is shown only when the map holds a PM2.5 value at all.
        if (pm2_5 != null) bottomStatusStartText?.text = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            "--"
        } else {
            pm2_5.toString()
        }
        // Same rule for VOC in the end slot: an absent value leaves the old text.
        if (voc != null) bottomStatusEndText?.text = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            "--"
        } else {
            voc.toString()
        }
    }

    /**
     * 更新WEATHER_STATION信息
     */
    private fun updateWeatherStationInfo() {
        (cardShowInfo as? Map<*, *>)?.let { infoMap ->
            if (infoMap["type"] == "WeatherStation") {
                // Only maps whose "type" equals "WeatherStation" are used; others leave the row as
                // the air-quality update set it.
                val pressure = infoMap["pressure"] as? Number
                val illumination = infoMap["illumination"] as? Number
                
                // Pressure fills the start slot, which also holds PM2.5 on air-quality cards.
                if (pressure != null) bottomStatusStartText?.text = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                    "--"
                } else {
                    pressure.toString()
                }
                // Illumination fills the end slot, the same view as VOC.
                if (illumination != null) bottomStatusEndText?.text = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                    "--"
                } else {
                    illumination.toString()
                }
            }
        }
    }

    /**
     * 更新开关状态显示
     */
    private fun updateSwitchStatus() = getCardBackgroundColorInt(isOn && isOnline)
        .let {
            (container as? MaterialCardView)?.setCardBackgroundColor(it)
        }

    /**
     * 解绑设备数据
     */
    override fun unbind() {
        super.unbind()
        // Stops the collectors so a recycled holder does not keep drawing the old device's values.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        container.setOnClickListener(null)
        isOn = false
        // Resetting to an empty map makes the next humiture redraw show "--" with the default
        // units.
        cardShowInfo = emptyMap<String, Any>()
    }

    /**
     * 资源清理
     */
    override fun cleanup() {
        super.cleanup()
        // Cancelling the scope also cancels its SupervisorJob, so any later launch on it does no
        // work; this is meant only for final teardown.
        scope.cancel()
    }
}
