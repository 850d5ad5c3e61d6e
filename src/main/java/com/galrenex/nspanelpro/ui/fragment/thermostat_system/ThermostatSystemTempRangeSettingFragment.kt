/*
 * Shows the minimum and maximum target temperatures of the room being edited, and sends a tap on
 * either row to the temperature setting screen of the hosting edit activity. The view model is
 * shared with the activity, so values changed on that screen reach this fragment through the
 * editingRoom and systemDraft flows. onViewCreated binds the views first, because the click
 * listeners and collectors that follow use them. Collection runs only while the view is at least
 * STARTED.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.veltaFen.R
import com.galrenex.nspanelpro.models.ThermostatRoomDraft
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import kotlinx.coroutines.launch

class ThermostatSystemTempRangeSettingFragment : Fragment(R.layout.fragment_thermostat_temp_range_setting) {

    /**
     * activityViewModels returns the activity's instance, so edits made by sibling fragments show
     * up here.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()
    private lateinit var navBar: CustomNavBar
    private lateinit var maxTempItem: CKTouchableItem
    private lateinit var minTempItem: CKTouchableItem

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupClickListeners()
        observeData()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        maxTempItem = view.findViewById(R.id.maxTempItem)
        minTempItem = view.findViewById(R.id.minTempItem)
    }

    private fun setupClickListeners() {
        // The left nav button pops this fragment and returns to the previous screen.
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }

        //设置时的温度值
        maxTempItem.setOnClickListener {
            // The safe cast means a tap does nothing if another activity hosts this fragment.
            val activity = activity as? ThermostatSystemEditActivity
            activity?.navigateTo(ThermostatSystemFragmentTag.TEMP_SETTING(ThermostatSystemTempSettingFragment.TempSettingType.MAX_RANGE))
        }

        minTempItem.setOnClickListener {
            val activity = activity as? ThermostatSystemEditActivity
            activity?.navigateTo(ThermostatSystemFragmentTag.TEMP_SETTING(ThermostatSystemTempSettingFragment.TempSettingType.MIN_RANGE))
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view stops and restarted on STARTED, so
            // updateUI only runs while the views are alive.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.editingRoom.collect { room ->
                        room?.let { updateUI(it) }
                    }
                }
                launch {
                    // Any draft change redraws from the current editingRoom, and a null room
                    // leaves the rows as they were.
                    viewModel.systemDraft.collect {
                        viewModel.editingRoom.value?.let { updateUI(it) }
                    }
                }
            }
        }
    }

    private fun updateUI(room: ThermostatRoomDraft) {
        val targetTempConfig = room.targetTempConfig
        if (targetTempConfig != null) {
            // Both bounds go through the same formatter with the same 0.5 argument, so the two
            // rows are formatted alike.
            val minTemp = viewModel.formatTemperature(targetTempConfig.min, 0.5f)
            val maxTemp = viewModel.formatTemperature(targetTempConfig.max, 0.5f)

            minTempItem.setRightDesc(minTemp)
            maxTempItem.setRightDesc(maxTemp)
        } else {
            // A room without a config clears both rows, so no stale values from an earlier room
            // remain.
            minTempItem.setRightDesc("")
            maxTempItem.setRightDesc("")
        }
    }
}
