/*
 * Adds tariff (cost) data to the electricity power detail screen, next to the inherited kWh data.
 * onCreate builds the views, starts observers and activates the device. onDestroy deactivates it.
 * Two flows keep the tariff unit and the tariff item's visibility current. The fetch methods fill
 * week-long series for kWh and cost, and the navigate methods reload a series on the IO dispatcher
 * and open it as a chart in CommonFragmentLoaderActivity.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

private const val TAG = "ElectricityPowerTariffActivity"

/**
 * Inherits deviceId, protocol, electricityFunction, the layout blocks and the kWh series _yValues
 * from ElectricityPowerActivity.
 */
open class ElectricityPowerTariffActivity : ElectricityPowerActivity() {

    protected lateinit var touchableTariff: CKTouchableItem

    private val _yTariffValues = mutableListOf<Float>()

    /**
     * Returns a copy, so a chart built from it is not affected when a later fetch clears and
     * refills the backing list.
     */
    val yTariffValues: List<Float>
        get() = _yTariffValues.toList()

    /**
     * Stays empty until the tariff unit flow emits a String, so a chart opened earlier has no unit
     * label.
     */
    protected var tariffUnit: String = ""

    /**
     * setupView must run before setupObserver, because the tariff flow collector writes
     * touchableTariff, which is a lateinit property.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupObserver()
        (protocol as? ActiveFunction)?.activeDevice(deviceId, this)
    }

    private fun setupView() {

        touchableTariff = findViewById(R.id.touchable_tariff)

        if (electricityFunction.isSupportElectric(deviceId)) {
            showInfoHeader()
            showEnergyItemView()
        } else {
            hideInfoHeader()
            hideEnergyItemView()
        }

        // Starts hidden; only the tariff flow makes it visible.
        touchableTariff.visibility = View.GONE
        touchableTariff.setOnClickListener {
            navigateToTariffDetails()
        }

        versionStyles["tariffItem"]?.let {
            ViewStyleApplier.applyStyles(touchableTariff, it)
        }
    }

    private fun setupObserver() {
        lifecycleScope.launch {
            // collectLatest drops an unfinished handler when a new value arrives, and emissions
            // that are not Strings leave the unit unchanged.
            electricityFunction.getTariffUnitFlow(deviceId)?.collectLatest {
                Log.d(TAG, "tariffUnit: $it")
                if (it is String) {
                    tariffUnit = it
                }
            }
        }

        lifecycleScope.launch {
            electricityFunction.getTariffFlow(deviceId)?.collectLatest {
                Log.d(TAG, "getTariffFlow: $it")
                // getInt truncates through Number.toInt and defaults to 0, so a cost of 0.5
                // becomes 0 and a missing "cost" key also becomes 0; either way the item is
                // hidden.
                val general = (it as? Map<*, *>)?.getMap("general")?.getInt("cost")
                touchableTariff.visibility = if (general == null || general <= 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

        }
    }

    open fun hideInfoHeader() {
        layoutSinglePowerBlock.visibility = View.GONE
        layoutElectricityInfoBlock.visibility = View.GONE
        layoutElectricityInfoPowerData.visibility = View.GONE
    }

    private fun showEnergyItemView() {
        energyItem.visibility = View.VISIBLE
    }

    private fun hideEnergyItemView() {
        energyItem.visibility = View.GONE
    }

    /**
     * Exceptions that escape either fetch are caught here and clear only the kWh series.
     */
    override suspend fun fetchHistoryData() {
        try {
            Log.d(TAG, "fetchHistoryData  begin ")
            if (electricityFunction.isSupportElectric(deviceId)) {
                fetchKwhData()
            }
            // When tariffs are unsupported, _yTariffValues keeps whatever it held before.
            if (!electricityFunction.isSupportTariff(deviceId)) return
            fetchTariffData()
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to fetch history data: $e")
            _yValues.clear()
        }
    }

