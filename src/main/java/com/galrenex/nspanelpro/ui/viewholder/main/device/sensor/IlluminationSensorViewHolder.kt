/*
 * Shows an illumination sensor card in a grid cell. The init block finds the value and unit
 * TextViews. Each online-status change restarts a coroutine that collects card info from the
 * device's protocol, if that protocol is an InfoShowCardFunction, and writes it into those views.
 * The latest result is cached in cardShowInfo, so updateIlluminationInfo can redraw both from the
 * flow and right after a restart. unbind cancels the collectors and resets the cache, while
 * cleanup cancels the whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.sensor

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.galrenex.common.model.Payload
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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 光照传感器 ViewHolder
 * 用于显示光照传感器设备的光照数值及单位
 */
class IlluminationSensorViewHolder(
    context: Context,
    container: View,
) : BaseThingGridViewHolder(context, container) {

    /**
     * In screenLayoutMap, each of the three screen types maps to three rows of three layout ids:
     * seven cells use the illumination layout and the last two cells of the third row are null.
     */
    companion object {
        private const val TAG = "IlluminationSensorViewHolder"

        /**
         * 静态的屏幕布局映射配置
         * 每种屏幕类型对应一个二维列表，表示该屏幕上每个位置的布局
         * 二维列表的顺序为[行[列]]
         */
        val screenLayoutMap = mapOf(
            // NsPanelPro120Vertical 竖屏
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                // 第一行：都显示光照传感器卡片
                listOf(
                    R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor
                ),
                // 第二行：都显示光照传感器卡片
                listOf(
                    R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor
                ),
                // 第三行：第一列显示光照传感器卡片，其余为空
                listOf(
                    R.layout.main_thing_illumination_sensor, null, null
                )
            ),
            // NsPanelPro120Landscape 横屏
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                // 第一行：都显示光照传感器卡片
                listOf(
                    R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor
                ),
                // 第二行：都显示光照传感器卡片
                listOf(
                    R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor
                ),
                // 第三行：第一列显示光照传感器卡片，其余为空
                listOf(
                    R.layout.main_thing_illumination_sensor, null, null
                )
            ),

            // NsPanelPro195
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                // 第一行：都显示光照传感器卡片
                listOf(
                    R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor
                ),
                // 第二行：都显示光照传感器卡片
                listOf(
                    R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor, R.layout.main_thing_illumination_sensor
                ),
                // 第三行：第一列显示光照传感器卡片，其余为空
                listOf(
                    R.layout.main_thing_illumination_sensor, null, null
                )
            )
        )
    }

    /**
     * Holds the running collector jobs so loadDeviceData and unbind can cancel them;
     * loadDeviceData leaves at most one in the list.
     */
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps one failing child from cancelling the scope, and Dispatchers.Main lets
     * collectors write to the views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)


    private var illuminationText: TextView? = null
    private var illuminationUnitText: TextView? = null

    /**
     * Holds the last card info from the flow. The initial empty map is still a Map, so an early
     * update shows "--" and sets the unit text to null.
     */
    private var cardShowInfo: Any = emptyMap<String, Any>()

    init {
        // 初始化视图引用

        try {
            // findViewById returns null for an absent id, so these fields stay nullable and every
            // write goes through a safe call.
            illuminationText = container.findViewById(R.id.illuminationText)
            illuminationUnitText = container.findViewById(R.id.illuminationUnitText)

        } catch (e: Exception) {
            Log.e(TAG, "初始化光照传感器卡片失败", e)
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
    }


    /**
     * loadDeviceData only launches the collector, so the following updateIlluminationInfo redraws
     * at once from the cached info, which may predate this status change.
     */
    override fun handleOnlineStatusChange(deviceEntity: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(deviceEntity, options)
        // 重新加载设备数据并刷新显示
        loadDeviceData()
        // 更新UI
        updateIlluminationInfo()
    }

    /**
     * 加载设备数据
     */
    private fun loadDeviceData() {
        // 取消之前的监听
        coroutineJobs.forEach { it.cancel() }
        // Old collectors are cancelled and dropped first, so two flows never write into the same
        // views.
        coroutineJobs.clear()

        // 监听光照传感器状态变化
        coroutineJobs.add(scope.launch {
            observeIlluminationStatus()
        })
        Log.d(TAG, "loadDeviceData:  end")
    }

    /**
     * 监听光照传感器状态变化
     */
    private suspend fun observeIlluminationStatus() {
        val deviceId = deviceEntity.deviceId
        // If protocol is null or is not an InfoShowCardFunction, nothing is collected and the
        // views keep their current text.
        val cardInfoFunction = protocol?.let { it as? InfoShowCardFunction } ?: return

        // collectLatest cancels handling of an older value when a newer one arrives; a null flow
        // means the coroutine simply ends.
        cardInfoFunction.getCardShowInfo(context, onlineStatus, deviceId)?.collectLatest { result ->
            cardShowInfo = result as Any
            updateIlluminationInfo()
        }
    }


    /**
     * 更新光照传感器信息显示
     */
    private fun updateIlluminationInfo() {
        val resultMap = cardShowInfo as? Map<String, *>
        if (resultMap != null) {
            // A missing or non-String value shows "--", but the unit has no default, so a missing
            // unit clears its text.
            val illuminationIcon = resultMap["illumination"] as? String ?: "--"
            val illuminationUnit = resultMap["illuminationUnit"] as? String
            illuminationText?.text = illuminationIcon
            illuminationUnitText?.text = illuminationUnit

        }
    }


    /**
     * 解绑时清理资源
     */
    override fun unbind() {
        super.unbind()
        // 取消所有协程监听
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        container.setOnClickListener(null)
        // Resetting the cache stops a reused holder from redrawing the previous device's values.
        cardShowInfo = emptyMap<String, Any>()
    }

    /**
     * 清理资源
     */
    override fun cleanup() {
        // Cancelling the scope is final: later launches on it start already cancelled, so no
        // collector can run after cleanup.
        super.cleanup()
        // 取消作用域
        scope.cancel()
    }
}
