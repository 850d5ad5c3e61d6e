/*
 * Lets the user choose which device, or which outlet of a multi-channel device, the thermostat
 * system draft uses for execution. The view model shared with the activity supplies both the
 * device list and the current draft, and it also receives the saved choice. Taps from the adapter
 * go through updateSelectedDevice, which keeps currentExecDevice and the adapter's highlight in
 * step. The right nav button turns that selection into an ExecutionDeviceDraft and saves it.
 * currentItems mirrors the list last submitted so that expand toggles can rebuild it.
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
import com.galrenex.nspanelpro.models.ExecutionDeviceDraft
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceItem
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemExecDeviceAdapter
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemExecDeviceAdapter.SelectedTarget
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.addSpacing
import com.veltaFen.R
import kotlinx.coroutines.launch

class ThermostatSystemExecDeviceFragment : Fragment(R.layout.fragment_thermostat_system_exec_device) {

    private val TAG = "ThermostatSystemExecDeviceFragment"

    /**
     * Scoped to the activity, so the draft edited on earlier screens is the one read and saved
     * here.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var rvExecDeviceList: RecyclerView
    private lateinit var execDeviceAdapter: ThermostatSystemExecDeviceAdapter

    /**
     * Stays null until the user taps a device or the draft already holds one; while it is null,
     * the right button does nothing.
     */
    private var currentExecDevice: SelectedTarget? = null

    /**
     * Local copy of the adapter's list: expand toggles are applied to it and resubmitted, and each
     * load replaces it wholesale.
     */
    private var currentItems: List<ThermostatSystemExecDeviceItem> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
        setupClickListeners()
        initAdapter()
        loadDevices()

        // Preselects the saved device right away, before loadDevices returns, so the adapter gets
        // its highlight ahead of the list; deviceId is assumed non-null here.
        viewModel.systemDraft.value.executionDevice?.let {
            updateSelectedDevice(it.deviceId!!, it.outlet)
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        rvExecDeviceList = view.findViewById(R.id.rvExecDeviceList)
    }

    private fun setupClickListeners() {
        navBar.setOnRightButtonClickListener {
            val selected = currentExecDevice ?: return@setOnRightButtonClickListener

            // Child keeps its outlet and Single sends only deviceId; any other target kind returns
            // without saving or leaving the screen.
            val executionDevice = when (selected) {
                is SelectedTarget.Child -> ExecutionDeviceDraft(
                    deviceId = selected.deviceId,
                    outlet = selected.outlet
                )

                is SelectedTarget.Single -> ExecutionDeviceDraft(
                    deviceId = selected.deviceId
                )

                else -> return@setOnRightButtonClickListener
            }

            // Save the selection, then go back once the operation succeeds
            launchThermostatOperation({ parentFragmentManager.popBackStack() }) {
                viewModel.updateAndSaveExecutionDevice(requireContext(), executionDevice)
            }
        }

        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    private fun initAdapter() {
        // The empty lambda ignores its callback; the next selects a whole device, and the last
        // selects one outlet of a device.
        execDeviceAdapter = ThermostatSystemExecDeviceAdapter(
            requireContext(),
            {},
            { d -> updateSelectedDevice(d) },
            { d ->
                // Expand or collapse the channels of a multi-channel device
                currentItems = currentItems.map {
                    // Only the multi-channel row whose id matches flips; map builds a new list, so
                    // submitList sees a change.
                    if (it is ThermostatSystemExecDeviceItem.MultiChannel && it.id == d)
                        it.copy(expanded = !it.expanded)
                    else it
                }
                execDeviceAdapter.submitList(currentItems)
            },
            { d, o -> updateSelectedDevice(d, o) }
        )

        rvExecDeviceList.layoutManager = LinearLayoutManager(requireContext())
        rvExecDeviceList.addSpacing(8)
        rvExecDeviceList.adapter = execDeviceAdapter
    }

    private fun loadDevices() {
        lifecycleScope.launch {
            viewModel.loadExecDevices(
                context = requireContext(),
                currentSystemId = viewModel.systemDraft.value.id
            ).let {
                // Overwrites any expansion state toggled before the load returned.
                currentItems = it
                execDeviceAdapter.submitList(it)

                Log.d(TAG, "Loaded ${currentItems.size} exec devices")
            }
        }
    }

    private fun updateSelectedDevice(deviceId: String, outlet: Int? = null) {
        // A null outlet means the whole device: (id, null) gives Single(id), while (id, 3) gives
        // Child(id, 3).
        currentExecDevice = outlet?.let { SelectedTarget.Child(deviceId, it) }
            ?: SelectedTarget.Single(deviceId)

        execDeviceAdapter.setSelected(currentExecDevice)
    }
}
