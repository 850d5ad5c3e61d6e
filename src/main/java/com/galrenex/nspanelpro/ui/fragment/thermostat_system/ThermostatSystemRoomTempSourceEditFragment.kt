/*
 * Lets the user choose the device that supplies the temperature for the room being edited, and
 * saves that choice through the activity-scoped edit view model. On view creation the views are
 * bound, the selection adapter is built, the nav bar buttons are wired, and a coroutine loads
 * candidate devices for the room's current type and pre-selects the room's existing source.
 * Tapping a row records the device id and derives a room type from it. The right button hands the
 * save and a back-stack pop to launchThermostatOperation; the left button pops back without
 * saving.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.nspanelpro.config.thermostat_system.ThermostatSystemConfig
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemSelectionAdapter
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import kotlinx.coroutines.launch

/**
 * Temp Source Edit Fragment
 * Allows user to select temperature source device for thermostat
 *
 * STATE MANAGEMENT:
 * - Uses ThermostatSystemEditViewModel (shared ViewModel)
 * - Saves the selection via viewModel.updateAndSaveRoomTempSource()
 */
class ThermostatSystemRoomTempSourceEditFragment : Fragment(R.layout.fragment_thermostat_system_temp_source_edit) {

    private val TAG = "ThermostatSystemRoomTempSourceEditFragment"

    private lateinit var navBar: CustomNavBar
    private lateinit var rvTempSourceList: RecyclerView

    /**
     * Scoped to the activity, so this fragment reads the same instance and editingRoom as other
     * fragments of that activity.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()
    private lateinit var tempSourceAdapter: ThermostatSystemSelectionAdapter<DeviceEntity>

    private var tempSourceDevices: List<DeviceEntity> = emptyList()
    /**
     * Stays null until a row is tapped or the room already has a source; handleSave does nothing
     * while it is null.
     */
    private var selectedDeviceId: String? = null
    /**
     * Seeded from the stored room in loadDevices and overwritten on each tap; the same value feeds
     * both the device query and the save.
     */
    private var currentSelectedRoomType: ThermostatRoomType? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
        setupAdapter()
        setupClickListeners()
        loadDevices()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        rvTempSourceList = view.findViewById(R.id.rvTempSourceList)
    }

    private fun setupAdapter() {
        // Init adapter, data is submitted later in loadDevices()
        tempSourceAdapter = ThermostatSystemSelectionAdapter(
            context = requireContext(),
            getId = { it.deviceId },
            getName = { it.name },
            onItemClick = { device ->
                selectedDeviceId = device.deviceId
                
                if (ThermostatSystemConfig.supportTRVDeviceUIID.contains(device.uiId)) {
                    // TRV Device
                    currentSelectedRoomType = ThermostatRoomType.TRV
                } else {
                    // Not TRV have 2 option,relay and thermometer
                    val currentRoom = viewModel.editingRoom.value
                    // For non-TRV devices the type depends on the room rather than the device: an
                    // existing execution device gives SensorSwitch, none gives
                    // SensorVirtualSwitch.
                    if (currentRoom?.executionDevice != null) {
                        currentSelectedRoomType = ThermostatRoomType.SensorSwitch
                    } else {
                        currentSelectedRoomType = ThermostatRoomType.SensorVirtualSwitch
                    }
                }

                tempSourceAdapter.setSelectedId(device.deviceId)
            }
        )

        rvTempSourceList.layoutManager = LinearLayoutManager(requireContext())
        rvTempSourceList.adapter = tempSourceAdapter
    }

    private fun setupClickListeners() {
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }

        navBar.setOnRightButtonClickListener {
            handleSave()
        }
    }

    private fun loadDevices() {
        // Runs in lifecycleScope, so the load is cancelled once the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            val currentRoom = viewModel.editingRoom.value
            // A null room gives a null type, which takes the thermometer title below.
            currentSelectedRoomType = currentRoom?.type

            if( currentSelectedRoomType == ThermostatRoomType.TRV) {
                val label = requireContext().getString(R.string.THERMOSTAT_TYPE_TRV)
                navBar.setTitle(label)
            }else {
                val label = requireContext().getString(R.string.THERMOSTAT_THERMOMETER_TITLE)
                navBar.setTitle(label)
            }
            // The view model receives the type and room id, and the result is submitted to the
            // adapter unchanged.
            tempSourceDevices = viewModel.loadTempSourceDevices(requireContext(), currentSelectedRoomType, currentRoom?.id)

            tempSourceAdapter.submitList(tempSourceDevices)
            Log.d(TAG, "Loaded ${tempSourceDevices.size} temperature source devices")

            // Pre-selecting means saving without tapping keeps the current source, and the type
            // then remains the stored one.
            val temperatureSourceDeviceId = currentRoom?.temperatureSourceDeviceId
            if (temperatureSourceDeviceId != null) {
                selectedDeviceId = temperatureSourceDeviceId
                tempSourceAdapter.setSelectedId(temperatureSourceDeviceId)

            }
        }
    }

    private fun handleSave() {
        val selectedId = selectedDeviceId

        // Nothing is chosen, so the tap is ignored instead of saving an empty source.
        if (selectedId == null) return

        launchThermostatOperation(
            { parentFragmentManager.popBackStack() }
        ) {
            // Sends the type derived from the last tap, or the stored type if no row was tapped.
            viewModel.updateAndSaveRoomTempSource(requireContext(), selectedId, currentSelectedRoomType)
        }
    }
}
