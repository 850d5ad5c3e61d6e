/*
 * Lets the user pick a temperature preference or a custom setting for the thermostat schedule
 * being edited, holding the choice as a temporary preference id in the activity-scoped view model
 * until it is confirmed. The adapter lists the editing room's preferences, and tapping one stores
 * its id. The custom row clears that id and opens the temperature setting screen. Collectors
 * running while the view is at least STARTED keep the list, the highlighted row and the custom row
 * in step, and seed the choice from the schedule draft. The right nav button commits a chosen
 * preference and goes back.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatPreferenceAdapter
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ThermostatSystemPreferenceSelectionFragment : Fragment(R.layout.fragment_thermostat_preference_selection) {

    private val TAG = "ThermostatSystemPreferenceSelectionFragment"
    /**
     * Scoped to the activity, so the temporary selection is shared with the temperature setting
     * screen and survives navigating there and back.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var rvPreferences: RecyclerView

    private lateinit var customItem: CKTouchableItem

    /**
     * True after the custom row is tapped, or when the draft has a target temperature but no
     * preference id. Picking a preference or receiving a non-null temporary id sets it back to
     * false.
     */
    private var isCustomSelected = false

    /**
     * Lazy, so the context is only needed once updateCustomItemUI first runs, after the fragment
     * is attached.
     */
    private val selectDrawable: Drawable? by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.bg_card_select) }
    private val unselectDrawable: Drawable? by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ck_touchable_bg) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views must be bound first, because the adapter setup, listeners and collectors all use
        // them.
        setupView(view)
        setupRecyclerView()
        setupClickListeners()
        observeData()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        rvPreferences = view.findViewById(R.id.rvPreferences)

        customItem = view.findViewById(R.id.customItem)
    }

    /**
     * Created on first use in setupRecyclerView. A row tap only changes the temporary selection,
     * while the edit action opens temperature setting for that preference. Temperatures are
     * formatted with a 0.5 step.
     */
    private val preferenceAdapter by lazy {
        ThermostatPreferenceAdapter(
            requireContext(),
            onPreferenceClick = { preference ->
                isCustomSelected = false
                updateCustomItemUI()

                viewModel.setTempSelectedPreferenceId(preference.id)
            },
            onEditClick = { preference ->
                (activity as? ThermostatSystemEditActivity)?.navigateTo(
                    ThermostatSystemFragmentTag.TEMP_SETTING(
                        type = ThermostatSystemTempSettingFragment.TempSettingType.PREFERENCE,
                        preferenceId = preference.id
                    )
                )
            },
            formatTemp = { temp -> viewModel.formatTemperature(temp, 0.5f) }
        )
    }

    private fun setupRecyclerView() {
        rvPreferences.layoutManager = LinearLayoutManager(requireContext())
        rvPreferences.adapter = preferenceAdapter
    }

    private fun setupClickListeners() {
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
        // Clears both the view-model selection and the adapter highlight before opening
        // temperature setting in custom schedule mode.
        customItem.setOnClickListener {
            isCustomSelected = true
            updateCustomItemUI()

            viewModel.setTempSelectedPreferenceId(null)

            preferenceAdapter.setSelectedPreference(null)

            (activity as? ThermostatSystemEditActivity)?.navigateTo(
                ThermostatSystemFragmentTag.TEMP_SETTING(
                    type = ThermostatSystemTempSettingFragment.TempSettingType.CUSTOM_SCHEDULE
                )
            )
        }
        // With custom selected it only goes back. Otherwise it commits the temporary id and clears
        // it, so the next visit reseeds from the draft. With no id selected the button does
        // nothing.
        navBar.setOnRightButtonClickListener {
            if (isCustomSelected) {
                parentFragmentManager.popBackStack()
            } else {
                val selectedId = viewModel.tempSelectedPreferenceId.value
                if (selectedId != null) {
                    viewModel.selectPreferenceForSchedule(selectedId)
                    viewModel.clearTempSelectedPreferenceId()
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A null room or null preference list submits null, which empties the list.
                    viewModel.editingRoom.map { it?.preferences }.collect { preferences ->
                        preferenceAdapter.submitList(preferences?.toList())
                    }
                }

                launch {
                    // Only a non-null id turns the custom row off. The null set by the custom
                    // row's click therefore leaves that row highlighted.
                    viewModel.tempSelectedPreferenceId.collect { tempId ->
                        Log.d(TAG, "tempSelectedPreferenceId changed: $tempId")
                        preferenceAdapter.setSelectedPreference(tempId)
                        if (tempId != null) {
                            isCustomSelected = false
                            updateCustomItemUI()
                        }
                    }
                }

                launch {
                    // Example: a draft with preferenceId 3 sets the temporary id to 3, and the
                    // collector above highlights that row. A draft with only targetTempC 21.5
                    // highlights the custom row and shows the formatted temperature.
                    viewModel.scheduleDraft.collect { draft ->
                        // Only seed the selection from the draft while nothing is selected yet
                        if (viewModel.tempSelectedPreferenceId.value == null) {
                            if (draft?.preferenceId != null) {
                                viewModel.setTempSelectedPreferenceId(draft.preferenceId)
                                // The row is not redrawn here. The tempSelectedPreferenceId
                                // collector refreshes it when the new id arrives.
                                isCustomSelected = false
                                Log.d(TAG, "initialized tempSelectedPreferenceId from scheduleDraft: ${draft.preferenceId}")
                            } else if (draft?.targetTempC != null) {
                                isCustomSelected = true
                                updateCustomItemUI()
                                customItem.setRightDesc(viewModel.formatTemperature(draft.targetTempC, 0.5f))
                                Log.d(TAG, "initialized custom temperature from scheduleDraft: ${draft.targetTempC}")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the custom row is drawn here. Preference rows get their highlight from the adapter's
     * setSelectedPreference.
     */
    private fun updateCustomItemUI() {
        if (isCustomSelected) {
            customItem.setTouchableBackground(selectDrawable)
            customItem.setLeftIcon(R.drawable.preference_selected)
        } else {
            customItem.setTouchableBackground(unselectDrawable)
            customItem.setLeftIcon(R.drawable.preference_unselected)
        }
    }
}
