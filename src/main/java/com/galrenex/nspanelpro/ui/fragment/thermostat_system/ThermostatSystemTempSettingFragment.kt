/*
 * A single temperature picker screen that edits one of five thermostat values, chosen by an
 * argument: a room preference, the upper or lower bound of the room's range, a schedule's custom
 * temperature, or the boost target. When the view is created it reads the current value from the
 * shared view model, builds the list of temperatures the wheel offers and preselects the closest
 * one. It then tracks the wheel selection in selectedTempC. The right nav button passes
 * handleConfirm to launchThermostatOperation as the operation, with a back-stack pop as onSuccess;
 * the left button pops without writing anything.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.galrenex.common.model.ThermostatRules
import com.galrenex.nspanelpro.models.ThermostatRoomDraft
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.TempItem
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView

/**
 * Unified Temperature Setting Fragment
 *
 * Handles all temperature picker scenarios:
 * 1. Preference temperature
 * 2. Max range temperature (Temperature Range Settings)
 * 3. Min range temperature (Temperature Range Settings)
 * 4. Custom temperature for schedule (CUSTOM mode)
 * 5. Boost target temperature
 */
class ThermostatSystemTempSettingFragment : Fragment(R.layout.fragment_thermostat_temp_setting) {
    /**
     * activityViewModels scopes this to the host activity, so the editingRoom, scheduleDraft and
     * boostConfigDraft read and written here belong to the same instance as in other fragments of
     * that activity that use activityViewModels.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    // UI Components
    private lateinit var navBar: CustomNavBar
    private lateinit var tempPicker: WheelView
    /**
     * Celsius value the confirm step writes. setupPicker always overwrites it with the preselected
     * item before the confirm listener is attached, so this 22 is never what gets saved.
     */
    private var selectedTempC: Float = 22.0f // Default temperature
    /**
     * Only read for PREFERENCE. When it is null, the picker starts from the 22 fallback and
     * confirm writes nothing.
     */
    private var preferenceId: String? = null
    private var settingType: TempSettingType = TempSettingType.PREFERENCE
    private val TAG = "ThermostatSystemTempSettingFragment"
    companion object {
        private const val ARG_SETTING_TYPE = "setting_type"
        private const val ARG_PREFERENCE_ID = "preference_id"

        /**
         * Create instance for any temperature setting type
         * @param type Temperature setting type
         * @param preferenceId Optional preference ID (required for PREFERENCE type)
         */
        fun newInstance(
            type: TempSettingType,
            preferenceId: String? = null
        ): ThermostatSystemTempSettingFragment {
            // The type travels as its enum name and is turned back into a constant with valueOf in
            // onCreate, so the two must use the same constant names.
            return ThermostatSystemTempSettingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SETTING_TYPE, type.name)
                    // The key is left out when null, so getString in onCreate returns null rather
                    // than an empty string.
                    preferenceId?.let { putString(ARG_PREFERENCE_ID, it) }
                }
            }
        }
    }

    enum class TempSettingType {
        PREFERENCE,      // Preference temperature
        MAX_RANGE,       // Maximum temperature range
        MIN_RANGE,        // Minimum temperature range
        CUSTOM_SCHEDULE,   // Custom temperature for schedule
        BOOST_CONFIG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extract arguments
        arguments?.let { bundle ->
            val typeName = bundle.getString(ARG_SETTING_TYPE, TempSettingType.PREFERENCE.name)
            // A missing key falls back to PREFERENCE, but a string that names no constant makes
            // valueOf throw IllegalArgumentException. Without arguments, the field defaults stay
            // in place.
            settingType = TempSettingType.valueOf(typeName)
            preferenceId = bundle.getString(ARG_PREFERENCE_ID)
            Log.d(TAG, "preferenceId: $preferenceId")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
        setupNavBar()
        setupPicker()

        // Registered after setupPicker, so selectedTempC already holds the preselected item when
        // the button can first be pressed.
        navBar.setOnRightButtonClickListener {
            // With flags 0, popBackStack(tag, 0) pops back to the entry named by the SCHEDULE_EDIT
            // tag and leaves that entry on top, skipping any screens pushed between it and this
            // one.
            launchThermostatOperation(
                onSuccess = {
                    if (settingType == TempSettingType.CUSTOM_SCHEDULE) {
                        // For custom schedule, return to Schedule Edit
                        parentFragmentManager.popBackStack(
                            ThermostatSystemFragmentTag.SCHEDULE_EDIT.tag,
                            0
                        )
                    } else {
                        // For other types, return to previous fragment
                        parentFragmentManager.popBackStack()
                    }
                },
                operation = {
                    handleConfirm()
                }
            )
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        tempPicker = view.findViewById(R.id.tempPicker)
    }

    private fun setupNavBar() {
        val title = when (settingType) {
            TempSettingType.PREFERENCE -> getString(R.string.THERMOSTAT_PRESET_TEMP)
            TempSettingType.MAX_RANGE -> getString(R.string.THERMOSTAT_MAX_TEMP)
            TempSettingType.MIN_RANGE -> getString(R.string.THERMOSTAT_MIN_TEMP)
            // Custom schedule temperature reuses the preset title string.
            TempSettingType.CUSTOM_SCHEDULE -> getString(R.string.THERMOSTAT_PRESET_TEMP)
            TempSettingType.BOOST_CONFIG -> getString(R.string.THERMOSTAT_TARGET_TEMP)
        }
        navBar.setTitle(title)

        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    private fun setupPicker() {

        // Get current temperature
        val currentTemp = getCurrentTemp(viewModel.editingRoom.value)

        // The candidate list must be built before the lookup, because findClosestSlotWithIndex
        // picks its match from this same list.
        val data = buildTempData()
        val result = viewModel.findClosestSlotWithIndex(
            currentTemp,
            data
        )

        Log.d(TAG, "build temp data, data = $data")
        // Only the display values go to the wheel. Positions map back into data by index, so both
        // lists must keep the same order.
        val intValues = data.map { it.displayValue }
        tempPicker.setData(intValues)

        // A negative index means no match, and the wheel falls back to the first item. For
        // MAX_RANGE that is the lowest entry of the 37 to 60 list.
        val pos = if (result.index >= 0) result.index else 0
        tempPicker.setDefaultPosition(pos)
        selectedTempC = data[pos].rawValue

        tempPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelScrolled(view: WheelView?, offset: Int) {

            }

            // position indexes the same data list given to setData, which is how the display value
            // maps back to its raw Celsius value.
            override fun onWheelSelected(view: WheelView?, position: Int) {
                val item = data[position]
                selectedTempC = item.rawValue
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {
            }

            override fun onWheelLoopFinished(view: WheelView?) {
            }
        })
    }

    /**
     * Each type reads its own source. Preference and schedule fall back to 22, and the range
     * bounds fall back to the ThermostatRules defaults. A preference whose id is not in the room
     * also gives 22.
     */
    private fun getCurrentTemp(room: ThermostatRoomDraft?): Float {
        return when (settingType) {
            TempSettingType.CUSTOM_SCHEDULE -> {
                viewModel.scheduleDraft.value?.targetTempC ?: 22f
            }
            TempSettingType.PREFERENCE -> {
                Log.d(TAG, "preferences: ${room?.preferences} preferenceId: $preferenceId")
                preferenceId?.let { id ->
                    room?.preferences?.find { it.id == id }?.targetTempC
                } ?: 22f
            }
            TempSettingType.MAX_RANGE -> {
                room?.targetTempConfig?.max ?: ThermostatRules.DEFAULT_TEMP_MAX_C
            }
            TempSettingType.MIN_RANGE -> {
                room?.targetTempConfig?.min ?: ThermostatRules.DEFAULT_TEMP_MIN_C
            }
            TempSettingType.BOOST_CONFIG -> {
                viewModel.boostConfigDraft.value.targetTempC
            }
        }
    }

    /**
     * Preference, boost and schedule share a -10 to 60 range in 0.5 steps. The max picker only
     * offers 37 to 60 and the min picker only -10 to 7, so a chosen max can never be below a
     * chosen min.
     */
    private fun buildTempData(): List<TempItem> {
        return when (settingType) {
            TempSettingType.PREFERENCE -> {
                viewModel.buildTempItems(-10f, 60f, 0.5f, 1)
            }
            TempSettingType.BOOST_CONFIG -> {
                viewModel.buildTempItems(-10f, 60f, 0.5f, 1)
            }
            TempSettingType.CUSTOM_SCHEDULE -> {
                viewModel.buildTempItems(-10f, 60f, 0.5f, 1)
            }
            TempSettingType.MAX_RANGE -> {
                val min = 37f
                val max = 60f
                viewModel.buildTempItems(min, max, 0.5f, 1)
            }
            TempSettingType.MIN_RANGE -> {
                val min = -10f
                val max = 7f
                viewModel.buildTempItems(min, max, 0.5f, 1)
            }
        }
    }

    /**
     * Suspend because it runs inside launchThermostatOperation. For PREFERENCE, a null id or an id
     * not found in editingRoom writes nothing, and the stored name is passed back unchanged.
     */
    private suspend fun handleConfirm() {
        when (settingType) {
            TempSettingType.PREFERENCE -> {
                preferenceId?.let { id ->
                    viewModel.editingRoom.value?.preferences?.find { it.id == id }?.let { pref ->
                        viewModel.updateAndSavePreference(
                            requireContext(),
                            preferenceId = id,
                            name = pref.name,
                            targetTempC = selectedTempC
                        )
                    }
                }
            }
            TempSettingType.MAX_RANGE -> {
                // Only one bound changes. The other is reread from the room, or from the default
                // when no config exists, so updateTempRange always gets a full min and max pair.
                val minTemp = viewModel.editingRoom.value?.targetTempConfig?.min ?: ThermostatRules.DEFAULT_TEMP_MIN_C
                viewModel.updateTempRange(minTemp, selectedTempC)
                viewModel.saveEditingRoomToDatabase(requireContext())
            }
            TempSettingType.MIN_RANGE -> {
                val maxTemp = viewModel.editingRoom.value?.targetTempConfig?.max ?: ThermostatRules.DEFAULT_TEMP_MAX_C
                viewModel.updateTempRange(selectedTempC, maxTemp)
                viewModel.saveEditingRoomToDatabase(requireContext())
            }
            // Schedule and boost only update view model drafts, with no database save here, unlike
            // the range and preference branches.
            TempSettingType.CUSTOM_SCHEDULE -> {
                viewModel.setCustomTemperatureForSchedule(selectedTempC)
            }
            TempSettingType.BOOST_CONFIG -> {
                viewModel.updateBoostTargetTemp(selectedTempC)
            }
        }
    }
}
