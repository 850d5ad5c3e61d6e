/*
 * Shows the home screen's temperature and humidity readout inside a grid cell. The init block
 * looks up the views once. bind paints them from the view model's current reading, then keeps them
 * in step by combining the temperature-unit flow with the reading flow, and each emission goes
 * through updateHumiture. unbind stops only the collection job, while cleanup cancels the whole
 * scope, so cleanup must come last.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine

/**
 * 温湿度源视图持有者
 * 负责管理、绑定和清理温湿度源相关视图
 */
class HumitureViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {

    companion object {
        private const val TAG = "HumitureViewHolder"
    }

    /**
     * The cast throws ClassCastException unless the context is a MainActivity, so this holder can
     * only be built from that activity.
     */
    private val mainViewModelFactory = (context as MainActivity).mainViewModelFactory
    private var humitureViewModel = mainViewModelFactory.humitureViewModel

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so unbind can cancel a
     * collection and a later bind can launch another; Dispatchers.Main lets the collector touch
     * views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 温湿度UI元素
    private var homeHumiture: View? = null
    private var homeHumitureIcon: ImageView? = null
    private var homeTempText: TextView? = null
    private var homeHumidText: TextView? = null
    private var homeTempIcon: ImageView? = null
    private var homeHumidIcon: ImageView? = null

    init {
        try {
            // 初始化温湿度UI元素
            homeHumiture = container.findViewById(R.id.homeHumiture)
            // The inner views are looked up under homeHumiture, so if homeHumiture is missing they
            // all stay null and every later ?. access does nothing.
            homeHumitureIcon = homeHumiture?.findViewById(R.id.homeHumitureIcon)
            homeTempText = homeHumiture?.findViewById(R.id.homeTempText)
            homeHumidText = homeHumiture?.findViewById(R.id.homeHumidText)
            homeTempIcon = homeHumiture?.findViewById(R.id.homeTempIcon)
            homeHumidIcon = homeHumiture?.findViewById(R.id.homeHumidIcon)
        } catch (e: Exception) {
            Log.e(TAG, "获取首页温湿度源节点失败: $e")
        }
    }

    private var job: Job? = null

    override suspend fun bind(payload: Payload?, options: Options) {
        // combine below emits only after both sources have produced a value, so the direct call
        // first paints the view from the reading the view model holds now.
        super.bind(payload, options)

        // 初始更新一次
        updateHumiture(
            CommonDataRepository.getTemperatureUnit(),
            humitureViewModel.humiture
        )

        // 收集数据流
        startDataCollection()
    }

    /**
     * 启动数据收集
     */
    private fun startDataCollection() {
        // Combine temperatureUnit and humiture flows
        job = launchCatching(scope, TAG) {
            // A change in either the unit or the reading re-runs updateHumiture with the latest of
            // both.
            combine(CommonDataRepository.getTemperatureUnitFlow(), humitureViewModel.humitureStateFlow) { a, b -> Pair(a, b) }
                .collect {
                    updateHumiture(it.first, it.second)
                }
        }
    }

    override fun adaptViewToScreen(options: Options) {
        VersionUtils.inchHandler(
            {
                // Icons get 24 dp converted to pixels, while textSize takes 24 directly because a
                // plain float passed to TextView.setTextSize is read as sp.
                val humitureIconSize = UICoverUtils.dpToIntPx(24f)
                val humitureTextSize = 24f

                // 调整图标大小
                homeHumitureIcon?.layoutParams?.let {
                    it.width = humitureIconSize
                    it.height = humitureIconSize
                }

                homeTempIcon?.layoutParams?.let {
                    it.width = humitureIconSize
                    it.height = humitureIconSize
                }

                homeHumidIcon?.layoutParams?.let {
                    it.width = humitureIconSize
                    it.height = humitureIconSize
                }

                // 调整文字大小
                homeTempText?.textSize = humitureTextSize
                homeHumidText?.textSize = humitureTextSize
            }
        )
    }

    fun updateHumiture(temperatureUnit: Int, humiture: Humiture?) {
        Log.d(TAG, "温湿度源视图更新：$temperatureUnit $humiture")

        // A null reading hides the whole block with GONE and leaves the inner views as they were.
        val isHumi = humiture != null

        // 设置可见性
        homeHumiture?.visibility = if (isHumi) View.VISIBLE else View.GONE

        if (humiture != null) {
            // 更新文本内容
            val temperature =
                if (temperatureUnit == CommonDataRepository.TemperatureUnit.Fahrenheit.value) humiture.temperatureF else humiture.temperatureC
            // When temperatureUnit equals the Fahrenheit value, temperatureF is shown; any other
            // value falls back to temperatureC.
            homeTempText?.text = temperature
            homeHumidText?.text = humiture.humidity

            // 更新单个元素可见性
            val hasTemp = humiture.temperatureC != null
            // Whether the temperature shows is decided by temperatureC alone, whichever unit is
            // displayed, and missing temperature collapses with GONE.
            homeTempIcon?.visibility = if (hasTemp) View.VISIBLE else View.GONE
            homeTempText?.visibility = if (hasTemp) View.VISIBLE else View.GONE

            val hasHumidity = humiture.humidity != null
            // Humidity uses INVISIBLE so its space is kept; e.g. a reading with temperatureC set
            // and humidity null shows the temperature and leaves a blank gap.
            homeHumidIcon?.visibility = if (hasHumidity) View.VISIBLE else View.INVISIBLE
            homeHumidText?.visibility = if (hasHumidity) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun unbind() {
        // Only the collection job is cancelled; the scope stays alive so a later bind can collect
        // again.
        job?.cancel()
        job = null
    }

    /**
     * 清理资源
     */
    override fun cleanup() {
        Log.d(TAG, "清理HumitureViewHolder资源")
        // Cancelling the scope ends every coroutine in it, and any later launch in it is cancelled
        // at once, so no bind should follow cleanup.
        scope.cancel()
    }
}
