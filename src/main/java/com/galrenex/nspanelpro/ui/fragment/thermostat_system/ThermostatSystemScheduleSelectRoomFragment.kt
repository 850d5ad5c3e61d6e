/*
 * Lets the user pick one room from the list returned by the activity-scoped view model's
 * loadRoomsWithSchedules, then passes that choice on to the schedule import step. The chosen id is
 * kept in currentSelectedRoomId and mirrored into the adapter's highlight. The right nav button
 * writes it to the shared view model and asks the hosting activity to navigate to SCHEDULE_IMPORT,
 * while the left button pops the back stack.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemSelectionAdapter
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.addSpacing
import com.veltaFen.R
import kotlinx.coroutines.launch

class ThermostatSystemScheduleSelectRoomFragment :
    Fragment(R.layout.fragment_thermostat_system_schedule_select_room) {

    /**
     * Scoped to the activity, so the source room id set here is held by the activity's view model
     * instance rather than one owned by this fragment.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var rvRoomList: RecyclerView

    /**
     * Stays null until a room is clicked or the first loaded room is preselected; while it is null
     * the right button does nothing.
     */
    private var currentSelectedRoomId: String? = null

    private lateinit var roomAdapter: ThermostatSystemSelectionAdapter<ThermostatRoomEntity>

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: views are looked up first, and the adapter must exist before
        // setupRecyclerViews attaches it and loadData submits to it.
        setupView(view)
        initAdapters()
        setupRecyclerViews()
        setupButtons()
        loadData()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        rvRoomList = view.findViewById(R.id.rvRoomList)
    }

    private fun initAdapters() {
        val context = requireContext()

        roomAdapter =
            ThermostatSystemSelectionAdapter(
                context,
                getId = { it.id },
                getName = { it.name },
                onItemClick = { room ->
                    currentSelectedRoomId = room.id
                    roomAdapter.setSelectedId(room.id)
                },
            )
    }

    private fun setupRecyclerViews() {
        rvRoomList.layoutManager = LinearLayoutManager(requireContext())
        rvRoomList.adapter = roomAdapter
        rvRoomList.addSpacing(spaceDp = 8)
    }

    private fun setupButtons() {
        navBar.setOnLeftButtonClickListener { parentFragmentManager.popBackStack() }

        navBar.setOnRightButtonClickListener {
            // With no selection, for example after an empty list loaded, the click is ignored.
            if (currentSelectedRoomId != null) {
                viewModel.setSelectedSourceRoomId(currentSelectedRoomId!!)
                (activity as? ThermostatSystemEditActivity)?.navigateTo(
                    ThermostatSystemFragmentTag.SCHEDULE_IMPORT,
                )
            }
        }
    }

    private fun loadData() {
        // Launched in the fragment's lifecycle scope, so the load is cancelled if the fragment is
        // destroyed.
        lifecycleScope.launch {
            val roomList = viewModel.loadRoomsWithSchedules(requireContext())

            roomAdapter.submitList(roomList)

            // Preselect the first room when the list is not empty
            if (roomList.isNotEmpty()) {
                roomList.first().let {
                    currentSelectedRoomId = it.id
                    roomAdapter.setSelectedId(it.id)
                }
            }
        }
    }
}
