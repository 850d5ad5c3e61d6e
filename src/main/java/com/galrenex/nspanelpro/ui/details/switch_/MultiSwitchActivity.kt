/*
 * Shows the detail screen for a multi-channel switch device. It has one master toggle item and,
 * when the device reports two or more channels, a grid of per-channel toggles. onCreate builds the
 * protocol from uiid, wires the master item and the grid, then starts collecting online status and
 * switch state. Channel names load asynchronously and are later refreshed from the repository's
 * device flow. Switch state that arrives before the adapter exists is held in latestSwitchStatus
 * and applied once the adapter is built.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.LockFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction.SwitchChannel
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MultiSwitchActivity : BaseDetailActivity(){

    private val TAG = "MultiSwitchActivity"

    /**
     * Assigned in onCreate before setupView and setupRecyclerView, both of which read it.
     */
    private lateinit var protocol : MultiSwitchFunction
    private lateinit var switchItem : CKTouchableItem
    /**
     * Only initialized when the device has at least two channels; reading it otherwise throws.
     */
    private lateinit var recyclerView: RecyclerView

    var adapter: SwitchAdapter? = null

    var names = listOf<String>()

    /**
     * Last channel list from the switch flow, kept so an adapter created later can start from it.
     */
    var latestSwitchStatus : List<SwitchChannel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        setContentView(R.layout.activity_multi_switch)

        super.onCreate(savedInstanceState)

        // Throws ClassCastException if the protocol for this uiid does not implement
        // MultiSwitchFunction.
        protocol = UIIDCommonConfig.createProtocol(uiid) as MultiSwitchFunction


        setupView()
        setupRecyclerView()




        // Must run after setupView, because its collectors write to switchItem.
        startSwitchesCollection()
    }


    /*----------------------------
      View Bind
    -----------------------------*/
    private fun setupView(){
        switchItem = findViewById(R.id.touchable_switch)
        switchItem.setOnClickListener {
            handleSwitchToggle()
        }

        // Hide arrow
        switchItem.setRightArrowVisible(false)
    }

    private fun handleSwitchToggle() {
        lifecycleScope.launch {
            try {

                changeDeviceStatusWithErrorHandle(
                    context = this@MultiSwitchActivity,
                    deviceId = deviceId,
                    params = protocol.getToggleParams(deviceId)
                )

            } catch (e: Exception) {
                // Failures are only logged; the master item gets no error state here.
                Log.d(TAG ,"request status change fail : ${e}")
            }
        }
    }



    /*----------------------------
      RecyclerView Data
    -----------------------------*/

    private fun setupRecyclerView() {

        // The channel count decides whether the grid and the name observer are set up at all.
        val switchesSize = protocol.getSwitchCount(deviceId)

        // With zero or one channel, no adapter is created and it stays null, so status updates
        // reach only the master item.
        if(switchesSize < 2){
            return
        }

        recyclerView = findViewById(R.id.switchList)
        recyclerView.visibility = View.VISIBLE


        // Portrait gives two columns; landscape with 4 channels gives 4 columns, so all channels
        // sit in one row.
        var spanCount = 2;
        if(SystemSettingManager.getLocalDisplayInfo().screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value){
            spanCount = switchesSize
        }

        recyclerView.layoutManager = GridLayoutManager(this@MultiSwitchActivity, spanCount)

        lifecycleScope.launch {
            val deviceEntity = DeviceRepository.getInstance(this@MultiSwitchActivity)
                .getDeviceById(deviceId)

            // Names are fetched once here; observeChannelName keeps them current afterwards.
            names = CommonUtil.getMultiOutletNames(this@MultiSwitchActivity , deviceEntity , switchesSize)

            // The callback gets the tapped SwitchChannel, and its outlet picks which channel the
            // protocol toggles.
            adapter = SwitchAdapter(names , switchesSize){switchChannel ->
                lifecycleScope.launch {
                    try {

                        changeDeviceStatusWithErrorHandle(
                            context = this@MultiSwitchActivity,
                            deviceId = deviceId,
                            params = protocol.getChannelToggleParams(deviceId, switchChannel.outlet)
                        )

                    } catch (e: Exception) {
                        Log.d(TAG ,"request status change fail : ${e}")
                    }
                }
            }

            recyclerView.adapter = adapter

            // Apply a status that was collected before the adapter existed
            latestSwitchStatus?.let {
                // Covers the case where the switch flow emitted while the device lookup above was
                // still suspended.
                adapter?.updateData(it)
            }

        }

        observeChannelName()
    }

    // Observe channels name
    private fun observeChannelName(){
        val switchesSize = protocol.getSwitchCount(deviceId)

        Log.i(TAG ,"names: ${names}, size: ${switchesSize}")

        lifecycleScope.launch {

            DeviceRepository.getInstance(this@MultiSwitchActivity)
                .getDeviceFlowById(deviceId)
                .debounce(500)
                .collectLatest{ deviceEntity ->



                    val newNames = CommonUtil.getMultiOutletNames(this@MultiSwitchActivity, deviceEntity, switchesSize)

                    // Skips the adapter update when the names have not changed.
                    if(newNames == names){
                        return@collectLatest
                    }

                    names = newNames

                    // If the adapter is not built yet, the call is skipped, and the adapter starts
                    // from the names fetched in setupRecyclerView.
                    adapter?.updateChannelNameData(newNames)

                }
        }
    }

    /*----------------------------
     Status Subscribing
     -----------------------------*/

    private fun startSwitchesCollection(){

        // combine emits once both flows have a value, then again on every change of either.
        val onlineStatusFlow = DeviceStatusManager.observeOnlineStatus(deviceId).combine(
            DeviceStatusManager.observeLanOnlineStatus(deviceId)
        ){ isOnline, isLanOnline->
            Log.i(TAG ,"online:${isOnline}, lanOnline: ${isLanOnline}")
            // LAN reachability wins: isLanOnline true with isOnline false still yields LanOnline.
            if (isLanOnline) {
                DeviceStatusManager.OnlineStatus.LanOnline
            } else if (isOnline) {
                DeviceStatusManager.OnlineStatus.Online
            } else {
                DeviceStatusManager.OnlineStatus.Offline
            }
        }



        lifecycleScope.launch {
            // On each new online status, collectLatest cancels the previous block. Because
            // coroutineScope owns the lock and switch collectors, they are cancelled too, so only
            // collectors for the current status run.
            onlineStatusFlow.collectLatest { onlineStatus -> coroutineScope {

                val deviceEntity = DeviceRepository.getInstance(this@MultiSwitchActivity)
                    .getDeviceById(deviceId)

                // If the device is missing from the repository, lock tracking is skipped but the
                // switch flow is still collected.
                if(deviceEntity != null){
                    // This local protocol only lives inside the if block; getSwitchFlow below uses
                    // the class field.
                    val protocol = UIIDCommonConfig.createProtocol(uiid)

                    // Hide the switch while the device is locked
                    if(protocol is LockFunction){
                        launch{
                            protocol.getIsLockFlow(onlineStatus ,deviceId)?.collectLatest { isLock ->
                                // An unknown lock state shows the switch.
                                switchItem.visibility = if(isLock == true) View.GONE else View.VISIBLE
                            }
                        }
                    }
                }

                launch {
                    // A null flow leaves nothing to collect
                    val switchFlow = protocol.getSwitchFlow(onlineStatus , deviceId)

                    switchFlow?.collectLatest { status ->
                        status?.let {
                            // Multi-switch protocols emit their channel list on this flow.
                            @Suppress("UNCHECKED_CAST")
                            val channels = status as List<SwitchChannel>
                            // Stored before the adapter call so that a later-created adapter can
                            // apply it.
                            latestSwitchStatus = channels
                            adapter?.updateData(channels)
                            updateSwitchStatus(channels)
                        }

                    }

                }
            } }
        }
    }

    fun updateSwitchStatus(switchStates: List<SwitchChannel>) {
        // A single off channel puts the master item in the off state: [on, off] gives ALL_OFF with
        // the off icon. An empty list takes the on branch with SWITCH_ON, since its size 0 is
        // below 2.
        val isAnyOff = switchStates.any { it.switch == "off" }
        if (isAnyOff) {
            // One channel uses the SWITCH_ strings, and two or more use the ALL_ strings.
            switchItem.setTitle(getString(if(switchStates.size < 2)R.string.SWITCH_OFF else R.string.ALL_OFF))
            switchItem.setLeftIcon(R.drawable.detail_switch_off)
            return
        }else{
            switchItem.setTitle(getString(if(switchStates.size < 2)R.string.SWITCH_ON else R.string.ALL_ON))
            switchItem.setLeftIcon(R.drawable.detail_switch_on)
        }
    }



}
