/*
 * Lets the user choose an anti-frost target temperature on a wheel and passes it to the shared
 * edit view model. On view creation, the views are bound and `currentTemp` is taken from the
 * draft, or stays 5 if the draft has none. The wheel is then filled and placed at the closest
 * slot. Selecting a wheel item rewrites `currentTemp`. The right nav button hands it to
 * `updateAndSaveAntiFrost` inside `launchThermostatOperation`, with a back-stack pop as the other
 * callback. The left button pops back without saving.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView

class ThermostatSystemAntiFrostFragment : Fragment(R.layout.fragment_thermostat_system_antifrost) {

    /**
     * Scoped to the activity, so this fragment reads and edits the same draft as the other screens
     * in that activity.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()
    private lateinit var navBar: CustomNavBar
    private lateinit var antifrostTempPicker: WheelView

    internal var currentTemp = 5F

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // Must run first, because the lateinit views are read by `setupPicker` and the nav-bar
        // listeners.
        setupView(view)
        // Must precede `setupPicker`, which positions the wheel from `currentTemp`.
        viewModel.systemDraft.value.antiFrost?.targetTempC?.let { currentTemp = it }
        setupPicker()
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
        navBar.setOnRightButtonClickListener {
            launchThermostatOperation(
                { parentFragmentManager.popBackStack() }
            ) {
                viewModel.updateAndSaveAntiFrost(requireContext(), currentTemp)
            }
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        antifrostTempPicker = view.findViewById(R.id.antifrostTempPicker)
    }

    /**
     * Sets up the WheelView picker for anti-frost temperature.
     */
    private fun setupPicker() {
        // `unit` is only logged. The items below use the same bounds and step whatever the unit.
        val unit = viewModel.systemDraft.value.temperatureUnit ?: TemperatureUnit.Celsius
        val tempItems = viewModel.buildTempItems(4f, 10f, 0.5f, 1)
        val result = viewModel.findClosestSlotWithIndex(currentTemp, tempItems)
        val formatTemp = result.item.rawValue
        Log.d(
            "ThermostatSystemAntiFrostFragment",
            "unit = $unit, data = $tempItems, formatTemp = $formatTemp"
        )
        val displayList = tempItems.map { it.displayValue }
        antifrostTempPicker.setData(displayList)
        // Safely set default position
        antifrostTempPicker.setDefaultPosition(result.index.coerceAtLeast(0))
        antifrostTempPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelScrolled(view: WheelView?, offset: Int) {}
            override fun onWheelSelected(picker: WheelView?, position: Int) {
                // `position` indexes `tempItems` directly because `displayList` was mapped from it
                // in the same order.
                val selectedItem = tempItems[position]
                currentTemp = selectedItem.rawValue
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {}

            override fun onWheelLoopFinished(view: WheelView?) {}
        })
    }
}
