/*
 * Lets the user edit the name of the thermostat system draft held in a shared view model. The
 * field starts with the draft's name, and a text watcher copies each edit into currentName. After
 * each edit, the confirm button is enabled only when ThermostatRules accepts the text. Confirm
 * saves the trimmed name through launchThermostatOperation and leaves the screen only after the
 * save succeeds.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galrenex.common.model.ThermostatRules
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R

/**
 * Fragment for editing thermostat system name.
 */
class ThermostatSystemNameFragment : Fragment(R.layout.fragment_thermostat_system_name) {

    /**
     * Scoped to the host activity, so other fragments of the same activity see the same draft and
     * save logic.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    // View references
    private lateinit var navBar: CustomNavBar
    private lateinit var systemName: EditText

    // Current name input
    private var currentName = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything touching navBar or systemName, since both are lateinit and
        // would throw if read first.
        setupView(view)
        setupClickListeners()

        // Initialize display
        currentName = viewModel.systemDraft.value.name
        // Set before the watcher is attached, so the watcher does not fire for the initial value;
        // the button state is refreshed explicitly below instead.
        systemName.setText(currentName)

        // Set up name input validation
        systemName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, which then goes through the same
                // validation as typed text.
                currentName = s?.toString() ?: ""
                updateConfirmButtonState()
            }
        })

        // Initial button state
        updateConfirmButtonState()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        systemName = view.findViewById(R.id.systemName)
    }

    private fun setupClickListeners() {
        // NavBar left button (back)
        navBar.setOnLeftButtonClickListener {
            // Leaves without writing currentName anywhere, so unsaved edits are dropped.
            parentFragmentManager.popBackStack()
        }

        // NavBar right button (confirm/OK)
        navBar.setOnRightButtonClickListener {
            // Check if the name is valid before executing the operation.
            if (isValidName(currentName)) {
                launchThermostatOperation(
                    onSuccess = {
                        parentFragmentManager.popBackStack()
                    }
                ) {
                    // Validation ran on the untrimmed text, but the trimmed text is what gets
                    // saved; the screen is popped only after this returns without throwing.
                    viewModel.updateAndSaveName(requireContext(), currentName.trim())
                }
            }
        }
    }

    /**
     * Keeps the enabled flag and the text colour in step: primary colour when valid, disabled
     * colour otherwise.
     */
    private fun updateConfirmButtonState() {
        val isValid = isValidName(currentName)
        if (isValid) {
            navBar.setRightButtonDisabled(false)
            navBar.setRightTextColor(requireContext().getColor(R.color.colorPrimary))
        } else {
            navBar.setRightButtonDisabled(true)
            navBar.setRightTextColor(requireContext().getColor(R.color.disableColor))
        }
    }

    /**
     * Validate system name.
     */
    private fun isValidName(name: String): Boolean {
        return ThermostatRules.isValidName(name)
    }
}
