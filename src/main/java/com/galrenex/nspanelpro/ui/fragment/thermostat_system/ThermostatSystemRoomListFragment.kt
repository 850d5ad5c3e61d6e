/*
 * Shows the rooms of the thermostat system draft held in a view model shared with the host
 * activity, and lets the user add a room or open an existing one. onViewCreated looks up the
 * views, builds the adapter, wires the nav bar, then collects the draft's rooms while the view is
 * started. Each emission drops rooms with no type and switches between the empty block and the
 * list. Room clicks and the add button first set the room being edited in the view model, then ask
 * the host activity to navigate.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemRoomAdapter
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map

class ThermostatSystemRoomListFragment : Fragment(R.layout.fragment_thermostat_system_room_list) {

    private val TAG = "ThermostatSystemRoomListFragment"

    /**
     * Scoped to the activity, so this fragment and the room edit screens work on the same draft.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var emptyBlock: Empty
    private lateinit var rvRoomList: RecyclerView
    private lateinit var adapter: ThermostatSystemRoomAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first: setupAdapter and setupClickListeners read these lateinit views and would
        // throw if they were unset.
        setupView(view)
        setupAdapter()
        setupClickListeners()

        // Observe rooms list
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts with the latest
            // draft when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.systemDraft
                    .map { it.thermostatRooms }
                    .collect { rooms ->
                        Log.d(TAG, "thermostatRooms update: $rooms")
                        // Rooms with a null type are dropped; with three rooms where one has no
                        // type, the adapter gets two, and if every type is null the empty block
                        // shows.
                        val rooms = rooms
                            .filter { it.type != null }
                        // The empty branch submits nothing, so the adapter keeps its previous
                        // items while hidden.
                        if (rooms.isEmpty()) {
                            emptyBlock.visibility = View.VISIBLE
                            rvRoomList.visibility = View.GONE
                        } else {
                            emptyBlock.visibility = View.GONE
                            rvRoomList.visibility = View.VISIBLE
                            adapter.submitList(rooms)
                        }
                    }
            }
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        emptyBlock = view.findViewById(R.id.emptyBlock)
        rvRoomList = view.findViewById(R.id.rvRoomList)
    }

    private fun setupClickListeners() {
        // Left button - Back
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }

        // Right button - Create new room
        navBar.setOnRightButtonClickListener {
            // Check if we can create more rooms
            if (viewModel.canCreateNewRoom()) {
                // Passing null starts a new room; the edit target is set before the ROOM_EDIT
                // screen opens.
                viewModel.startEditRoom(null)
                (activity as? ThermostatSystemEditActivity)?.navigateTo(
                    ThermostatSystemFragmentTag.ROOM_EDIT
                )
            } else {
                GlobalToasty.getInstance(requireContext()).showNormal(
                    getString(R.string.THERMOSTAT_CREATION_LIMIT_REACHED)
                )
            }
        }
    }

    private fun setupAdapter() {
        // If the host is not ThermostatSystemEditActivity, a click still sets the edit target but
        // no navigation happens.
        adapter = ThermostatSystemRoomAdapter(
            context = requireContext(),
            scope = lifecycleScope,
            onClick = { roomId ->
                viewModel.startEditRoom(roomId)
                (activity as? ThermostatSystemEditActivity)?.navigateTo(
                    ThermostatSystemFragmentTag.ROOM_CONFIG_EDIT
                )
            }
        )

        rvRoomList.layoutManager = LinearLayoutManager(requireContext())
        rvRoomList.adapter = adapter
    }
}
