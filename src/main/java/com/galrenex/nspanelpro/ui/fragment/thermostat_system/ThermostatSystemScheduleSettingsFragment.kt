/*
 * Shows one weekday's thermostat schedules for the room being edited and lets the user open,
 * create or import schedules. The activity-scoped view model holds the shared room state, and its
 * `editingRoom` flow feeds `updateScheduleList`. That method filters the room's schedules by
 * `selectedDay` and swaps between the list and the empty view. Day changes from the selector go
 * through `updateSelectedDay`, which uses the latest room value. Opening a schedule prepares state
 * in the view model first, then asks the host activity to navigate.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.PreferenceName
import com.galrenex.common.model.Schedule
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatScheduleAdapter
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.WeekDaySelector
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.DialogHelper
import com.galrenex.nspanelpro.utils.popBackOrFinish
import com.veltaFen.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * Schedule settings fragment for thermostat system.
 * Allows users to view and manage schedules for rooms.
 */
class ThermostatSystemScheduleSettingsFragment : Fragment(R.layout.fragment_thermostat_schedule_settings) {

    private val TAG = "ThermostatSystemScheduleSettingsFragment"

    /**
     * Scoped to the host activity, so the edit and room-select screens reached from here share the
     * same editing state.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    // Views
    private lateinit var navBar: CustomNavBar
    private lateinit var weekDaySelector: WeekDaySelector
    private lateinit var rvSchedules: RecyclerView
    private lateinit var emptyContainer: ConstraintLayout
    private lateinit var btnAddSchedule: MaterialButton
    private lateinit var btnImport: MaterialButton

    // State
    private var selectedDay: DayOfWeek = getCurrentDayOfWeek()

    // Adapter
    private val scheduleAdapter: ThermostatScheduleAdapter by lazy {
        // Every callback reads `editingRoom.value` when a row is bound and matches the schedule's
        // `preferenceId` against that room's preferences. A preference with no match gives the
        // custom name, an empty temperature and a null icon. The temperature uses the schedule's
        // own `targetTempC` when it is non-null, and otherwise the linked preference's
        // temperature.
        ThermostatScheduleAdapter(
            context = requireContext(),
            onScheduleClick = { schedule ->
                viewModel.startEditSchedule(schedule.id)
                (activity as? ThermostatSystemEditActivity)?.navigateTo(ThermostatSystemFragmentTag.SCHEDULE_EDIT)
            },
            formatTemp = { schedule ->
                // First try to use targetTempC, then fall back to preference temperature
                schedule.targetTempC?.let { temp ->
                    viewModel.formatTemperature(temp, 0.5f)
                } ?: schedule.preferenceId?.let { prefId ->
                    viewModel.editingRoom.value?.preferences?.find { it.id == prefId }?.let { pref ->
                        viewModel.formatTemperature(pref.targetTempC, 0.5f)
                    }
                } ?: ""
            },
            getName = { schedule ->
                schedule.preferenceId?.let { prefId ->
                    viewModel.editingRoom.value?.preferences?.find { it.id == prefId }?.let { pref ->
                        getPreferenceDisplayName(pref.name)
                    }
                } ?: getString(R.string.THERMOSTAT_CUSTOM)
            },
            getIcon = { schedule ->
                schedule.preferenceId?.let { prefId ->
                    viewModel.editingRoom.value?.preferences?.find { it.id == prefId }?.let { pref ->
                        getPreferenceIcon(pref.name)
                    }
                }
            }
        )
    }

    // Day mapping
    private val dayToIndex = mapOf(
        DayOfWeek.MON to 0,
        DayOfWeek.TUE to 1,
        DayOfWeek.WED to 2,
        DayOfWeek.THU to 3,
        DayOfWeek.FRI to 4,
        DayOfWeek.SAT to 5,
        DayOfWeek.SUN to 6
    )

    /**
     * Must stay the exact inverse of `dayToIndex`, with Monday at selector position 0 and Sunday
     * at 6. A mismatch would show one day while filtering another.
     */
    private val indexToDay = mapOf(
        0 to DayOfWeek.MON,
        1 to DayOfWeek.TUE,
        2 to DayOfWeek.WED,
        3 to DayOfWeek.THU,
        4 to DayOfWeek.FRI,
        5 to DayOfWeek.SAT,
        6 to DayOfWeek.SUN
    )

