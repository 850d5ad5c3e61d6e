/*
 * Lets the user pick Celsius or Fahrenheit for the thermostat system being edited. The starting
 * choice is copied from the draft in the activity-scoped view model into a local field. Taps on
 * the two items change only that field and redraw the highlight. The right nav button passes the
 * choice to the view model's save through launchThermostatOperation, with a back-stack pop as its
 * first argument. The left button pops without saving.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R

class ThermostatSystemTempUnitFragment : Fragment(R.layout.fragment_thermostat_system_temp_unit) {

    private lateinit var btnCelsius: CKTouchableItem
    private lateinit var btnFahrenheit: CKTouchableItem
    private lateinit var navBar: CustomNavBar
    /**
     * activityViewModels scopes this to the activity, so the draft read here is the one other
     * fragments of the same activity edit.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    /**
     * Pending choice, not yet saved; null means the draft had no unit, so neither item is
     * highlighted.
     */
    private var currentTemperatureUnit: TemperatureUnit? = null

    /**
     * Lazy because requireContext throws before the fragment is attached; the first access happens
     * in updateBtnState, after the view exists.
     */
    private val selectDrawable by lazy {
        ContextCompat.getDrawable(
            requireContext(),
            R.drawable.bg_card_select
        )
    }

    private val unselectDrawable by lazy {
        ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ck_touchable_bg
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupClickListeners()
        currentTemperatureUnit = viewModel.systemDraft.value.temperatureUnit
        updateBtnState()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        btnCelsius = view.findViewById(R.id.btnCelsius)
        btnFahrenheit = view.findViewById(R.id.btnFahrenheit)
    }

    private fun setupClickListeners() {
        btnCelsius.setOnClickListener {
            currentTemperatureUnit = TemperatureUnit.Celsius
            updateBtnState()
        }

        btnFahrenheit.setOnClickListener {
            currentTemperatureUnit = TemperatureUnit.Fahrenheit
            updateBtnState()
        }

        navBar.setOnRightButtonClickListener {
            // With no unit chosen, the save button does nothing.
            currentTemperatureUnit?.let { unit ->
                launchThermostatOperation(
                    { parentFragmentManager.popBackStack() }
                ) { viewModel.updateAndSaveTemperatureUnit(requireContext(), unit) }
            }
        }

        // Discards the local choice, since the unit buttons never write to the view model.
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    private fun updateBtnState() {
        // Each branch sets both items, so at most one shows the check icon and select background;
        // for example, Fahrenheit gives Celsius the unselect drawable and Fahrenheit the select
        // one.
        when (currentTemperatureUnit) {
            TemperatureUnit.Celsius -> {
                btnCelsius.setRightIconVisible(true)
                btnFahrenheit.setRightIconVisible(false)
                btnCelsius.setTouchableBackground(selectDrawable)
                btnFahrenheit.setTouchableBackground(unselectDrawable)
            }

            TemperatureUnit.Fahrenheit -> {
                btnCelsius.setRightIconVisible(false)
                btnFahrenheit.setRightIconVisible(true)
                btnCelsius.setTouchableBackground(unselectDrawable)
                btnFahrenheit.setTouchableBackground(selectDrawable)
            }

            null -> {
                btnCelsius.setRightIconVisible(false)
                btnFahrenheit.setRightIconVisible(false)
                btnCelsius.setTouchableBackground(unselectDrawable)
                btnFahrenheit.setTouchableBackground(unselectDrawable)
            }
        }
    }
}
