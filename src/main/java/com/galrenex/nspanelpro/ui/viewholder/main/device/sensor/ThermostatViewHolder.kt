/*
 * Shows one device's temperature card in the main grid and keeps its temperature, unit and
 * work-state label in step with data streamed from the device's protocol. Each online-status
 * change cancels the previous collector, launches a new one, and redraws at once from whatever
 * info is already stored. Each map the collector receives is stored in cardShowInfo, which
 * updateTemperatureInfo reads. unbind stops collection and resets that info, while cleanup cancels
 * the whole scope, after which launches on it no longer run.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Payload
import com.galrenex.common.model.TRVWorkState
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class ThermostatViewHolder(
    context: Context,
    container: View
) : BaseThingGridViewHolder(context, container) {

    companion object {
        private const val TAG = "ThermostatViewHolder"

        /**
         * Each of the three screen types maps to three rows of three slots, with the last row
         * holding one layout followed by two nulls, so every type lists seven thermostat layouts.
         */
        val screenLayoutMap = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor
                ),
                listOf(
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor
                ),
                listOf(R.layout.main_thing_thermostat_sensor, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor
                ),
                listOf(
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor
                ),
                listOf(R.layout.main_thing_thermostat_sensor, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor
                ),
                listOf(
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor,
                    R.layout.main_thing_thermostat_sensor
                ),
                listOf(R.layout.main_thing_thermostat_sensor, null, null)
            )
        )
    }

    /**
     * Holds only the collectors started by the latest loadDeviceData, so they can be cancelled
     * before new ones start or when the card is unbound.
     */
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.Main lets
     * the collector touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 存储从handler获取的信息
    private var cardShowInfo: Any? = emptyMap<Any, Any>()

    // 视图组件
    private var temperatureText: TextView? = null
    private var temperatureUnitText: TextView? = null
    private var stateText: TextView? = null

    /**
     * A layout missing one of these ids leaves that field null, and later updates skip that view
     * through the safe calls.
     */
    init {
        try {
            temperatureText = container.findViewById(R.id.temperatureText)
            temperatureUnitText = container.findViewById(R.id.temperatureUnitText)
            stateText = container.findViewById(R.id.stateText)
        } catch (e: Exception) {
            Log.e(TAG, "初始化温度传感器卡片失败", e)
        }
    }

    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        // Collection starts asynchronously, so the immediate redraw uses the stored info and
        // applies the new online status, such as hiding the state label when offline.
        loadDeviceData()
        updateTemperatureInfo()
    }

    /**
     * 加载设备数据 - 从handler获取所有必要的数据
     */
    private fun loadDeviceData() {
        // Without this, each status change would add another collector updating the same views.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 监听温湿度状态变化
        coroutineJobs.add(scope.launch { observeHumitureStatus() })

        Log.d(TAG, "loadDeviceData:  end")

    }

    /**
     * 监听温湿度状态变化
     */
    private suspend fun observeHumitureStatus() {
        val deviceId = deviceEntity.deviceId
        // collectLatest cancels the handling of an older map when a newer one arrives.
        val currentHandler = protocol

        // If the protocol lacks this function or returns a null flow, nothing is collected and the
        // coroutine ends.
        if (currentHandler is InfoShowCardFunction) {
            currentHandler.getCardShowInfo(onlineStatus, deviceId)
                ?.collectLatest { statusMap ->
                    cardShowInfo = statusMap
                    updateTemperatureInfo()
                }
        }
    }

    /**
     * 根据温度值决定颜色：
     * 温度>=27°C: 红色，<=19°C: 蓝色，其余: 白色
     */
    private fun getTextColorByTemperature(temperature: Any?): Int {
        // Float is tested before Number, and both thresholds are inclusive: Float 27.0 gives
        // flamingRed, Int 19 gives skyBlue, String "22.5" gives white, and an unparsable string
        // like "abc" gives white.
        val colorRes = when {
            temperature == null -> R.color.white
            (temperature as? Float) != null && temperature >= 27 -> R.color.flamingRed
            (temperature as? Float) != null && temperature <= 19 -> R.color.skyBlue
            (temperature as? Number) != null && temperature.toFloat() >= 27 -> R.color.flamingRed
            (temperature as? Number) != null && temperature.toFloat() <= 19 -> R.color.skyBlue
            (temperature as? String) != null && temperature.toFloatOrNull() != null && temperature.toFloat() >= 27 -> R.color.flamingRed
            (temperature as? String) != null && temperature.toFloatOrNull() != null && temperature.toFloat() <= 19 -> R.color.skyBlue
            else -> R.color.white
        }
        return context.getColor(colorRes)
    }

    private fun updateTemperatureInfo() {
        // Anything that is not a map returns without touching the views.
        val info = cardShowInfo as? Map<String, Any?> ?: return

        // 获取温度和工作状态
        val temperature = info["temperature"]
        val temperatureUnit = info["temperatureUnit"]
        val workState = info["workState"] as? TRVWorkState

        // 更新显示
        temperatureText?.text = temperature as? String ?: (temperature as? Number)?.toString() ?: "--"
        temperatureUnitText?.text = temperatureUnit as? String ?: "℃"

        // 更新文字颜色
        val textColor = getTextColorByTemperature(temperature)
        temperatureText?.setTextColor(textColor)
        temperatureUnitText?.setTextColor(textColor)

        // 处理状态显示逻辑 
        if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            stateText?.visibility = View.GONE
        } else {
            // A null or unlisted work state falls back to the same label and color as INACTIVE.
            val (stringId, colorId) = when (workState) {
                TRVWorkState.INACTIVE -> Pair(R.string.INSULATION, R.color.greenStatus)
                TRVWorkState.HEATING -> Pair(R.string.HEATING, R.color.yellowStatus)
                TRVWorkState.COOLING -> Pair(R.string.COOLING, R.color.yellowStatus)
                TRVWorkState.FAN_ONLY -> Pair(R.string.THERMOSTAT_FAN, R.color.yellowStatus)
                else -> Pair(R.string.INSULATION, R.color.greenStatus)
            }
            stateText?.visibility = View.VISIBLE
            stateText?.text = context.getString(stringId)
            stateText?.setTextColor(context.getColor(colorId))
        }
    }

    override fun unbind() {
        super.unbind()
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        // Clears the click listener so a reused container does not keep acting for this device.
        container.setOnClickListener(null)
        // Resetting prevents a later redraw from showing the previous device's data.
        cardShowInfo = emptyMap<Any, Any>()
    }

    override fun cleanup() {
        super.cleanup()
        // Cancelling the scope is final, unlike unbind, which only cancels the current jobs.
        scope.cancel()
    }
}