    /**
     * Steps run in order: views are bound before any setup touches the lateinit fields. The final
     * `updateSelectedDay` highlights `selectedDay` and fills the list, even if the flow has not
     * emitted yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupWeekDaySelector()
        setupRecyclerView()
        setupClickListeners()
        observeData()

        // Apply the current day selection
        updateSelectedDay(selectedDay)
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        weekDaySelector = view.findViewById(R.id.weekDaySelector)
        rvSchedules = view.findViewById(R.id.rvSchedules)
        emptyContainer = view.findViewById(R.id.emptyContainer)
        btnAddSchedule = view.findViewById(R.id.btnAddSchedule)
        btnImport = view.findViewById(R.id.btnImport)
    }

    /**
     * Only one day is shown at a time, so a multi-day selection is reduced to the first index the
     * listener delivers. An empty selection is ignored, which keeps the previous day.
     */
    private fun setupWeekDaySelector() {
        weekDaySelector.setOnSelectionChangedListener { selectedIndices ->
            if (selectedIndices.isNotEmpty()) {
                // Get the first selected day
                val firstIndex = selectedIndices.first()
                // `updateSelectedDay` then resets the selector so that only this one index stays
                // highlighted.
                indexToDay[firstIndex]?.let { day ->
                    updateSelectedDay(day)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        rvSchedules.layoutManager = LinearLayoutManager(requireContext())
        // The lazy adapter is created here on first access, after the fragment is attached, so its
        // `requireContext()` call has a context.
        rvSchedules.adapter = scheduleAdapter
    }

    private fun setupClickListeners() {
        // Back button
        navBar.setOnLeftButtonClickListener {
            popBackOrFinish()
        }

        // Other right button - import confirmation
        navBar.setOnOtherRightButtonClickListener {
            // Both import entry points share this dialog, so navigation happens only after the
            // user confirms.
            showConfirmDialog()
        }

        // Import button - copy schedules from another room
        btnImport.setOnClickListener {
            showConfirmDialog()
        }

        // Create new schedule via navbar right button
        navBar.setOnRightButtonClickListener {
            // The limit is checked before any editing state is started. When the limit is reached,
            // a toast is shown and the view model is left untouched.
            if (!viewModel.canCreateNewSchedule()) {
                GlobalToasty.getInstance(requireContext()).showNormal(
                    getString(R.string.THERMOSTAT_SCHEDULE_LIMIT_REACHED)
                )
                return@setOnRightButtonClickListener
            }
            // The view model is prepared before navigating so that the edit screen finds a new
            // schedule draft. If the host is not `ThermostatSystemEditActivity`, the draft is
            // started but no navigation occurs.
            viewModel.startCreateSchedule()
            (activity as? ThermostatSystemEditActivity)?.navigateTo(ThermostatSystemFragmentTag.SCHEDULE_EDIT)
        }

        // Add schedule button
        btnAddSchedule.setOnClickListener {
            viewModel.startCreateSchedule()
            (activity as? ThermostatSystemEditActivity)?.navigateTo(ThermostatSystemFragmentTag.SCHEDULE_EDIT)
        }
    }

    private fun observeData() {
        // Observe room data changes (schedules and preferences)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED, is cancelled when it stops
            // and restarts on return. A restart gets the current room again because `editingRoom`
            // exposes a `value`.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.editingRoom.collect { room ->
                    Log.d(TAG, "room schedules update: ${room?.schedules}")
                    // A null room leaves the list showing whatever it last held.
                    room?.let {
                        updateScheduleList(it.schedules)
                    }
                }
            }
        }
    }

    /**
     * Stores the day before refreshing, because `updateScheduleList` filters by the field and not
     * by a parameter. This method is also the path for re-filtering when there is no new flow
     * emission.
     */
    private fun updateSelectedDay(day: DayOfWeek) {
        selectedDay = day
        // Update selector to show only this day selected
        dayToIndex[day]?.let { index ->
            weekDaySelector.setSelectedIndices(setOf(index))
        }
        // Before the room has loaded, only the selector changes; the list fills on the first
        // non-null emission.
        viewModel.editingRoom.value?.let { room ->
            updateScheduleList(room.schedules)
        }
    }

