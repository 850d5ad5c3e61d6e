/*
 * Lets the user choose which execution device, device channel or none serves the room being edited
 * in the shared thermostat edit view model, then saves that choice. When the view is created,
 * views are bound, the adapter is built with callbacks that change the local selection or
 * expansion state, the nav bar is wired, and devices load in a coroutine. The selection lives in
 * selectedExecDevice and is pushed to the adapter after every change. Saving turns the selection
 * into a draft and leaves the screen on success.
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
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.nspanelpro.models.ExecutionDeviceDraft
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceItem
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemExecDeviceAdapter
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemExecDeviceAdapter.SelectedTarget
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.addSpacing
import com.veltaFen.R
import kotlinx.coroutines.launch

class ThermostatSystemRoomExecDeviceEditFragment : Fragment(R.layout.fragment_thermostat_system_exec_device_edit) {
    private val TAG = "ThermostatSystemRoomExecDeviceEditFragment"

    /**
     * activityViewModels shares this instance with other fragments of the same activity, so
     * editingRoom holds the room chosen before this screen opened.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    /**
     * This is the last list handed to the adapter, and onToggle rebuilds from it, so it must be
     * reassigned whenever submitList is called.
     */
    private var execDevices: List<ThermostatSystemExecDeviceItem> = emptyList()
    /**
     * Null means nothing is chosen and saving does nothing, while None explicitly picks no device.
     */
    private var selectedExecDevice: SelectedTarget? = null

    private lateinit var navBar: CustomNavBar
    private lateinit var rvExecDeviceList: RecyclerView
    private lateinit var execDeviceAdapter: ThermostatSystemExecDeviceAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupAdapter()
        setupClickListeners()
        // Order matters: loadDevices touches execDeviceAdapter, which is a lateinit set in
        // setupAdapter, so loading first would throw.
        loadDevices()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        rvExecDeviceList = view.findViewById(R.id.rvExecDeviceList)
    }

    private fun setupAdapter() {
        execDeviceAdapter = ThermostatSystemExecDeviceAdapter(
            context = requireContext(),
            onNoneClick = {
                selectedExecDevice = SelectedTarget.None
                execDeviceAdapter.setSelected(selectedExecDevice)
            },
            onSingleClick = { deviceId ->
                selectedExecDevice = SelectedTarget.Single(deviceId)
                execDeviceAdapter.setSelected(selectedExecDevice)
            },
            onToggle = { deviceId ->
                execDevices = execDevices.map { exec ->
                    if (exec is ThermostatSystemExecDeviceItem.MultiChannel && exec.id == deviceId) {
                        exec.copy(expanded = !exec.expanded)
                    } else {
                        exec
                    }
                }
                execDeviceAdapter.submitList(execDevices)
            },
            onChannelClick = { deviceId, outlet ->
                selectedExecDevice = SelectedTarget.Child(deviceId, outlet)
                execDeviceAdapter.setSelected(selectedExecDevice)
            }
        )
        rvExecDeviceList.layoutManager = LinearLayoutManager(requireContext())
        rvExecDeviceList.addSpacing(8)
        rvExecDeviceList.adapter = execDeviceAdapter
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
        lifecycleScope.launch {
            val room = viewModel.editingRoom.value
            // This runs in lifecycleScope, so the load is cancelled if the fragment's lifecycle is
            // destroyed before it finishes.
            execDevices = viewModel.loadExecDevices(requireContext(), true, currentRoomId = viewModel.editingRoom.value?.id)
            execDeviceAdapter.submitList(execDevices)
            Log.d(TAG, "Loaded ${execDevices.size} exec devices")

            // Preselect the room's current execution device, or "none" for virtual-switch rooms
            val exec = room?.executionDevice
            // For example, device "a" with outlet 1 gives Child("a", 1), and device "a" without an
            // outlet gives Single("a"). No device in a SensorVirtualSwitch room gives None, and
            // any other case gives null, which highlights nothing.
            selectedExecDevice = exec?.deviceId?.let { deviceId ->
                exec.outlet?.let { outlet ->
                    SelectedTarget.Child(deviceId, outlet)
                } ?: SelectedTarget.Single(deviceId)
            } ?: if (room?.type == ThermostatRoomType.SensorVirtualSwitch) {
                SelectedTarget.None
            } else {
                null
            }
            execDeviceAdapter.setSelected(selectedExecDevice)
        }
    }

    private fun handleSave() {
        // None maps to a null draft that is still saved. A null selection returns early, so
        // nothing is saved and the screen stays open.
        val executionDeviceDraft = when (val executionDevice = selectedExecDevice) {
            is SelectedTarget.Single -> ExecutionDeviceDraft(
                deviceId = executionDevice.deviceId
            )
            is SelectedTarget.Child -> ExecutionDeviceDraft(
                deviceId = executionDevice.deviceId,
                outlet = executionDevice.outlet
            )
            SelectedTarget.None -> null
            null -> return
        }
        // The screen is popped only through onSuccess, so a failed save keeps the user here.
        launchThermostatOperation(
            onSuccess = { parentFragmentManager.popBackStack() }
        ) {
            viewModel.updateAndSaveRoomExecutionDevice(requireContext(), executionDeviceDraft)
        }
    }
}
