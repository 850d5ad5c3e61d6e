package com.galrenex.nspanelpro.ui.details.switch_

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * request switch information and display the status, interact with user control the switch with subscribe status from device
 */
class SingleSwitchActivity : BaseDetailActivity() {
    private val TAG = "SingleSwitchActivity"

    /**
     * Assigned in onCreate from the uiId extra; the cast throws if the factory returns something
     * other than a SwitchFunction.
     */
    lateinit var protocol : SwitchFunction
    private lateinit var switchItem: CKTouchableItem

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_single_switch)
        // The layout is set before super.onCreate, so the base class can already find its views
        // when it runs.
        super.onCreate(savedInstanceState)

        // get uiID
        val uiID = intent.getIntExtra("uiId", 0)
        // prepare the right protocol with protocol factory
        protocol = UIIDCommonConfig.createProtocol(uiID) as SwitchFunction

        // setup the UI
        setupView()
        // start collecting the status
        startSwitchCollection()
    }
    // Set Up the View
    private fun setupView(){
        // Switch item
        switchItem = findViewById(R.id.touchable_switch)
        switchItem.setOnClickListener{
            handleSwitchToggle()
        }
        // no next arrow needed
        switchItem.setRightArrowVisible(false)
    }
    // Handle the logic when the user pressed on the Switch item
    private fun handleSwitchToggle(){
        // Any exception from building or sending the toggle is logged only; the UI is left as it
        // is until the device reports a new status.
        lifecycleScope.launch{
            try{
                // 1. get the device id
                val currentDeviceId = deviceId
                // 2. build the toggle params
                val params = this@SingleSwitchActivity.protocol.getToggleParams(deviceId)
                // 3. send the new status to the device
                changeDeviceStatusWithErrorHandle(this@SingleSwitchActivity, currentDeviceId, params)

            } catch (e:Exception){
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }



    /**
     * start collect switch status change and update the UI
     */
    private fun startSwitchCollection(){
        // observe the online and lanon status to be updated
        val onlineAndLanOnline = DeviceStatusManager.observeOnlineStatus(deviceId).combine(
            DeviceStatusManager.observeLanOnlineStatus(deviceId)
        ){
            online, lanon ->
            Log.i(TAG, "online:$online, lanOnline: $lanon")
            // LAN online is checked first, so a device reachable both ways is treated as
            // LanOnline; only when neither flag is true does it count as Offline.
            when{
                lanon -> DeviceStatusManager.OnlineStatus.LanOnline
                online -> DeviceStatusManager.OnlineStatus.Online
                else ->DeviceStatusManager.OnlineStatus.Offline
            }
        }

        // get the online status change
        lifecycleScope.launch {
            onlineAndLanOnline.collectLatest { onlineStatus ->
                // get switch status and update the UI
                coroutineScope {
                    // The inner scope is a child of the collectLatest block, so a new online
                    // status cancels the previous switch collection.
                    val switchStatusFlow = protocol.getSwitchFlow(onlineStatus = onlineStatus, thingID = deviceId)
                    // A null flow from getSwitchFlow means nothing is collected for this online
                    // status, and the UI keeps its last state.
                    switchStatusFlow?.collectLatest { currentStatus ->
                        // 更新UI（必须在主线程）
                        val isOn = when(protocol){
                            is MultiSwitchFunction ->{
                                (currentStatus as? List<MultiSwitchFunction.SwitchChannel>)?.none{ it.switch == "off" } ?: false
                            }

                            else -> {  currentStatus == "on" }
                        }
                        updateUI(isOn)

                    }
                }
            }
        }


    }

    /**
     * update UI due to the status change in switch
     */
    internal fun updateUI(isOn: Boolean){
        // Posts the UI change to the main thread, because the collector calling this may run
        // elsewhere; the launch is not tied to the activity lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            if(isOn){
                switchItem.setTitle(getString(R.string.SWITCH_ON))
                switchItem.setLeftIcon(R.drawable.detail_switch_on)
            } else{
                switchItem.setTitle(getString(R.string.SWITCH_OFF))
                switchItem.setLeftIcon(R.drawable.detail_switch_off)
            }

        }

    }

}