    /**
     * For example, a schedule whose days are `[MON, WED]` appears on Monday and Wednesday but not
     * when `selectedDay` is TUE. If no schedule matches, the empty container replaces the list.
     */
    private fun updateScheduleList(allSchedules: List<Schedule>) {
        Log.d(TAG, "allSchedules: $allSchedules, selectedDay: $selectedDay")
        // Filter schedules for selected day
        val filteredSchedules = allSchedules.filter { schedule ->
            schedule.days.contains(selectedDay)
        }

        // The filtered list is submitted even when it is empty, so rows from a previously selected
        // day are cleared.
        scheduleAdapter.submitList(filteredSchedules)

        // Show/hide empty state
        if (filteredSchedules.isEmpty()) {
            emptyContainer.visibility = View.VISIBLE
            rvSchedules.visibility = View.GONE
        } else {
            emptyContainer.visibility = View.GONE
            rvSchedules.visibility = View.VISIBLE
        }
    }

    /**
     * Navigation runs only in the confirm callback; cancelling leaves this screen as it was.
     */
    private fun showConfirmDialog() {
        DialogHelper.showConfirmDialog(
                context = requireContext(),
                title = getString(R.string.THERMOSTAT_IMPORT_SCHEDULE_WARNING),
                cancelText = getString(R.string.CANCEL),
                confirmText = getString(R.string.THERMOSTAT_CONTINUE)) {
            (activity as? ThermostatSystemEditActivity)?.navigateTo(ThermostatSystemFragmentTag.SCHEDULE_SELECT_ROOM)
        }
    }

    /**
     * `LocalDate.now()` uses the device's default time zone. The `when` covers all seven
     * `java.time` days, so no else branch is needed. The result is computed once, when the
     * fragment instance is created.
     */
    private fun getCurrentDayOfWeek(): DayOfWeek {
        return when (LocalDate.now().dayOfWeek) {
            java.time.DayOfWeek.MONDAY -> DayOfWeek.MON
            java.time.DayOfWeek.TUESDAY -> DayOfWeek.TUE
            java.time.DayOfWeek.WEDNESDAY -> DayOfWeek.WED
            java.time.DayOfWeek.THURSDAY -> DayOfWeek.THU
            java.time.DayOfWeek.FRIDAY -> DayOfWeek.FRI
            java.time.DayOfWeek.SATURDAY -> DayOfWeek.SAT
            java.time.DayOfWeek.SUNDAY -> DayOfWeek.SUN
        }
    }

    /**
     * Get display name for a preference type.
     */
    private fun getPreferenceDisplayName(name: PreferenceName): String {
        // The `when` has no else branch, so a new `PreferenceName` constant fails compilation here
        // until it is given a label.
        return when (name) {
            PreferenceName.HOME -> getString(R.string.THERMOSTAT_HOME)
            PreferenceName.AWAY -> getString(R.string.THERMOSTAT_AWAY)
            PreferenceName.ENERGY_SAVING -> getString(R.string.THERMOSTAT_ECO)
            PreferenceName.SLEEP -> getString(R.string.THERMOSTAT_SLEEP)
            PreferenceName.COMFORTABLE -> getString(R.string.THERMOSTAT_COMFORT)
        }
    }

    /**
     * Get icon resource ID for a preference type.
     */
    private fun getPreferenceIcon(name: PreferenceName): Int {
        // The `when` is exhaustive like the name mapping, so every preference type must have an
        // icon. The returned drawable id is passed to the adapter through `getIcon`.
        return when (name) {
            PreferenceName.HOME -> R.drawable.preference_home
            PreferenceName.AWAY -> R.drawable.preference_leave
            PreferenceName.ENERGY_SAVING -> R.drawable.preference_energy_saving
            PreferenceName.SLEEP -> R.drawable.preference_sleep
            PreferenceName.COMFORTABLE -> R.drawable.preference_comfortable
        }
    }
}
