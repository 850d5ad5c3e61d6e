/*
 * Shows a grid card with PM2.5, PM10 and CO2 readings. The init block finds each sensor's wrapper
 * and its child views and sets their icons. bind renders a one-off snapshot from the protocol.
 * handleOnlineStatusChange starts a collector on the main-thread scope that re-renders on every
 * emitted map. All rendering goes through updateEnvironmentInfo, which reads the shared
 * cardShowInfo map, so the latest writer wins. unbind stops collection and resets state, and
 * cleanup cancels the scope for good.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.ComfortColorFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * Needed for the unchecked cast of cardShowInfo to Map<String, Any> in updateEnvironmentInfo.
 */
@Suppress("UNCHECKED_CAST")
class EnvironmentalSensorViewHolder(context: Context, container: View) :
    BaseThingGridViewHolder(context, container) {

    companion object {
        private const val TAG = "EnvironmentalSensorViewHolder"

        /**
         * Keyed by screen type, each value holds three outer lists, marked in the comments as 1, 2
         * and 3 rows. Each outer list holds three layout ids, where null means there is no layout
         * for that slot. For example, for NsPanelPro120Vertical the 3-row list has a layout only
         * in its first slot.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>> = mapOf(
                // 竖屏布局
                GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                    // 竖屏 1行
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_2
                    ),
                    // 竖屏 2行
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_1
                    ),
                    // 竖屏 3行
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        null,
                        null
                    ))
                ,
                // 横屏布局
                // NsPanelPro120Landscape
                GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                    // 横屏 1行
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_2,
                        R.layout.main_thing_environmental_sensor_2
                    ),
                    // 横屏 2行
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_2,
                        R.layout.main_thing_environmental_sensor_2
                    ),
                    // 横屏 3行
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        null,
                        null
                    )),
                GridConfig.ScreenType.NsPanelPro195 to listOf(
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_2,
                        R.layout.main_thing_environmental_sensor_2
                    ),
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        R.layout.main_thing_environmental_sensor_2,
                        R.layout.main_thing_environmental_sensor_2
                    ),
                    listOf(
                        R.layout.main_thing_environmental_sensor_1,
                        null,
                        null
                    ))
            )
    }

    private var isOn = false
    /**
     * Holds at most one observer job, because loadDeviceData cancels and clears the list before
     * adding the new one.
     */
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps one failed collector from cancelling the whole scope. Dispatchers.Main
     * lets collectors touch views directly. The scope lives until cleanup.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Typed Any? because the protocol's result is only cast to a map when rendered. If the empty
     * map is rendered, both support flags read false, so every wrapper is hidden and the values
     * show "--".
     */
    private var cardShowInfo: Any? = emptyMap<String, Any>()

    // 颜色
    private var defaultTextColor = context.getColor(R.color.white)

    // 视图引用
    private var pm25Wrapper: ConstraintLayout? = null
    /**
     * All three wrappers reuse the same child ids (iconView, valueText, unitText), so children
     * must be found inside each wrapper rather than in the container.
     */
    private var pm10Wrapper: ConstraintLayout? = null
    private var co2Wrapper: ConstraintLayout? = null

    private var pm25IconView: ImageView? = null
    private var pm10IconView: ImageView? = null
    private var co2IconView: ImageView? = null

    private var pm25ValueText: TextView? = null
    private var pm10ValueText: TextView? = null
    private var co2ValueText: TextView? = null

    private var pm25UnitText: TextView? = null
    private var pm10UnitText: TextView? = null
    private var co2UnitText: TextView? = null

    init {
        // If a layout has no wrapper, its references stay null, and every later access uses ?. so
        // nothing breaks. Exceptions are only logged, so construction still succeeds.
        try {
            // 初始化视图引用
            pm25Wrapper = container.findViewById(R.id.pm25Wrapper)
            pm10Wrapper = container.findViewById(R.id.pm10Wrapper)
            co2Wrapper = container.findViewById(R.id.co2Wrapper)

            pm25IconView = pm25Wrapper?.findViewById(R.id.iconView)
            pm10IconView = pm10Wrapper?.findViewById(R.id.iconView)
            co2IconView = co2Wrapper?.findViewById(R.id.iconView)

            pm25ValueText = pm25Wrapper?.findViewById(R.id.valueText)
            pm10ValueText = pm10Wrapper?.findViewById(R.id.valueText)
            co2ValueText = co2Wrapper?.findViewById(R.id.valueText)

            pm25UnitText = pm25Wrapper?.findViewById(R.id.unitText)
            pm10UnitText = pm10Wrapper?.findViewById(R.id.unitText)
            co2UnitText = co2Wrapper?.findViewById(R.id.unitText)
            // 设置图标
            pm25IconView?.setImageResource(R.drawable.ic_pm_2_5)
            pm10IconView?.setImageResource(R.drawable.ic_pm_10)
            co2IconView?.setImageResource(R.drawable.ic_co_2)
        } catch (e: Exception) {
            Log.e("EnvironmentalSensorViewHolder", "初始化环境传感器卡片失败", e)
        }
    }

    /**
     * The base bind runs first, then the initial snapshot is rendered from deviceEntity and
     * protocol.
     */
    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        initEnvironmentInfo()
    }

    /**
     * Observation restarts on each status change, so getCardShowInfo is always called with the
     * current onlineStatus.
     */
    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        loadDeviceData()
    }

    /**
     * Cancelling first stops two collectors from writing cardShowInfo at the same time.
     */
    private fun loadDeviceData() {
        // 取消之前的数据观察任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 启动数据观察任务
        val job = scope.launch {
            observeEnvironmentStatus()
        }
        coroutineJobs.add(job)
        Log.d("EnvironmentalSensorViewHolder", "loadDeviceData:  end")
    }

    /**
     * If protocol is not an InfoShowCardFunction, nothing is fetched or redrawn, and the views
     * keep their previous content.
     */
    private fun initEnvironmentInfo() {
        val deviceId = deviceEntity.deviceId
        val protocol = protocol as? InfoShowCardFunction
        if (protocol != null) {
            cardShowInfo =
                protocol.getCardInitShowInfo(context, deviceId)
            updateEnvironmentInfo()
        }
    }

    /**
     * 观察环境状态变化
     */
    private suspend fun observeEnvironmentStatus() {
        val deviceId = deviceEntity.deviceId
        val protocol = protocol as? InfoShowCardFunction ?: return

        // A null flow means nothing is collected and the coroutine just ends. collectLatest would
        // cancel a block still running when a new value arrives, but updateEnvironmentInfo does
        // not suspend, so each emission renders fully.
        protocol.getCardShowInfo(
            context,
            onlineStatus,
            deviceId
        )?.collectLatest { info ->
            cardShowInfo = info
            updateEnvironmentInfo()
        }
    }

    /**
     * 更新环境信息UI
     */
    private fun updateEnvironmentInfo() {
        // If the value is not a Map, the method returns and leaves the views as they were.
        val info = cardShowInfo as? Map<String, Any> ?: return

        // Only a Boolean true counts. A missing key or the string "true" both hide the block.
        val supportCo2 = info["isSupportCO2"] == true
        val supportPm25 = info["isSupportPM25"] == true

        pm25Wrapper?.visibility = if (supportPm25) View.VISIBLE else View.GONE
        // PM10 visibility follows the PM2.5 flag, because the map has no separate PM10 flag.
        pm10Wrapper?.visibility = if (supportPm25) View.VISIBLE else View.GONE
        co2Wrapper?.visibility = if (supportCo2) View.VISIBLE else View.GONE

        // Values must be Strings. For example, info["co2"] = 450 as an Int fails the cast and
        // shows "--".
        val pm25Value = info["pm2_5"] as? String ?: "--"
        val pm10Value = info["pm10"] as? String ?: "--"
        val co2Value = info["co2"] as? String ?: "--"

        val pmUnit = info["pmUnit"] as? String ?: "µg/m³"
        val co2Unit = info["co2Unit"] as? String ?: "ppm"

        // A missing comfort level is passed to the colour helpers as "unknown".
        val pm25Comfort = info["pm25Comfort"] as? String ?: "unknown"
        val pm10Comfort = info["pm10Comfort"] as? String ?: "unknown"
        val co2Comfort = info["co2Comfort"] as? String ?: "unknown"

        // This is null when protocol does not implement ComfortColorFunction, and it is passed
        // through to the colour helpers as is.
        val comfortLevelColor =
            (protocol as? ComfortColorFunction)?.getComfortLevelColor()


        pm25ValueText?.text = pm25Value
        pm10ValueText?.text = pm10Value
        co2ValueText?.text = co2Value

        // PM2.5 and PM10 share the single pmUnit value.
        pm25UnitText?.text = pmUnit
        pm10UnitText?.text = pmUnit
        co2UnitText?.text = co2Unit


        // The value text and unit text of each sensor always get the same colour.
        val pm25Color =
            DeviceCardUIDisplayUtil.getPM25StateColorInt(
                pm25Value, defaultTextColor, pm25Comfort, comfortLevelColor
            )
        pm25ValueText?.setTextColor(pm25Color)
        pm25UnitText?.setTextColor(pm25Color)

        val pm10Color =
            DeviceCardUIDisplayUtil.getPM10StateColorInt(
                pm10Value, defaultTextColor, pm10Comfort, comfortLevelColor
            )
        pm10ValueText?.setTextColor(pm10Color)
        pm10UnitText?.setTextColor(pm10Color)

        val co2Color =
            DeviceCardUIDisplayUtil.getCO2StateColorInt(
                co2Value, defaultTextColor, co2Comfort, comfortLevelColor
            )
        co2ValueText?.setTextColor(co2Color)
        co2UnitText?.setTextColor(co2Color)


    }

    /**
     * Jobs are cancelled, but the scope stays alive, so a later loadDeviceData can launch again.
     * cardShowInfo is reset, but the views are not redrawn here.
     */
    override fun unbind() {
        super.unbind()

        // 取消协程任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        // 移除点击监听器
        container.setOnClickListener(null)
        centerIcon?.setOnClickListener(null)

        // 重置状态
        isOn = false
        cardShowInfo = emptyMap<String, Any>()
    }

    override fun cleanup() {
        super.cleanup()
        // Cancelling the scope is final. Any later scope.launch returns an already-cancelled job
        // whose body never runs.
        scope.cancel()
    }
}
