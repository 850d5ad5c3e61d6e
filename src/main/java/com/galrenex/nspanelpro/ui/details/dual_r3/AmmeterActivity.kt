/*
 * Shows live readings for two electrical channels of one device (current, voltage, and real,
 * reactive and apparent power) and lets the user request a status refresh. onCreate builds a
 * UIID126Protocol from the "uiId" intent extra, then calls setupView and startDataCollection, so
 * protocol is set before the refresh handler or the data flow can use it. startDataCollection
 * follows the device's online status, asks the protocol for a matching data flow, and passes each
 * status map to updateChannelData once per channel layout.
 */
package com.galrenex.nspanelpro.ui.details.dual_r3

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID126Protocol
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.veltaFen.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AmmeterActivity : BaseDetailActivity() {

    private val TAG = "AmmeterActivity"
    
    /**
     * Both channel layouts contain the same child ids (tvChannel, tvCurrent and others), so child
     * lookups are always made through one of these parent views.
     */
    lateinit var layoutChannel1: View
    lateinit var layoutChannel2: View
    private lateinit var ivRefresh: ImageView
    lateinit var protocol: UIID126Protocol

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_ammeter)
        super.onCreate(savedInstanceState)
        // A missing extra falls back to 0, and that value still goes to createProtocol.
        val uiId = intent.getIntExtra("uiId", 0)
        // The `as` cast throws ClassCastException if the config returns a protocol of another
        // type, which ends onCreate before any views are set up.
        protocol = UIIDCommonConfig.createProtocol(uiId) as UIID126Protocol
        Log.d(TAG, "电表模式")
        
        // 初始化控件
        setupView()
        // 数据收集
        startDataCollection()
    }

    private fun setupView() {
        layoutChannel1 = findViewById(R.id.layoutChannel1)
        layoutChannel2 = findViewById(R.id.layoutChannel2)
        
        val tvChannelLabel1 = layoutChannel1.findViewById<android.widget.TextView>(R.id.tvChannel)
        val tvChannelLabel2 = layoutChannel2.findViewById<android.widget.TextView>(R.id.tvChannel)
        // The shared CHANNEL string gets a suffix, for example "<CHANNEL> 1" for the first layout.
        tvChannelLabel1.text = getString(R.string.CHANNEL) + " 1"
        tvChannelLabel2.text = getString(R.string.CHANNEL) + " 2"
        
        ivRefresh = findViewById(R.id.ivRefresh)
        ivRefresh.expandTouchArea(12, 12)
        
        ivRefresh.setOnClickListener {
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed.
            lifecycleScope.launch {
                try {
                    GlobalLoading.show(this@AmmeterActivity)
                    // `!!` throws NullPointerException when no websocket service is set; the catch
                    // below then handles it like any other failure.
                    val result = ServiceManager.webSocketService!!.requestRelationalDeviceStatusChange(deviceId, protocol.getActiveParams(deviceId) as Map<String, String>)
                    // Keeps the loading indicator up for 1200 ms after the request returns, before
                    // it is dismissed.
                    delay(1200)
                    GlobalLoading.dismiss()
                    // Only a non-zero result is passed to the error manager; 0 returns quietly.
                    if(result != 0) {
                        OperatorErrorManager.interceptResponse(this@AmmeterActivity, result);
                    }
                } catch (e: Exception) {
                    // Every exception, including the null service case, dismisses the loading
                    // indicator and reports the fixed code 4007.
                    GlobalLoading.dismiss()
                    OperatorErrorManager.interceptResponse(this@AmmeterActivity, 4007)
                }
            }
        }
    }

    private fun startDataCollection() {
        lifecycleScope.launch {
            // collectLatest drops unfinished work for an older online status as soon as a newer
            // status arrives.
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { onlineStatus ->
                coroutineScope {
                    // Nested scope under collectLatest: each new online status cancels the
                    // previous data-flow collection, so only the latest status drives the channel
                    // views. A null flow leaves the views unchanged.
                    protocol.getDataFlow(onlineStatus, deviceId)?.collectLatest { statusMap ->
                        // 更新第一路数据
                        updateChannelData(layoutChannel1, statusMap, "00")
                        // 更新第二路数据
                        updateChannelData(layoutChannel2, statusMap, "01")
                    }
                }
            }
        }
    }

    /**
     * channelId is appended to each key. For "00" the keys are "current_00", "voltage_00",
     * "actPow_00", "reactPow_00" and "apparentPow_00". A missing key shows "0", and a missing
     * TextView is skipped through `?.`.
     */
    private fun updateChannelData(channelView: View, statusMap: Map<String, String>, channelId: String) {
        val tvCurrent = channelView.findViewById<android.widget.TextView>(R.id.tvCurrent)
        tvCurrent?.text = statusMap["current_$channelId"] ?: "0"
        
        val tvVoltage = channelView.findViewById<android.widget.TextView>(R.id.tvVoltage)
        tvVoltage?.text = statusMap["voltage_$channelId"] ?: "0"
        
        val tvRealPower = channelView.findViewById<android.widget.TextView>(R.id.tvRealPower)
        tvRealPower?.text = statusMap["actPow_$channelId"] ?: "0"
        
        val tvReactivePower = channelView.findViewById<android.widget.TextView>(R.id.tvReactivePower)
        tvReactivePower?.text = statusMap["reactPow_$channelId"] ?: "0"
        
        val tvApparentPower = channelView.findViewById<android.widget.TextView>(R.id.tvApparentPower)
        tvApparentPower?.text = statusMap["apparentPow_$channelId"] ?: "0"
    }
}