    internal suspend fun fetchKwhData() {
        try {
            Log.d(TAG, "fetchHistoryData kwhData begin ")
            val kwhData =
                electricityFunction.getKwhData(this@ElectricityPowerTariffActivity, deviceId)
            Log.d(TAG, "fetchHistoryData kwhData $kwhData")
            kwhData?.apply {
                // Only a "week" payload replaces the series; any other type keeps the previous
                // values. takeLast(7) keeps at most the newest seven entries, so a 10-entry list
                // keeps entries 4 to 10 and a 3-entry list keeps all three.
                if ((get("kwhDataType") as? String) == "week") {
                    (get("data") as? List<*>)?.let {
                        _yValues.clear()
                        _yValues.addAll(it.takeLast(7) as List<Float>)
                    }
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, "Failed to fetch history data: $e")
            _yValues.clear()
        }
    }

    internal suspend fun fetchTariffData() {
        try {
            Log.d(TAG, "fetchHistoryData tariffDataType begin ")
            val kwhData = electricityFunction.getTariffData(
                this@ElectricityPowerTariffActivity,
                deviceId
            )
            Log.d(TAG, "fetchHistoryData tariffDataType $kwhData")
            kwhData?.apply {
                if ((get("tariffDataType") as? String) == "week") {
                    (get("data") as? List<*>)?.let {
                        _yTariffValues.clear()
                        _yTariffValues.addAll(it.takeLast(7) as List<Float>)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to fetch tariffDataType data: $e")
            _yTariffValues.clear()
        }
    }


    /**
     * The loading overlay is dismissed after the try/catch, so it also closes when the fetch or
     * the navigation throws.
     */
    override fun navigateToEnergyDetails() {
        GlobalLoading.show(this)
        lifecycleScope.launch {
            try {
                if (electricityFunction.isSupportElectric(deviceId)) {
                    withContext(Dispatchers.IO) {
                        fetchKwhData()
                    }
                }
                // If kWh data is unsupported, the chart is drawn from whatever _yValues already
                // holds.
                navigateToChart(yValues, "kWh")
            } catch (e: Exception) {
                Logger.d(TAG, "Failed to navigate to energy details $e")
            }
            GlobalLoading.dismiss()
        }
    }

    open fun navigateToTariffDetails() {
        GlobalLoading.show(this)
        lifecycleScope.launch {
            try {
                if (electricityFunction.isSupportTariff(deviceId)) {
                    withContext(Dispatchers.IO) {
                        fetchTariffData()
                    }
                }
                navigateToChart(yTariffValues, tariffUnit)
            } catch (e: Exception) {
                Logger.d(TAG, "Failed to navigate to tariff details $e")
            }
            GlobalLoading.dismiss()
        }
    }

    private fun navigateToChart(yValues: List<Float>, unit: String) {
        val chartType = when {
            // An empty list also has no non-zero value and so gives TYPE_EMPTY. For example, [0,
            // 0, 0] is empty while [0, 1.5] is a column chart.
            yValues.any { it != 0f } -> ChartConstants.TYPE_COLUMN  // Use when there's data
            else -> ChartConstants.TYPE_EMPTY // Use when all values are 0
        }
        // The fragment instance is built only for its arguments bundle; the loader activity
        // receives the class name and that bundle and creates its own instance.
        val chartFragment = ChartFragment.newInstance(
            chartType,
            deviceName,
            unit,
            yValues,
            CommonUtil.generateLast7Days()
        )

        val intent = Intent(this, CommonFragmentLoaderActivity::class.java)
        intent.putExtra("FRAGMENT_CLASS", chartFragment::class.java.name)
        intent.putExtra("ARGS", chartFragment.arguments)
        startActivity(intent)
    }



    override fun onDestroy() {
        super.onDestroy()
        _yTariffValues.clear()
        (protocol as? ActiveFunction)?.deactiveDevice(deviceId)
    }

}

/**
 * Non-numeric or missing values fall back to default; numeric values are truncated, so 2.9 becomes
 * 2.
 */
private fun Map<*, *>.getInt(key: String, default: Int = 0): Int {
    return (this[key] as? Number)?.toInt() ?: default
}

fun Map<*, *>.getMap(key: String): Map<*, *>? = this[key] as? Map<*, *>
