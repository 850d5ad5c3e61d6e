/*
 * Lets the user edit the name of the room held in the activity-scoped edit view model. When the
 * view is created, it fills the text field from editingRoom. A text watcher then keeps currentName
 * in step with each edit and re-evaluates the confirm button. The confirm button saves through the
 * view model inside launchThermostatOperation and pops back only on success. The back button pops
 * without saving.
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

class ThermostatSystemRoomNameFragment : Fragment(R.layout.fragment_thermostat_room_name) {

    /**
     * Scoped to the activity, so the room being edited is shared with other fragments of that
     * activity.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var roomName: EditText

    /**
     * Mirrors the field's text; the confirm click reads this copy, not the EditText.
     */
    private var currentName: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar = view.findViewById(R.id.navBar)
        roomName = view.findViewById(R.id.roomName)

        // Falls back to an empty name when no room is being edited.
        currentName = viewModel.editingRoom.value?.name ?: ""
        roomName.setText(currentName)
        // Places the cursor after the filled-in text.
        roomName.setSelection(roomName.text.length)

        roomName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                currentName = s?.toString() ?: ""
                updateConfirmButtonState()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }

        navBar.setOnRightButtonClickListener {
            // A click with an invalid name does nothing, so nothing is saved.
            if (isValidName(currentName)) {
                launchThermostatOperation(
                    onSuccess = {
                        parentFragmentManager.popBackStack()
                    }
                ) {
                    viewModel.updateAndSaveRoomName(requireContext(), currentName)
                }
            }
        }

        // Sets the initial button state for the filled-in name, because the watcher was attached
        // after setText and reacts only to later edits.
        updateConfirmButtonState()
    }

    private fun updateConfirmButtonState() {
        val enabled = isValidName(currentName)
        navBar.setRightButtonDisabled(!enabled)
        // Keeps the text colour in step with the disabled state set just above.
        navBar.setRightTextColor(requireContext().getColor(if (enabled) R.color.colorPrimary else R.color.disableColor))
    }

    private fun isValidName(name: String): Boolean {
        return ThermostatRules.isValidName(name)
    }
}
