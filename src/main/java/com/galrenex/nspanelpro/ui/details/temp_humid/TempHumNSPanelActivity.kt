/*
 * Shows a detail screen for a device that reports temperature, humidity and a set of switch
 * channels. onCreate inflates the layout, builds the device protocol from the "uiId" intent extra,
 * finds the views, sets up a two-column switch grid and then applies size-dependent styles. The
 * grid's adapter is created only after the device record and outlet names load in a coroutine, and
 * data collection starts right after that. For each online status, one collector writes the
 * combined temperature and humidity to two text views and another pushes channel lists into the
 * adapter. Tapping a channel sends a toggle request, and the toggle and collection jobs are kept
 * in a list that onDestroy cancels.
 */
package com.galrenex.nspanelpro.ui.details.temp_humid

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.switch_.SwitchAdapter
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class TempHumNSPanelActivity : BaseDetailActivity() {

    private lateinit var protocol: MultiSwitchFunction
    private lateinit var tempHumCard: ConstraintLayout
    private lateinit var tempValue: TextView
    private lateinit var humValue: TextView
    private lateinit var recyclerView: RecyclerView
    private var adapter: SwitchAdapter? = null

    /**
     * Falls back to an empty map when inchHandler returns null, and then applyVersionStyle changes
     * nothing. Otherwise the icons get 56 by 56, and the value texts get size 24 with margin 5.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler({
        mapOf(
            "tempHumIcon" to listOf(
                VersionViewStyle.IconStyle(
                    56f,
                    56f
                )
            ),
            "tempHumTextSize" to listOf(
                VersionViewStyle.TextStyle(
                    24f
                ),
                VersionViewStyle.MarginStyle(
                    5
                )
            )
        )
    }) ?: emptyMap()

    /**
     * The same style list goes to both icons and to both value views, so the two readings always
     * match. A missing key skips that pair.
     */
    private fun applyVersionStyle() {
        // 设置图标大小
        versionStyles["tempHumIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.tempIcon), styles)
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.humIcon), styles)
        }
        // 设置文字大小
        versionStyles["tempHumTextSize"]?.let { styles ->
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.humValue), styles)
            ViewStyleApplier.applyStyles(findViewById<View>(R.id.tempValue), styles)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
       window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        setContentView(R.layout.activity_temp_hum_nspanel)

        // The layout is inflated before super.onCreate runs.
        super.onCreate(savedInstanceState)

        // Falls back to 0 when the extra is absent.
        val uiId = intent.getIntExtra("uiId", 0)

        // A hard cast, so a uiId whose protocol is not a MultiSwitchFunction throws
        // ClassCastException here.
        protocol = UIIDCommonConfig.createProtocol(uiId) as MultiSwitchFunction

        initViews()

        setupRecyclerView()

        // Must follow setContentView, because it looks views up by id.
        applyVersionStyle()
    }

    companion object {
        private const val TAG = "TempHumNSPanelActivity"
    }

    private val coroutinesJobList = ArrayList<Job>()

    private fun initViews() {

        tempHumCard = findViewById(R.id.tempHumCard)

        tempValue = findViewById(R.id.tempValue)

        humValue = findViewById(R.id.humValue)

        recyclerView = findViewById(R.id.switchList)

    }

    private fun setupRecyclerView() {

        val switchCount = protocol.getSwitchCount(deviceId)

        // The grid shows only for two or more channels. A count of 1 hides it, but the adapter is
        // still built and switch statuses are still collected.
        recyclerView.isVisible = switchCount >= 2

        recyclerView.layoutManager = GridLayoutManager(this, 2)

        // Outlet names need the stored device, so they load asynchronously. Collection starts only
        // after the adapter is assigned, so switch updates do not hit a null adapter and get
        // dropped.
        lifecycleScope.launch {
            val device = DeviceRepository.getInstance(this@TempHumNSPanelActivity).getDeviceById(deviceId)
            val names = CommonUtil.getMultiOutletNames(this@TempHumNSPanelActivity, device, switchCount)
            Log.d(TAG, "setupRecyclerView: names ${names.toString()}")

            // Each tap launches its own request to toggle the tapped channel's outlet. A failure
            // is only logged, and the screen is left as it was.
            adapter = SwitchAdapter(names, switchCount) { it ->
                coroutinesJobList.add(
                    lifecycleScope.launch {
                        try {
                            changeDeviceStatusWithErrorHandle(
                                this@TempHumNSPanelActivity,
                                deviceId,
                                protocol.getChannelToggleParams(deviceId, it.outlet)
                            )
                        }
                        catch (e: Exception) {
                            Log.d(TAG, "request status change fail : $e")
                        }
                    }
                )
            }
            recyclerView.adapter = adapter
            startDataCollection()
        }
    }

    private fun startDataCollection() {

        coroutinesJobList.add(
            lifecycleScope.launch {
                // collectLatest cancels this block on a new online status, and the two jobs
                // launched here are children of its scope, so observers from earlier statuses
                // stop too.
                DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { onlineStatus -> coroutineScope {
                    coroutinesJobList.add(
                        launch {
                            observeTemperatureAndHumidity(onlineStatus)
                        }
                    )

                    coroutinesJobList.add(
                        launch {
                            observeSwitchStatus(onlineStatus)
                        }
                    )
                } }
            }
        )
    }

    private suspend fun observeTemperatureAndHumidity(onlineStatus: DeviceStatusManager.OnlineStatus) {

        // Safe casts: if the protocol lacks either sensor interface, or either flow is null,
        // nothing is displayed and this returns at once.
        val temperatureProtocol = protocol as? SensorTemperatureFunction

        val humidityProtocol = protocol as? SensorHumidityFunction

        val temperatureFlow = temperatureProtocol?.getCurrentTemperature(onlineStatus, deviceId)

        val humidityFlow = humidityProtocol?.getCurrentHumidity(onlineStatus, deviceId)

        if (temperatureFlow != null && humidityFlow != null) {
            // combine emits nothing until both flows have produced a value. After that it emits on
            // every new value from either flow, paired with the latest value of the other.
            temperatureFlow.combine(humidityFlow) { temperature, humidity ->
                Pair(temperature, humidity)
            }.collectLatest { (temperature, humidity) ->
                Log.d(TAG, "observeTemperatureAndHumidity: $temperature $humidity")
                updateTempHumDisplay("$temperature", "$humidity")
            }
        }

    }

    private fun updateTempHumDisplay(temperature: String, humidity: String) {

        // Values are shown as received, so temperature 23.5 and humidity 40 display as "23.5℃" and
        // "40%RH".
        tempValue.text = "$temperature℃"
        humValue.text = "$humidity%RH"
    }

    private suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A null flow means this status gives no switch updates, and a null list emission is
        // ignored.
        protocol.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { statuses ->
            Log.d(TAG, "observeSwitchStatus: $statuses $adapter")

             statuses?.let {
                 // Multi-switch protocols emit their channel list on this flow.
                 @Suppress("UNCHECKED_CAST")
                 adapter?.updateData(statuses as List<MultiSwitchFunction.SwitchChannel>)
             }

        }
    }

    /**
     * lifecycleScope also cancels its coroutines on destroy. Clearing the list releases the job
     * references.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutinesJobList.forEach {
            it.cancel()
        }
        coroutinesJobList.clear()
    }
}
