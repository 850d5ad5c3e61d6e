/*
 * Lets the user pick a room's temperature hysteresis on a wheel and save it. The view model is
 * shared with the activity, so the room being edited comes from there. Its stored value seeds
 * currentHysteresis before the wheel is built, and the wheel writes each selection back into that
 * field. The right nav button then passes the value to the view model and saves it.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galrenex.common.model.ThermostatRules
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView

class ThermostatSystemHysteresisSettingFragment :
    Fragment(R.layout.fragment_thermostat_hysteresis_setting) {

    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var hysteresisPicker: WheelView

    /**
     * Holds the default when the room has none; the wheel listener updates it and the save button
     * reads it.
     */
    private var currentHysteresis: Float = ThermostatRules.DEFAULT_HYSTERESIS_C

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because navBar and hysteresisPicker are lateinit and are used below.
        setupView(view)

        // Keep the current value when the editing room has no hysteresis set
        viewModel.editingRoom.value?.tempHysteresisC?.let { currentHysteresis = it }

        // Runs after the stored value is loaded, so the wheel opens on the room's current setting.
        setupPicker()

        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }

        navBar.setOnRightButtonClickListener {
            // The update comes before the save, so the saved room carries the picked value; the
            // screen is popped in onSuccess.
            launchThermostatOperation(
                onSuccess = {
                    parentFragmentManager.popBackStack()
                },
                operation = {
                    viewModel.updateHysteresis(currentHysteresis)
                    viewModel.saveEditingRoomToDatabase(requireContext())
                }
            )
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        hysteresisPicker = view.findViewById(R.id.hysteresisPicker)
    }

    private fun setupPicker() {
        // Builds items from 0.1 to 5.0 in steps of 0.1, each pairing a display string with its raw
        // float.
        val hysteresisItems = viewModel.buildHysteresisTemItems(0.1f, 5.0f, 0.1f)
        val currentItemResult = viewModel.findClosestSlotWithIndex(currentHysteresis, hysteresisItems)

        hysteresisPicker.setData(hysteresisItems.map { it.displayValue })
        // A negative index is clamped to 0, the first item.
        hysteresisPicker.setDefaultPosition(currentItemResult.index.coerceAtLeast(0))

        hysteresisPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(picker: WheelView?, position: Int) {
                // The position indexes hysteresisItems because the wheel data was mapped from that
                // same list, in the same order.
                currentHysteresis = hysteresisItems[position].rawValue
            }

            override fun onWheelScrolled(picker: WheelView?, offset: Int) {}
            override fun onWheelScrollStateChanged(picker: WheelView?, state: Int) {}
            override fun onWheelLoopFinished(picker: WheelView?) {}
        })
    }
}
