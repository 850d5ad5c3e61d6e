/*
 * Edits one schedule draft that lives in a view model shared with the host activity. Views are
 * bound first, then the weekday selector, click listeners and the draft observer are wired in that
 * order, because each later step uses the lateinit views. User edits to days, times and the
 * all-day flag go to the view model. Each draft the view model emits is drawn back into the views.
 * The nav bar cancels or commits the draft, the delete button removes a saved schedule, and times
 * are picked in a bottom dialog with an hour wheel and a quarter-hour minute wheel.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.PreferenceName
import com.galrenex.nspanelpro.models.ScheduleDraft
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.WeekDaySelector
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class ThermostatSystemScheduleEditFragment : Fragment(R.layout.fragment_thermostat_system_schedule_edit) {
    /**
     * Scoped to the activity, so the draft survives a trip to the preference selection page and
     * back to this fragment.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var tempItem: CKTouchableItem
    private lateinit var allDayItem: CKTouchableItem
    private lateinit var startTimeItem: CKTouchableItem
    private lateinit var endTimeItem: CKTouchableItem
    private lateinit var weekDaySelector: WeekDaySelector
    lateinit var btnDelete: MaterialButton

    /**
     * Set to true by the draft observer when the draft spans 00:00–24:00, and flipped by
     * toggleAllDay; the observer never sets it back to false.
     */
    private var isAllDay = false

    /**
     * Array index to DayOfWeek mapping
     * WeekDaySelector uses indices 0-6, we need to map them to DayOfWeek enum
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
     * Reverse mapping from DayOfWeek to array index
     */
    private val dayToIndex = indexToDay.entries.associate { (k, v) -> v to k }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupWeekDaySelector()
        setupClickListeners()
        observeData()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        tempItem = view.findViewById(R.id.tempItem)
        allDayItem = view.findViewById(R.id.allDayItem)
        startTimeItem = view.findViewById(R.id.startTimeItem)
        endTimeItem = view.findViewById(R.id.endTimeItem)
        weekDaySelector = view.findViewById(R.id.weekDaySelector)
        btnDelete = view.findViewById(R.id.btnDelete)

        // Rounds the top of the first item and the bottom of the last, and squares the middle
        // item, so the three rows read as one card.
        allDayItem.setCornerRadiiDp(topLeft = 12f, topRight = 12f, bottomRight = 0f, bottomLeft = 0f)
        startTimeItem.setCornerRadius(0f)
        endTimeItem.setCornerRadiiDp(topLeft = 0f, topRight = 0f, bottomRight = 12f, bottomLeft = 12f)
    }

    private fun setupWeekDaySelector() {
        // Indices outside 0–6 are dropped by mapNotNull. For example, selecting {0, 4} sends {MON,
        // FRI} to the view model.
        weekDaySelector.setOnSelectionChangedListener { selectedIndices ->
            Log.d("ThermostatScheduleEdit", "Week day selection changed: $selectedIndices")

            // ✅ Convert indices to DayOfWeek set
            val selectedDays = selectedIndices
                .mapNotNull { index -> indexToDay[index] }
                .toSet()

            viewModel.updateScheduleDays(selectedDays)
            Log.d("ThermostatScheduleEdit", "Selected days: $selectedDays")
        }
    }

    private fun setupClickListeners() {
        navBar.setOnLeftButtonClickListener {
            // The draft is cancelled in the view model before the page is popped, so an unfinished
            // edit is not left behind in the shared state.
            viewModel.cancelScheduleEdit()
            parentFragmentManager.popBackStack()
        }

        navBar.setOnRightButtonClickListener {
            saveSchedule()
        }

        tempItem.setOnClickListener {
            // ✅ Navigate to preference selection page
            (activity as? ThermostatSystemEditActivity)?.navigateTo(ThermostatSystemFragmentTag.PREFERENCE_SELECTION)
        }

        allDayItem.setOnClickListener {
            toggleAllDay()
        }

        startTimeItem.setOnClickListener {
            // The taps are also ignored here while all-day is on, on top of isEnabled being
            // cleared in updateAllDayUI.
            if (!isAllDay) {
                showTimePickerDialog(isStartTime = true)
            }
        }

        endTimeItem.setOnClickListener {
            if (!isAllDay) {
                showTimePickerDialog(isStartTime = false)
            }
        }

        btnDelete.setOnClickListener {
            // A draft with no id, or no draft at all, ends the handler without doing anything; the
            // button is only shown for drafts that are not new.
            val scheduleId = viewModel.scheduleDraft.value?.id ?: return@setOnClickListener

            // ✅ Use extension function to launch operation
            launchThermostatOperation(
                onSuccess = {
                    // ✅ After successful deletion, return to the previous page
                    parentFragmentManager.popBackStack()
                }
            ) {
                // Needs a Context and the id captured above; the page is popped only through the
                // onSuccess callback.
                viewModel.deleteAndSaveSchedule(requireContext(), scheduleId)
            }
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled when the
            // view stops and starts again when it restarts.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.scheduleDraft.collect { draft ->
                        draft?.let {
                            // The flag is set before updateUI, so updateAllDayUI in the same pass
                            // already shows the checked icon and dims the time rows.
                            if (it.start == "00:00" && it.end == "24:00") {
                                isAllDay = true
                            }
                            // Draws the draft into the views; each call also recomputes the save
                            // button state.
                            updateUI(it)
                            // New drafts have nothing to delete, so the delete button is hidden
                            // for them.
                            btnDelete.visibility = if (it.isNewSchedule()) View.GONE else View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * A preference id takes priority over a custom temperature. Both are formatted with a 0.5
     * step.
     */
    private fun updateUI(draft: ScheduleDraft) {
        // ✅ Get current editing room for preference display
        val room = viewModel.editingRoom.value

        // ✅ Display target temperature or preference
        if (draft.preferenceId != null) {
            // ✅ Preference preset: look up preference info in the editing room
            val preferences = room?.preferences
            // If the room is null or has no preference with this id, tempItem keeps whatever text
            // it showed before.
            val preference = preferences?.find { it.id == draft.preferenceId }
            preference?.let {
                val displayName = getPreferenceDisplayName(it.name)
                tempItem.setRightDesc("$displayName ${viewModel.formatTemperature(it.targetTempC, 0.5f)}")
            }
        } else if (draft.targetTempC != null) {
            // ✅ Custom temperature, use temp step
            tempItem.setRightDesc(viewModel.formatTemperature(draft.targetTempC, 0.5f))
        } else {
            // ✅ No target temperature set
            tempItem.setRightDesc("")
        }

        startTimeItem.setRightDesc(draft.start)
        endTimeItem.setRightDesc(draft.end)

        // ✅ Convert DayOfWeek set to indices set for WeekDaySelector
        val selectedIndices = draft.days
            .mapNotNull { dayToIndex[it] }
            .toSet()
        // Converts the draft's days back to selector indices with the reverse map, e.g. {SAT, SUN}
        // becomes {5, 6}.
        weekDaySelector.setSelectedIndices(selectedIndices)

        updateAllDayUI()
        updateSaveButtonState(draft)
    }

    /**
     * The when covers every PreferenceName case and maps each one to a localized label.
     */
    private fun getPreferenceDisplayName(preferenceName: PreferenceName): String = when (preferenceName) {
        PreferenceName.COMFORTABLE -> getString(R.string.THERMOSTAT_COMFORT)
        PreferenceName.AWAY -> getString(R.string.THERMOSTAT_AWAY)
        PreferenceName.ENERGY_SAVING -> getString(R.string.THERMOSTAT_ECO)
        PreferenceName.HOME -> getString(R.string.THERMOSTAT_HOME)
        PreferenceName.SLEEP -> getString(R.string.THERMOSTAT_SLEEP)
    }

    private fun updateSaveButtonState(draft: ScheduleDraft) {
        // Both the enabled state and the text colour follow canCommitSchedule from the view model.
        val valid = viewModel.canCommitSchedule(requireContext())
        if (valid) {
            navBar.setRightButtonDisabled(false)
            navBar.setRightTextColor(requireContext().getColor(R.color.colorPrimary))
        } else {
            navBar.setRightButtonDisabled(true)
            navBar.setRightTextColor(requireContext().getColor(R.color.disableColor))
        }
    }

    private fun toggleAllDay() {
        // Writes new times to the view model. Switching all-day off resets the range to
        // 00:00–23:45, not to the times used before.
        isAllDay = !isAllDay
        if (isAllDay) {
            // Set to all day: 00:00 - 24:00
            viewModel.updateScheduleTime("00:00", "24:00")
        } else {
            // Reset to the default time range
            viewModel.updateScheduleTime("00:00", "23:45")
        }
        // Refreshes the icon and time rows right away, without waiting for the next draft
        // emission.
        updateAllDayUI()
    }

    private fun updateAllDayUI() {
        if (isAllDay) {
            allDayItem.setRightIcon(R.drawable.ic_select)
        } else {
            allDayItem.setRightIcon(R.drawable.tc_ic_un_select)
        }

        // Disable start and end time when all day is selected
        val alpha = if (isAllDay) 0.5f else 1.0f
        startTimeItem.alpha = alpha
        endTimeItem.alpha = alpha
        startTimeItem.isEnabled = !isAllDay
        endTimeItem.isEnabled = !isAllDay
    }

    private fun showTimePickerDialog(isStartTime: Boolean) {
        // No draft means there is nothing to edit, so no dialog opens.
        val draft = viewModel.scheduleDraft.value ?: return

        // Create dialog
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_time_picker)

        dialog.window?.apply {
            setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Full width and pinned to the bottom, so the dialog behaves like a bottom sheet.
            setGravity(Gravity.BOTTOM)
        }

        // Get WheelViews
        val hourPicker = dialog.findViewById<WheelView>(R.id.hourPicker)
        val minutePicker = dialog.findViewById<WheelView>(R.id.minutePicker)
        val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
        val btnConfirm = dialog.findViewById<MaterialButton>(R.id.btnConfirm)

        // Set data for hour picker (00-23)
        val hours = (0..23).map { String.format("%02d", it) }
        // The wheel position equals the hour, because the list runs from 00 to 23 in order.
        hourPicker.setData(hours)

        // Set data for minute picker (00, 15, 30, 45)
        val minutes = listOf("00", "15", "30", "45")
        minutePicker.setData(minutes)

        // Get current time
        val currentTime = if (isStartTime) draft.start else draft.end
        // Expects "HH:mm". For "24:00", curHour is 24, and the next line limits the wheel position
        // to 23, the last entry.
        val timeParts = currentTime.split(":")
        val curHour = timeParts[0].toInt()
        val curMinute = timeParts[1].toInt()

        hourPicker.setDefaultPosition(curHour.coerceAtMost(23))

        // Find closest minute
        val minuteIndex = when {
            curMinute < 8 -> 0
            curMinute < 23 -> 1
            curMinute < 38 -> 2
            else -> 3
        }
        minutePicker.setDefaultPosition(minuteIndex)

        // Starts from the raw hour, which can be 24. It is limited to 23 only once the minute
        // wheel is moved, so confirming without touching either wheel keeps "24:00".
        var selectedHour = curHour
        var selectedMinute = minutes[minuteIndex].toInt()

        hourPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelScrolled(view: WheelView?, offset: Int) {}
            // Position maps straight to the hour because the hour data is 00–23.
            override fun onWheelSelected(view: WheelView, position: Int) {
                selectedHour = position
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {}
            override fun onWheelLoopFinished(view: WheelView?) {}
        })
        minutePicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelScrolled(view: WheelView?, offset: Int) {}
            override fun onWheelSelected(view: WheelView, position: Int) {
                // Reads the minute from the same list the wheel shows, e.g. position 2 gives 30.
                selectedMinute = minutes[position].toInt()
                if (selectedHour > 23) selectedHour = 23
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {}
            override fun onWheelLoopFinished(view: WheelView?) {}
        })

        // Button listeners
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            // Produces the same zero-padded "HH:mm" format that the draft stores.
            val newTime = String.format("%02d:%02d", selectedHour, selectedMinute)

            // Validate time
            if (isStartTime) {
                // Zero-padded "HH:mm" strings sort in the same order as the times they show, so
                // string comparison works; "24:00" sorts after "23:45". For example, a start of
                // "09:15" against an end of "09:00" is rejected.
                if (newTime >= draft.end) {
                    GlobalToasty.getInstance(requireContext()).showNormal(getString(R.string.THERMOSTAT_START_TIME_EARLIER_ERROR))
                    return@setOnClickListener
                }
                // The other end comes from the draft captured when the dialog opened.
                viewModel.updateScheduleTime(newTime, draft.end)
            } else {
                if (newTime <= draft.start) {
                    // The end-time check shows the same message string as the start-time check.
                    GlobalToasty.getInstance(requireContext()).showNormal(getString(R.string.THERMOSTAT_START_TIME_EARLIER_ERROR))
                    return@setOnClickListener
                }
                viewModel.updateScheduleTime(draft.start, newTime)
            }

            dialog.dismiss()
        }

        dialog.show()
    }

    private fun saveSchedule() {
        // Runs in the fragment's lifecycleScope rather than the view's, since the commit may
        // suspend.
        lifecycleScope.launch {
            // If all day is selected, ensure correct time range
            if (isAllDay) {
                // Writes the full-day range again right before committing, so an all-day schedule
                // is saved as 00:00–24:00.
                viewModel.updateScheduleTime("00:00", "24:00")
            }

            // commitSchedule returns a Result. Success pops the page; failure shows the
            // exception's message, or THERMOSTAT_FAULT if the message is null.
            val result = viewModel.commitSchedule(requireContext())
            if (result.isSuccess) {
                parentFragmentManager.popBackStack()
            } else {
                val exception = result.exceptionOrNull()
                exception?.let {
                    GlobalToasty.getInstance(requireContext()).showNormal(it.message ?: getString(R.string.THERMOSTAT_FAULT))
                }
            }
        }
    }
}
